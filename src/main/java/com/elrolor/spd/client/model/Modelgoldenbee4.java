/*
 * Model of the golden bee: a bone holding the body (with stinger and antennae), two wings and three
 * leg rows. setupAnim flaps the wings while the bee is airborne, bobs a calm bee up and down, and
 * tilts the whole body by the roll amount.
 */
package com.elrolor.spd.client.model;

import com.elrolor.spd.client.renderer.mob.GoldenBeeRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public class Modelgoldenbee4 extends EntityModel<GoldenBeeRenderState> {
    // Registered in SpdClient.registerLayerDefinitions; GoldenBeeRenderer bakes the model from it.
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("spd", "goldenbee4"), "main");

    private static final float PI = (float) Math.PI;
    // Height of the bone at rest, in model pixels.
    private static final float BONE_Y = 19.0F;

    private final ModelPart bone;
    private final ModelPart body;
    private final ModelPart stinger;
    private final ModelPart leftAntenna;
    private final ModelPart rightAntenna;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart frontLegs;
    private final ModelPart middleLegs;
    private final ModelPart backLegs;

    public Modelgoldenbee4(ModelPart root) {
        super(root);
        this.bone = root.getChild("bone");
        this.body = this.bone.getChild("body");
        this.stinger = this.body.getChild("stinger");
        this.leftAntenna = this.body.getChild("left_antenna");
        this.rightAntenna = this.body.getChild("right_antenna");
        this.rightWing = this.bone.getChild("right_wing");
        this.leftWing = this.bone.getChild("left_wing");
        this.frontLegs = this.bone.getChild("front_legs");
        this.middleLegs = this.bone.getChild("middle_legs");
        this.backLegs = this.bone.getChild("back_legs");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        PartDefinition bone = partdefinition.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0.0F, BONE_Y, 0.0F));

        PartDefinition body = bone.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-3.5F, -4.0F, -5.0F, 7.0F, 7.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("stinger", CubeListBuilder.create().texOffs(26, 7)
                .addBox(0.0F, -1.0F, 5.0F, 0.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("left_antenna", CubeListBuilder.create().texOffs(2, 0)
                .addBox(1.5F, -2.0F, -3.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -2.0F, -5.0F));
        body.addOrReplaceChild("right_antenna", CubeListBuilder.create().texOffs(2, 3)
                .addBox(-2.5F, -2.0F, -3.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -2.0F, -5.0F));

        // Wings are flat boxes; the tiny inflation keeps both faces apart.
        CubeDeformation wingDeformation = new CubeDeformation(0.001F);
        bone.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(0, 18)
                .addBox(-9.0F, 0.0F, 0.0F, 9.0F, 0.0F, 6.0F, wingDeformation), PartPose.offsetAndRotation(-1.5F, -4.0F, -3.0F, 0.0F, -0.2618F, 0.0F));
        bone.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(0, 18).mirror()
                .addBox(0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 6.0F, wingDeformation), PartPose.offsetAndRotation(1.5F, -4.0F, -3.0F, 0.0F, 0.2618F, 0.0F));

        bone.addOrReplaceChild("front_legs", CubeListBuilder.create().texOffs(26, 1)
                .addBox(-5.0F, 0.0F, 0.0F, 7.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offset(1.5F, 3.0F, -2.0F));
        bone.addOrReplaceChild("middle_legs", CubeListBuilder.create().texOffs(26, 3)
                .addBox(-5.0F, 0.0F, 0.0F, 7.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offset(1.5F, 3.0F, 0.0F));
        bone.addOrReplaceChild("back_legs", CubeListBuilder.create().texOffs(26, 5)
                .addBox(-5.0F, 0.0F, 0.0F, 7.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offset(1.5F, 3.0F, 2.0F));

        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public void setupAnim(GoldenBeeRenderState state) {
        // Starts from the rest pose each frame, so nothing set below carries over between frames.
        super.setupAnim(state);

        // A bee standing on the ground folds its wings and keeps its legs in the rest pose.
        if (!state.onGround) {
            // About 19 wing beats per second: the phase advances 120 degrees per tick.
            float flap = state.ageInTicks * 120.32113F * (PI / 180.0F);
            this.rightWing.yRot = 0.0F;
            this.rightWing.zRot = (float) Math.cos(flap) * PI * 0.15F;
            this.leftWing.xRot = this.rightWing.xRot;
            this.leftWing.yRot = this.rightWing.yRot;
            this.leftWing.zRot = -this.rightWing.zRot;
            this.frontLegs.xRot = PI / 4.0F;
            this.middleLegs.xRot = PI / 4.0F;
            this.backLegs.xRot = PI / 4.0F;
        }

        // A calm flying bee bobs slowly; an angry one holds its body level and straight.
        if (!state.isAngry && !state.onGround) {
            float bob = (float) Math.cos(state.ageInTicks * 0.18F);
            this.bone.xRot = 0.1F + bob * PI * 0.025F;
            this.leftAntenna.xRot = bob * PI * 0.03F;
            this.rightAntenna.xRot = bob * PI * 0.03F;
            this.frontLegs.xRot = -bob * PI * 0.1F + PI / 8.0F;
            this.backLegs.xRot = -bob * PI * 0.05F + PI / 4.0F;
            this.bone.y = BONE_Y - bob * 0.9F;
        }

        // Rolling (the turn after a sting or when bumping) tips the body over by up to 177 degrees.
        if (state.rollAmount > 0.0F) {
            this.bone.xRot = rotLerp(state.rollAmount, this.bone.xRot, 3.0915928F);
        }
    }

    // Interpolates between two angles along the shorter way round.
    private static float rotLerp(float delta, float from, float to) {
        float diff = to - from;
        while (diff < -PI) diff += 2.0F * PI;
        while (diff >= PI) diff -= 2.0F * PI;
        return from + delta * diff;
    }
}
