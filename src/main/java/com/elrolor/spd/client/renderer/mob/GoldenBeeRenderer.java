/*
 * Draws golden bees with the Modelgoldenbee4 model. Each frame, extractRenderState copies anger,
 * nectar, baby, ground and roll values into a GoldenBeeRenderState. getTextureLocation then picks
 * one of five textures from that snapshot alone, and scale sizes the model by age.
 */
package com.elrolor.spd.client.renderer.mob;

import com.elrolor.spd.client.model.Modelgoldenbee4;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class GoldenBeeRenderer extends MobRenderer<GoldenBeeEntity, GoldenBeeRenderState, Modelgoldenbee4> {
    private static final Identifier CALM = Identifier.parse("spd:textures/entities/golden_bee.png");
    private static final Identifier NECTAR = Identifier.parse("spd:textures/entities/golden_bee_nectar.png");
    private static final Identifier ANGRY = Identifier.parse("spd:textures/entities/golden_bee_angry.png");
    private static final Identifier ANGRY_NECTAR = Identifier.parse("spd:textures/entities/golden_bee_angry_nectar.png");
    private static final Identifier BABY = Identifier.parse("spd:textures/entities/golden_bee_baby.png");

    public GoldenBeeRenderer(EntityRendererProvider.Context context) {
        // The model is baked from its layer; 0.3F is the shadow radius passed to MobRenderer.
        super(context, new Modelgoldenbee4(context.bakeLayer(Modelgoldenbee4.LAYER_LOCATION)), 0.3F);
    }

    @Override
    public GoldenBeeRenderState createRenderState() {
        return new GoldenBeeRenderState();
    }

    @Override
    public void extractRenderState(GoldenBeeEntity entity, GoldenBeeRenderState state, float partialTicks) {
        // Called first so the base living-entity fields, including the ageScale that scale reads,
        // are filled before the bee-specific ones.
        super.extractRenderState(entity, state, partialTicks);
        state.isAngry = entity.isAngry();
        state.hasNectar = entity.hasNectar();
        state.isBaby = entity.isBaby();
        state.onGround = entity.onGround();
        // Uses partialTicks so the roll is interpolated between ticks rather than jumping once per
        // tick.
        state.rollAmount = entity.getRollAmount(partialTicks);
    }

    @Override
    public Identifier getTextureLocation(GoldenBeeRenderState state) {
        // Order decides overlaps: baby wins over everything, so an angry baby carrying nectar
        // still uses BABY. The combined angry-and-nectar case comes before the single-flag checks,
        // or ANGRY would hide it.
        if (state.isBaby) return BABY;
        if (state.isAngry && state.hasNectar) return ANGRY_NECTAR;
        if (state.isAngry) return ANGRY;
        if (state.hasNectar) return NECTAR;
        return CALM;
    }

    @Override
    protected void scale(GoldenBeeRenderState state, PoseStack poseStack) {
        // Uniform scaling on all three axes by the age factor taken from the entity.
        poseStack.scale(state.ageScale, state.ageScale, state.ageScale);
    }
}
