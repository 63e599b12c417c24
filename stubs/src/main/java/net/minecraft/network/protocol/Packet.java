// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.network.protocol;

/** A packet for a listener; nothing is sent in the stand-in. */
public interface Packet<T> {
}
