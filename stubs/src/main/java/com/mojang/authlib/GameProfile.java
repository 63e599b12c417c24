// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity: its UUID and name. */
public record GameProfile(UUID id, String name) {
}
