// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

public class DefaultPlayerSkin {
    private static final Identifier DEFAULT_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    public static Identifier getDefaultTexture() {
        return DEFAULT_TEXTURE;
    }
}
