/*
 * Pairs the corrosive gas cloud entity with a renderer that adds no model, texture or drawing of
 * its own beyond the base EntityRenderer.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.CorrosiveGasCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class CorrosiveGasCloudRenderer extends EntityRenderer<CorrosiveGasCloudEntity, EntityRenderState> {
   public CorrosiveGasCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Supplies a plain EntityRenderState because no extra per-entity values are extracted.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
