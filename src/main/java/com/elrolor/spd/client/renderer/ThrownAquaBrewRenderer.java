/*
 * Registers a renderer for the thrown aqua brew projectile that draws no model or item sprite of
 * its own, leaving only what the base EntityRenderer does.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.ThrownAquaBrewEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ThrownAquaBrewRenderer extends EntityRenderer<ThrownAquaBrewEntity, EntityRenderState> {

    public ThrownAquaBrewRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        // The base state type is enough here, since no projectile-specific fields are extracted.
        return new EntityRenderState();
    }
}
