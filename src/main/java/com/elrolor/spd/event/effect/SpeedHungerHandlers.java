/*
 * Reduces hunger for server players who move faster because of this mod's speed sources, by giving
 * back part of the exhaustion their movement costs. On each post-tick, the player's position from
 * the previous tick is read from persistent data and replaced with the current one, which gives
 * the distance covered in one tick. The speed factor comes from the movement-speed modifiers of
 * those sources, and the refund is the share of the charge that the extra speed accounts for.
 * Players without such a source still have their position stored, so no gap is counted when a
 * source starts.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.HasteEffect;
import com.elrolor.spd.effect.StaminaEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Refunds part of the movement exhaustion caused by speed from Haste/Stamina/Swiftness/Flow.
 * Vanilla Speed is ignored.
 */
@EventBusSubscriber(modid = "spd")
public final class SpeedHungerHandlers {
    /**
     * Prefix for three persistent-data keys, one per axis, that hold the player's position from
     * the last tick.
     */
    private static final String TAG_LAST = "SpdHungerLastPos";
    private static final Identifier SWIFT_MOD = Identifier.fromNamespaceAndPath("spd", "swiftness_move");
    private static final Identifier FLOW_MOD = Identifier.fromNamespaceAndPath("spd", "flow_move");

    private SpeedHungerHandlers() {
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (!hasSpdSpeedSource(player)) {
            storePos(player);
            return;
        }

        float mult = spdOnlyMultiplier(player);
        Vec3 pos = player.position();

        CompoundTag data = player.getPersistentData();
        // When no position is stored yet, the current one is the default, so the first tick
        // measures a distance of zero and refunds nothing.
        double lx = data.getDoubleOr(TAG_LAST + "X", pos.x);
        double ly = data.getDoubleOr(TAG_LAST + "Y", pos.y);
        double lz = data.getDoubleOr(TAG_LAST + "Z", pos.z);
        // The new position is written before the early returns below, so the next tick always
        // measures from this one.
        data.putDouble(TAG_LAST + "X", pos.x);
        data.putDouble(TAG_LAST + "Y", pos.y);
        data.putDouble(TAG_LAST + "Z", pos.z);

        // Factors up to 1.02 would refund at most about 2% of the charge, so they are ignored.
        if (mult <= 1.02f) {
            return;
        }

        double dist = pos.distanceTo(new Vec3(lx, ly, lz));
        // Near-zero movement and jumps of more than 8 blocks in one tick, such as teleports, are
        // not charged.
        if (dist < 1.0e-4 || dist > 8.0) {
            return;
        }

        float charged = 0.0f;
        // Only one rate applies per tick, checked in order: water, then sprinting.
        // Moving through the air or walking on the ground without sprinting charges nothing.
        if (player.isSwimming() || player.isInWater()) {
            charged += (float) (dist * 0.01f);
        } else if (player.isSprinting()) {
            charged += (float) (dist * 0.1f);
        }

        if (charged <= 0) {
            return;
        }

        // The refund leaves the player paying charged / mult. For example, sprinting 0.6 blocks
        // charges 0.06, and with mult 3 the refund is 0.06 × (1 − 1/3) = 0.04, so 0.02 is paid.
        float refund = charged * (1.0f - 1.0f / mult);
        if (refund > 0) {
            player.causeFoodExhaustion(-refund);
        }
    }

    private static void storePos(ServerPlayer player) {
        Vec3 pos = player.position();
        CompoundTag data = player.getPersistentData();
        data.putDouble(TAG_LAST + "X", pos.x);
        data.putDouble(TAG_LAST + "Y", pos.y);
        data.putDouble(TAG_LAST + "Z", pos.z);
    }

    /**
     * True when a Haste or Stamina effect is active or when a Swiftness or Flow modifier is on
     * movement speed.
     */
    private static boolean hasSpdSpeedSource(Player player) {
        if (player.hasEffect(ModEffects.HASTE) || player.hasEffect(ModEffects.STAMINA)) {
            return true;
        }
        AttributeInstance inst = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst == null) {
            return false;
        }
        return inst.getModifier(SWIFT_MOD) != null || inst.getModifier(FLOW_MOD) != null;
    }

    /**
     * Multiplies 1 + amount over each known modifier, so amounts of 2.0 and 0.5 give 3 × 1.5 =
     * 4.5. Without an attribute instance it falls back to fixed factors chosen by effect and
     * amplifier. The result is clamped to at least 1, so the refund is never negative.
     */
    private static float spdOnlyMultiplier(Player player) {
        float mult = 1.0f;
        AttributeInstance inst = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst != null) {
            mult *= factorFrom(inst.getModifier(HasteEffect.MODIFIER_ID));
            mult *= factorFrom(inst.getModifier(StaminaEffect.MODIFIER_ID));
            mult *= factorFrom(inst.getModifier(SWIFT_MOD));
            mult *= factorFrom(inst.getModifier(FLOW_MOD));
        } else {
            MobEffectInstance haste = player.getEffect(ModEffects.HASTE);
            if (haste != null) {
                mult *= haste.getAmplifier() >= 1 ? 6.0f : 3.0f;
            }
            MobEffectInstance stamina = player.getEffect(ModEffects.STAMINA);
            if (stamina != null) {
                mult *= stamina.getAmplifier() >= 1 ? 2.0f : 1.5f;
            }
        }
        return Math.max(1f, mult);
    }

    /**
     * An absent modifier contributes a factor of 1. Otherwise the amount is treated as a fraction
     * added to base speed.
     */
    private static float factorFrom(AttributeModifier mod) {
        if (mod == null) {
            return 1f;
        }
        return (float) (1.0 + mod.amount());
    }
}
