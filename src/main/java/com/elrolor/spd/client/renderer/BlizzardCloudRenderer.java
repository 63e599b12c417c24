/*
 * Gives the blizzard cloud entity a renderer with no model, texture or draw override, so only what
 * the base EntityRenderer does applies to it.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.BlizzardCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class BlizzardCloudRenderer extends EntityRenderer<BlizzardCloudEntity, EntityRenderState> {
   public BlizzardCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Returns the bare base state type, since this renderer reads no cloud-specific fields.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
