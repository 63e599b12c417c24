/*
 * Binds the shrouding fog cloud entity to a renderer that supplies no model, texture or drawing
 * beyond the base EntityRenderer.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.ShroudingFogCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ShroudingFogCloudRenderer extends EntityRenderer<ShroudingFogCloudEntity, EntityRenderState> {
   public ShroudingFogCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Plain EntityRenderState; nothing fog-specific is extracted, so the base type fits.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
