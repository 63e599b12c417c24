/*
 * Pairs the shocking field entity with a renderer that adds no model, texture or draw override,
 * leaving only base EntityRenderer behaviour.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.ShockingFieldEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ShockingFieldRenderer extends EntityRenderer<ShockingFieldEntity, EntityRenderState> {
   public ShockingFieldRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * The bare state is enough since no field-specific data is extracted.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
