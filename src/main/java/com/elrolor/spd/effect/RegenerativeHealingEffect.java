/*
 * Turns an applied effect into a healing pool kept in the entity's persistent data, sized from max
 * health, amplifier and duration, then drained once per second until it falls below 1. The start
 * hook computes the pool, cures several harmful effects, and re-adds this effect as an infinite
 * hidden instance. A flag makes the nested start call return at once. Callers can preload the
 * incoming duration and amplifier keys before adding. Each tick, a separate GUI effect is
 * force-added with a timer that follows the remaining pool, and endEffect clears every key and
 * both effects.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class RegenerativeHealingEffect extends MobEffect {
    /**
     * These keys are per-entity state shared by onEffectStarted, applyEffectTick and any caller
     * that writes the incoming keys before adding the effect.
     */
    public static final String KEY_LEFT = "spd_regen_healing_left";
    public static final String KEY_JUST_CONVERTED = "spd_regen_just_converted";
    public static final String KEY_INCOMING_DURATION = "spd_regen_incoming_duration";
    public static final String KEY_INCOMING_AMP = "spd_regen_incoming_amp";
    public static final String KEY_RATE_MULT = "spd_regen_rate_mult";

    public static final int BASE_DURATION_TICKS = 60 * 60; // full-power duration in ticks

    public RegenerativeHealingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF33AACC);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;

        var data = entity.getPersistentData();

        // The remove and re-add at the end of this method starts the effect again; this flag
        // absorbs that nested call so the pool is not recomputed.
        if (data.getBooleanOr(KEY_JUST_CONVERTED, false)) {
            data.remove(KEY_JUST_CONVERTED);
            return;
        }

        // -1 means no incoming duration was supplied, which later selects the refresh path when a
        // pool already exists.
        int incomingDuration = data.contains(KEY_INCOMING_DURATION)
                ? data.getIntOr(KEY_INCOMING_DURATION, -1)
                : -1;
        int incomingAmp = data.contains(KEY_INCOMING_AMP)
                ? data.getIntOr(KEY_INCOMING_AMP, amplifier)
                : amplifier;

        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);

        // Determine final amplifier
        MobEffectInstance current = entity.getEffect(ModEffects.REGENERATIVE_HEALING);
        int oldAmp = current != null ? current.getAmplifier() : -1;
        // Takes the larger of the live and incoming amplifiers, so the amplifier is never lowered.
        int finalAmp = Math.max(oldAmp, incomingAmp);

        // Determine final duration
        int duration = incomingDuration;
        // Falls back to the live instance's duration, then to the base duration. An infinite live
        // instance (-1) falls through to the base.
        if (duration <= 0 && current != null) {
            duration = current.getDuration();
        }
        if (duration <= 0) {
            duration = BASE_DURATION_TICKS; // fallback to the base duration
        }

        float timeFactor = factorFromDuration(duration);
        float ampPlus = finalAmp + 1f;
        // Example: amplifier 1 at 1800 ticks gives timeFactor 0.5 and mult min(2, 0.5*4) = 2. At
        // 900 ticks, mult is min(2, 0.25*4) = 1.
        float mult = Math.min(ampPlus, timeFactor * ampPlus * ampPlus);
        // Example: max health 20 gives 0.8*20 + 14 = 30, so mult 1 grants a pool of 30.
        float basePool = 0.8f * entity.getMaxHealth() + 14f;
        float grant = Math.max(1f, basePool * mult);

        float rateMult = rateMultFromDuration(duration);
        float existing = data.getFloatOr(KEY_LEFT, 0f);
        // A stored value below 1 counts as no pool, matching the end condition in applyEffectTick.
        boolean hasPool = existing >= 1f;

        float pool;
        if (!hasPool) {
            pool = grant;
        } else if (incomingDuration < 0) {
            // refresh path → keep the pool, only refresh the GUI timer
            pool = existing;
        } else {
            // converting a potion to regen: choose the better pool
            pool = (grant > existing) ? grant : existing;
        }

        // store state, cure and refresh visuals
        data.putFloat(KEY_LEFT, pool);
        data.putFloat(KEY_RATE_MULT, rateMult);
        cure(entity);
        msg(entity, pool, timeFactor, finalAmp, grant, rateMult, mult);
        // Set before the re-add so that the nested start call sees it.
        data.putBoolean(KEY_JUST_CONVERTED, true);
        entity.removeEffect(ModEffects.REGENERATIVE_HEALING);
        // Infinite and hidden: the pool, not a timer, decides when the effect ends.
        entity.addEffect(new MobEffectInstance(ModEffects.REGENERATIVE_HEALING, -1, finalAmp, false, false, false));
        // Shows the GUI timer at once instead of waiting for the first tick.
        applyVisual(entity, pool, finalAmp);
    }

    public static void cure(LivingEntity entity) {
        removeIfPresent(entity, MobEffects.POISON);
        removeIfPresent(entity, MobEffects.WEAKNESS);
        removeIfPresent(entity, MobEffects.BLINDNESS);
        removeIfPresent(entity, MobEffects.SLOWNESS);
        removeIfPresent(entity, MobEffects.WITHER);
        removeIfPresent(entity, ModEffects.BLEEDING);
        BleedingEffect.clear(entity);
    }

    private static void removeIfPresent(LivingEntity entity, Holder<MobEffect> effect) {
        if (entity.hasEffect(effect)) {
            entity.removeEffect(effect);
        }
    }

    public static float factorFromDuration(int duration) {
        // Durations shorter than the base duration scale the pool down proportionally
        if (duration < 0 || duration >= BASE_DURATION_TICKS) return 1f;
        return Math.max(0.01f, Math.min(1f, duration / (float)BASE_DURATION_TICKS));
    }

    public static float rateMultFromDuration(int duration) {
        // Longer durations heal more slowly
        if (duration < 0) return 1f;
        // Example: 7200 ticks gives 0.5, halving the heal rate; 1800 ticks gives 2, which is
        // capped to 1. Only durations longer than the base slow healing down.
        float r = BASE_DURATION_TICKS / (float)Math.max(1, duration);
        return Math.min(1f, r);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        var data = entity.getPersistentData();
        float left = data.getFloatOr(KEY_LEFT, 0f);

        // Covers a missing key too, so an instance without a pool ends on its first tick.
        if (left < 1f) {
            endEffect(entity, data);
            return false;
        }

        applyVisual(entity, left, amplifier);

        // Refresh the visual every tick but heal only once per second
        if ((entity.tickCount % 20) != 0) return true;

        float rateMult = data.getFloatOr(KEY_RATE_MULT, 1f);
        // Example: amplifier 0 with rateMult 1 heals 25% of the remaining pool per second. With
        // left = 30, round(7.5) = 8 is healed, leaving 22.
        float percent = 0.25f * (amplifier + 1) * rateMult;
        float healAmt = Math.round(left * percent);
        // At least 1 and at most the remaining amount, so the pool always drains and never goes
        // below zero.
        healAmt = Math.max(1f, healAmt);
        healAmt = Math.min(healAmt, left);

        float maxHp = entity.getMaxHealth();
        float currentHp = entity.getHealth();
        // Only missing health is healed, but the full healAmt is still subtracted, so the pool
        // drains even at full health.
        float actualHeal = Math.min(healAmt, Math.max(0f, maxHp - currentHp));
        if (actualHeal > 0f) {
            entity.heal(actualHeal);
        }

        left -= healAmt;
        data.putFloat(KEY_LEFT, left);
        if (left < 1f) {
            endEffect(entity, data);
            return false;
        }
        applyVisual(entity, left, amplifier);
        return true;
    }

    /**
     * Clears every key, so a later application starts from a fresh pool.
     */
    private void endEffect(LivingEntity entity, CompoundTag data) {
        data.remove(KEY_LEFT);
        data.remove(KEY_JUST_CONVERTED);
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);
        data.remove(KEY_RATE_MULT);
        entity.removeEffect(ModEffects.REGENERATIVE_HEALING);
        entity.removeEffect(ModEffects.REGENERATIVE_HEALING_GUI);
    }

    private void msg(LivingEntity entity, float pool, float timeFactor, int amplifier, float grant, float rateMult, float mult) {
    }

    private static float round1(float v) {
        return Math.round(v * 10f) / 10f;
    }

    public static void applyVisual(LivingEntity entity, float left, int amplifier) {
        // 20 ticks = 1 second
        int visualTicks = Math.max(20, (Math.round(left) + 1) * 20);
        entity.forceAddEffect(new MobEffectInstance(
                ModEffects.REGENERATIVE_HEALING_GUI,
                visualTicks, amplifier, false, true, true
        ), null);
    }
}
