/*
 * Binds the frost cloud entity to a renderer that supplies no model, texture or draw override,
 * leaving only base EntityRenderer behaviour.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.FrostCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class FrostCloudRenderer extends EntityRenderer<FrostCloudEntity, EntityRenderState> {
   public FrostCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * The bare state suffices because nothing frost-specific is read or drawn.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
