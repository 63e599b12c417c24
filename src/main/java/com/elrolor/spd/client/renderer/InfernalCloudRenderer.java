/*
 * Registers a renderer for the infernal cloud entity that adds no model, texture or draw override,
 * so only base EntityRenderer behaviour applies.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.entity.InfernalCloudEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class InfernalCloudRenderer extends EntityRenderer<InfernalCloudEntity, EntityRenderState> {
   public InfernalCloudRenderer(EntityRendererProvider.Context context) {
      super(context);
   }

   /**
    * Plain state object; no infernal-cloud fields are extracted into it.
    */
   public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
