// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
