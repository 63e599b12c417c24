/*
 * Gives the storm cloud entity a renderer with no model, texture or draw override, so only base
 * EntityRenderer behaviour applies.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.StormCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class StormCloudRenderer extends EntityRenderer<StormCloudEntity, EntityRenderState> {
   public StormCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Returns the base state because no storm-specific values are read.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
