/*
 * Beneficial effect giving a flat damage reduction equal to its amplifier plus one, with no random
 * roll. It uses the same step-down cascade as the arcane armor effect, with its own persistent key
 * and a 1000-tick default interval. applyOrStack keeps the stronger tier, stores the interval and
 * restarts the effect. In the last five ticks, applyEffectTick renews it one tier lower until
 * amplifier 0 ends it.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdProgression;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Flat damage reduction. Amplifier + 1 = reduction tier.
 *
 * <p>Like {@link ArcaneArmorEffect}, in the last 5 ticks before expiry the effect is renewed for another
 * stored interval at one tier lower; once the tier reaches 0 the effect ends.
 */
public class BarkskinEffect extends MobEffect {

    /**
     * Fallback interval when the persistent key is missing or holds a non-positive value.
     */
    public static final int DEFAULT_INTERVAL_TICKS = 1000;

    /** Earliest point where cascade begins (duration in ticks). */
    public static final int CASCADE_LEAD_TICKS = 5;

    /**
     * A separate key from the arcane armor effect, so the two cascades keep independent intervals.
     */
    private static final String KEY_INTERVAL = "spd_barkskin_interval";

    public BarkskinEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8B5A2B);
    }

    public static int computeProtection(LivingEntity caster) {
        return SpdProgression.barkskinLevel(caster);
    }

    public static void storeInterval(LivingEntity entity, int intervalTicks) {
        // The minimum of 6 ticks keeps a fresh instance from starting inside the cascade window.
        entity.getPersistentData().putInt(KEY_INTERVAL, Math.max(CASCADE_LEAD_TICKS + 1, intervalTicks));
    }

    public static int getStoredInterval(LivingEntity entity) {
        int v = entity.getPersistentData().getIntOr(KEY_INTERVAL, DEFAULT_INTERVAL_TICKS);
        return v > 0 ? v : DEFAULT_INTERVAL_TICKS;
    }

    public static void applyOrStack(LivingEntity entity, int protection, int intervalTicks) {
        // Protection at or below 0 still yields amplifier 0, which is reduction 1.
        int prot = Math.max(1, protection);
        int amp = prot - 1;
        int interval = Math.max(CASCADE_LEAD_TICKS + 1, intervalTicks);

        MobEffectInstance cur = entity.getEffect(ModEffects.BARKSKIN);
        if (cur != null) {
            // Keeps the higher tier but always resets the duration to the new interval.
            amp = Math.max(amp, cur.getAmplifier());
        }

        storeInterval(entity, interval);
        entity.forceAddEffect(new MobEffectInstance(ModEffects.BARKSKIN, interval, amp, false, true, true), null);
    }

    public static void applyFromEntityStats(LivingEntity entity, int intervalTicks) {
        applyOrStack(entity, computeProtection(entity), intervalTicks);
    }

    public static int currentReduction(LivingEntity entity) {
        MobEffectInstance inst = entity.getEffect(ModEffects.BARKSKIN);
        if (inst == null) return 0;
        // Reduction is the tier itself: amplifier 1 reduces by 2. It is 0 when the effect is
        // absent.
        return inst.getAmplifier() + 1;
    }

    private static void forceUpdate(LivingEntity entity, int duration, int amplifier) {
        entity.forceAddEffect(new MobEffectInstance(ModEffects.BARKSKIN, duration, amplifier, false, true, true), null);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Ticks are requested only while 1 to 5 ticks remain.
        return duration > 0 && duration <= CASCADE_LEAD_TICKS;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        MobEffectInstance inst = entity.getEffect(ModEffects.BARKSKIN);
        if (inst == null) {
            return false;
        }
        int dur = inst.getDuration();
        if (dur <= 0 || dur > CASCADE_LEAD_TICKS) {
            return true;
        }
        // Drop one tier and start a fresh interval; at tier 0 the effect ends.
        if (amplifier <= 0) {
            // At amplifier 0 the false result lets the effect end rather than cascade, so
            // amplifier 1 lasts two intervals: reduction 2, then reduction 1.
            return false;
        }
        int interval = getStoredInterval(entity);
        // The renewed instance starts with the full stored interval at one lower tier.
        forceUpdate(entity, interval, amplifier - 1);
        return true;
    }
}
