/*
 * Draws the golden bee mob from a baked model layer with one fixed texture and a 0.3 shadow
 * radius. The living-entity base fills the render state each frame, and this renderer then scales
 * the pose uniformly by the age factor stored there before the model is drawn.
 */
package com.elrolor.spd.client.renderer;

import com.elrolor.spd.client.model.Modelgoldenbee4;
import com.elrolor.spd.entity.GoldenBeeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class GoldenBeeRenderer extends MobRenderer<GoldenBeeEntity, LivingEntityRenderState, Modelgoldenbee4> {

    /**
     * Single texture used for every golden bee, whatever its state.
     */
    private final Identifier entityTexture = Identifier.parse("spd:textures/entities/goldenbeechill.png");

    public GoldenBeeRenderer(EntityRendererProvider.Context context) {
        // The model's parts are baked from the layer registered under LAYER_LOCATION, so that
        // layer must be registered before this constructor runs; 0.3f is the shadow radius.
        super(context, new Modelgoldenbee4(context.bakeLayer(Modelgoldenbee4.LAYER_LOCATION)), 0.3f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public void extractRenderState(GoldenBeeEntity entity, LivingEntityRenderState state, float partialTicks) {
        // Only delegates, so the state holds just the standard living-entity values, ageScale
        // among them.
        super.extractRenderState(entity, state, partialTicks);
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return entityTexture;
    }

    @Override
    protected void scale(LivingEntityRenderState state, PoseStack poseStack) {
        // Applies ageScale equally on all three axes, so a value of 0.5 would draw the bee at half
        // size without distorting its proportions.
        poseStack.scale(state.ageScale, state.ageScale, state.ageScale);
    }
}
