package com.elrolor.spd.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * spd:aquatic_healing - water/rain-only healing pool. Existing pool is replaced only when the
 * incoming rain totals (scaled by level) exceed the remaining pool. Healing rate scales with each
 * event's source duration (longer duration = weaker rate).
 */
public class AquaticHealingEffect extends MobEffect {

    public AquaticHealingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF6633FF);
    }

    public static final String KEY_LEFT = "spd_aquatic_healing_left";
    public static final String KEY_JUST_CONVERTED = "spd_aquatic_just_converted";
    public static final String KEY_INCOMING_DURATION = "spd_aquatic_incoming_duration";
    public static final String KEY_INCOMING_AMP = "spd_aquatic_incoming_amp";
    public static final String KEY_RATE_MULT = "spd_aquatic_rate_mult";

    /** Base rain event duration used as the 1.0x reference. */
    public static final int BASE_DURATION_TICKS = 3600;

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();

        if (data.getBoolean(KEY_JUST_CONVERTED).orElse(false)) {
            data.remove(KEY_JUST_CONVERTED);
            float left = data.getFloat(KEY_LEFT).orElse(0f);
            if (left >= 1f) applyVisual(entity, left, amplifier);
            return;
        }

        int incomingDuration = data.contains(KEY_INCOMING_DURATION) ? data.getInt(KEY_INCOMING_DURATION).orElse(-1) : -1;
        int incomingAmp = data.contains(KEY_INCOMING_AMP) ? data.getInt(KEY_INCOMING_AMP).orElse(amplifier) : amplifier;
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);

        MobEffectInstance current = entity.getEffect(com.elrolor.spd.init.ModEffects.AQUATIC_HEALING);
        int oldAmp = current != null ? current.getAmplifier() : -1;
        int finalAmp = Math.max(oldAmp, incomingAmp);

        int duration = incomingDuration;
        if (duration == -1 && current != null) duration = current.getDuration();

        // absolute rain-event length scales both pool-from-this-source and healing rate
        float timeFactor = poolFactorFromDuration(duration);

        // pool size: 1.5x maxHp * (amp+1), scaled by the duration factor
        float ampMult = finalAmp + 1f;
        float base = entity.getMaxHealth() * 1.5f;
        float grant = Math.max(1f, base * ampMult * timeFactor);
        float rateMult = rateMultFromDuration(duration);
        float ampRate = ampMult * ampMult; // amp 1 = 4x, amp 2 = 9x

        float existing = data.getFloat(KEY_LEFT).orElse(0f);
        // existing active pool
        boolean hasPool = existing >= 1f;
        float pool;
        float factorForMsg = timeFactor;
        if (!hasPool) {
            pool = grant; // fresh apply just sets the event size
        } else if (duration < 0) {
            // infinite duration keeps the existing pool
            pool = existing;
            factorForMsg = base > 0f ? (existing / (base * ampMult)) : 1f; // effective factor
        } else if (grant > existing) {
            pool = grant; // bigger event overwrites; smaller source never downgrades
        } else {
            pool = existing;
            factorForMsg = base > 0f ? (existing / (base * ampMult)) : 1f; // effective factor
        }

        data.putFloat(KEY_LEFT, pool);
        // duration rate * ampMult^2, so higher amp ticks faster
        data.putFloat(KEY_RATE_MULT, rateMult * ampRate);
        applyVisual(entity, pool, finalAmp);
        msg(entity, pool, factorForMsg, finalAmp, base * ampMult, rateMult * ampRate);

        // Mark so the re-added infinite instance's onEffectStarted only refreshes the visual
        // instead of absorbing another event.
        data.putBoolean(KEY_JUST_CONVERTED, true);
        entity.removeEffect(com.elrolor.spd.init.ModEffects.AQUATIC_HEALING);
        entity.addEffect(new MobEffectInstance(com.elrolor.spd.init.ModEffects.AQUATIC_HEALING, -1, finalAmp, false, false, false));
    }

    /** absolute duration factor (clamped 0.01x-4x) */
    public static float poolFactorFromDuration(int duration) {
        if (duration < 0) return 1f;
        return Math.max(0.01f, Math.min(4f, duration / (float) BASE_DURATION_TICKS));
    }

    /** rate scales inversely with duration, capped at 1x: longer event = slower tick */
    public static float rateMultFromDuration(int duration) {
        if (duration < 0) return 1f;
        float rate = (float) BASE_DURATION_TICKS / Math.max(1, duration);
        return Math.min(1f, rate);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true; // runs every tick; healing happens once per second
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        CompoundTag data = entity.getPersistentData();
        float left = data.getFloat(KEY_LEFT).orElse(0f);

        if (left <
                1f) {
            endEffect(entity, data);
            return true;
        }
        if (entity.tickCount % 20 != 0) return true;

        boolean inWaterOrRain = entity.isInWater()
                || entity.isInWaterOrRain()
                || level.isRainingAt(entity.blockPosition())
                || level.isRainingAt(entity.blockPosition().above());

        // rain only ticks heal while not at full hp
        float maxHp = entity.getMaxHealth();
        float currentHp = entity.getHealth();
        if (inWaterOrRain && currentHp < maxHp) {
            float rateStored = data.getFloat(KEY_RATE_MULT).orElse(1f);
            float baseHeal = maxHp / 50f; // per-second heal before rate scaling
            float healAmt = baseHeal * rateStored; // linear rate scaling
            healAmt = Math.max(1f, healAmt); // min 1 hp
            healAmt = Math.min(healAmt, left); // cap to pool
            healAmt = Math.min(healAmt, maxHp - currentHp); // never exceed max hp
            if (healAmt > 0f) {
                entity.heal(healAmt);
                left -= healAmt;
                data.putFloat(KEY_LEFT, left);
            }
        }

        if (left < 1f) {
            endEffect(entity, data);
            return true;
        }
        applyVisual(entity, left, amplifier);
        return true;
    }

    /**
     * Drive HUD icon duration from the remaining pool: one second per remaining hp plus one,
     * at least one second.
     */
    public static void applyVisual(LivingEntity entity, float left, int amplifier) {
        int visualTicks = Math.max(20, (Math.round(left) + 1) * 20);
        entity.forceAddEffect(new MobEffectInstance(com.elrolor.spd.init.ModEffects.AQUATIC_HEALING_GUI,
                visualTicks, amplifier, false, true, true), null);
    }

    private void endEffect(LivingEntity entity, CompoundTag data) {
        data.remove(KEY_LEFT);
        data.remove(KEY_JUST_CONVERTED);
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);
        data.remove(KEY_RATE_MULT);
        entity.removeEffect(com.elrolor.spd.init.ModEffects.AQUATIC_HEALING);
        entity.removeEffect(com.elrolor.spd.init.ModEffects.AQUATIC_HEALING_GUI);
    }

    private void msg(LivingEntity entity, float pool, float factor, int amplifier, float fullCap, float rate) {
    }

    private static float round1(float v) {
        return Math.round(v * 10f) / 10f;
    }
}
