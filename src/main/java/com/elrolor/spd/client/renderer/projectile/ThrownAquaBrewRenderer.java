/*
 * Draws a thrown aqua brew entity by reusing ItemEntityRenderer unchanged, handing the renderer
 * context straight to it.
 */
package com.elrolor.spd.client.renderer.projectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;

public class ThrownAquaBrewRenderer extends ItemEntityRenderer {
    public ThrownAquaBrewRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
