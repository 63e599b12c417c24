/*
 * Renderer for BlizzardCloudEntity that adds no drawing of its own. It only supplies a plain
 * EntityRenderState, so the entity gets whatever the base EntityRenderer does.
 */
package com.elrolor.spd.client.renderer.cloud;

import com.elrolor.spd.entity.cloud.BlizzardCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class BlizzardCloudRenderer extends EntityRenderer<BlizzardCloudEntity, EntityRenderState> {

    public BlizzardCloudRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
