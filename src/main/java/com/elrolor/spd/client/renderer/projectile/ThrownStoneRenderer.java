/*
 * Supplies the renderer for thrown stones; the constructor only forwards the context, so all
 * drawing behaviour comes from the inherited class.
 */
package com.elrolor.spd.client.renderer.projectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;

/**
 * Reuses {@link ItemEntityRenderer} so the thrown stack is drawn with its item model.
 */
public class ThrownStoneRenderer extends ItemEntityRenderer {
    public ThrownStoneRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
