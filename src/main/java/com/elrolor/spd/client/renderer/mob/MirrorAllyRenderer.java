/*
 * Renders mirror-image allies as humanoids with the player model, an armor layer and the default
 * player skin. It is generic over MirrorImageEntity so subclasses reuse it unchanged. getArmPose
 * chooses each arm's pose from the item being used, then the item held, and otherwise falls back
 * to the humanoid default.
 */
package com.elrolor.spd.client.renderer.mob;

import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;

public class MirrorAllyRenderer<T extends MirrorImageEntity> extends HumanoidMobRenderer<T, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {

    public MirrorAllyRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        // Any failure while baking or adding the armor layer is swallowed, and the renderer then
        // draws without armor.
        try {
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, context.getModelSet(), HumanoidModel::new),
                    context.getEquipmentRenderer()
            ));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new HumanoidRenderState();
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm arm) {
        ItemStack held = mob.getItemHeldByArm(arm);
        // Ties the arm to a hand: the main arm pairs with MAIN_HAND and the other arm with
        // OFF_HAND.
        boolean main = mob.getMainArm() == arm;

        if (mob.isUsingItem()) {
            ItemStack use = mob.getUseItem();
            // Only the arm that belongs to the active hand gets a use pose. For example, a
            // left-handed mob drawing a bow in MAIN_HAND gets BOW_AND_ARROW on its left arm, while
            // its right arm falls through to the checks below.
            boolean usingThisArm = (main && mob.getUsedItemHand() == InteractionHand.MAIN_HAND)
                    || (!main && mob.getUsedItemHand() == InteractionHand.OFF_HAND);

            if (usingThisArm) {
                // Checked in order: shield, bow, crossbow, trident. An item matching none of them
                // falls through to the held-item checks.
                if (MirrorImageEntity.isShield(use)) return HumanoidModel.ArmPose.BLOCK;
                if (use.getItem() instanceof BowItem) return HumanoidModel.ArmPose.BOW_AND_ARROW;
                if (use.getItem() instanceof CrossbowItem) return HumanoidModel.ArmPose.CROSSBOW_CHARGE;
                if (use.getItem() instanceof TridentItem || use.is(Items.TRIDENT)) return HumanoidModel.ArmPose.THROW_TRIDENT;
            }
        }

        // Crossbow poses apply to the main arm only. Charging gives CHARGE, and a loaded crossbow
        // gives HOLD. If isCharged throws, an aggressive mob still holds the crossbow up.
        if (main && held.getItem() instanceof CrossbowItem) {
            if (mob.isChargingCrossbow()) return HumanoidModel.ArmPose.CROSSBOW_CHARGE;

            try {
                if (CrossbowItem.isCharged(held)) return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            } catch (Throwable ignored) {
                if (mob.isAggressive()) return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }
        }

        // An aggressive mob holding a trident shows the throw pose on that arm even when it is not
        // using the item.
        if (mob.isAggressive() && (held.getItem() instanceof TridentItem || held.is(Items.TRIDENT))) {
            return HumanoidModel.ArmPose.THROW_TRIDENT;
        }

        // No rule matched, so the base humanoid pose applies.
        return super.getArmPose(mob, arm);
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        // Every state gets the default player skin, whatever the entity.
        return DefaultPlayerSkin.getDefaultTexture();
    }
}
