/*
 * Pairs the toxic gas cloud entity with a renderer that adds no model, texture or draw override
 * beyond the base EntityRenderer.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.ToxicGasCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ToxicGasCloudRenderer extends EntityRenderer<ToxicGasCloudEntity, EntityRenderState> {
   public ToxicGasCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Plain state object; no toxic-gas values are extracted into it.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
