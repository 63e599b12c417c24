/*
 * Renderer for ShroudingFogCloudEntity that adds no drawing of its own. It only supplies a plain
 * EntityRenderState, so the entity gets whatever the base EntityRenderer does.
 */
package com.elrolor.spd.client.renderer.cloud;

import com.elrolor.spd.entity.cloud.ShroudingFogCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ShroudingFogCloudRenderer extends EntityRenderer<ShroudingFogCloudEntity, EntityRenderState> {

    public ShroudingFogCloudRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        // A fresh, plain state per entity; no extra fields are extracted for it.
        return new EntityRenderState();
    }
}
