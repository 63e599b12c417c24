/*
 * Gives the paralytic gas cloud entity a renderer with no model, texture or drawing of its own
 * beyond what the base EntityRenderer does.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.ParalyticGasCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ParalyticGasCloudRenderer extends EntityRenderer<ParalyticGasCloudEntity, EntityRenderState> {
   public ParalyticGasCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Returns the base state type because this renderer needs no gas-specific values.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
