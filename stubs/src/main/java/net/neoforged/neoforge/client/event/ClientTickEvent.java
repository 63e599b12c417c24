// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus at the start (Pre) and end (Post) of every client tick (Minecraft#tick). */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
