/*
 * Beneficial effect whose level, the amplifier plus one, caps a random per-hit reduction, and
 * which steps down one level per interval instead of ending at once. applyOrStack keeps the
 * stronger of the incoming and current level, stores the interval in the entity's persistent data
 * and restarts the effect at full duration. Once the remaining duration falls into the last five
 * ticks, applyEffectTick re-adds the effect with the stored interval at one lower amplifier. An
 * entity with no stored interval cascades with the 1600-tick default.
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
 * Amplifier stores absorb-roll tier (absorb roll is random in [0, tier]). Stacking picks
 * {@code max(currentAmp, incomingAmp)} so protection matches the strongest instance.
 *
 * <p>Cascade design: in the last 5 ticks before expiry, {@link #applyEffectTick} renews the effect
 * for another stored interval at one tier lower; once the tier reaches 0 the effect ends.
 */
public class ArcaneArmorEffect extends MobEffect {

    /**
     * Used by getStoredInterval when no interval is stored or the stored value is not positive.
     */
    public static final int DEFAULT_INTERVAL_TICKS = 1600;

    /** Earliest point where cascade begins (duration in ticks). */
    public static final int CASCADE_LEAD_TICKS = 5;

    /**
     * One key per entity, so the interval from the latest applyOrStack governs every later cascade
     * step.
     */
    private static final String KEY_INTERVAL = "spd_arcane_armor_interval";

    public ArcaneArmorEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9966FF);
    }

    public static int computeProtection(LivingEntity caster) {
        return SpdProgression.arcaneArmorLevel(caster);
    }

    /** Interval used by the cascade to renew the effect at each lower tier. */
    public static void storeInterval(LivingEntity entity, int intervalTicks) {
        // Clamped to at least 6 ticks, so each renewed instance starts outside the five-tick
        // cascade window; for example, an interval of 3 is stored as 6.
        entity.getPersistentData().putInt(KEY_INTERVAL, Math.max(CASCADE_LEAD_TICKS + 1, intervalTicks));
    }

    public static int getStoredInterval(LivingEntity entity) {
        int v = entity.getPersistentData().getIntOr(KEY_INTERVAL, DEFAULT_INTERVAL_TICKS);
        return v > 0 ? v : DEFAULT_INTERVAL_TICKS;
    }

    /**
     * Takes the strongest protection and refreshes the duration to the full interval.
     */
    public static void applyOrStack(LivingEntity entity, int protection, int intervalTicks) {
        // Protection is clamped to at least 1, so 0 or a negative value still gives amplifier 0,
        // which is level 1.
        int prot = Math.max(1, protection);
        int amp = prot - 1;
        int interval = Math.max(CASCADE_LEAD_TICKS + 1, intervalTicks);

        MobEffectInstance cur = entity.getEffect(ModEffects.ARCANE_ARMOR);
        if (cur != null) {
            // Stacking never lowers the tier but always resets the duration: an existing amplifier
            // of 2 plus incoming protection 2 (amplifier 1) keeps amplifier 2 for a full new
            // interval.
            amp = Math.max(amp, cur.getAmplifier());
        }

        storeInterval(entity, interval);
        // Fresh duration, full strength: cascade will later lower the amplifier.
        entity.forceAddEffect(new MobEffectInstance(ModEffects.ARCANE_ARMOR, interval, amp, false, true, true), null);
    }

    public static void applyFromEntityStats(LivingEntity entity, int intervalTicks) {
        applyOrStack(entity, computeProtection(entity), intervalTicks);
    }

    public static int currentLevel(LivingEntity entity) {
        MobEffectInstance inst = entity.getEffect(ModEffects.ARCANE_ARMOR);
        if (inst == null) return 0;
        return inst.getAmplifier() + 1;
    }

    public static int rollReduction(LivingEntity entity) {
        int lv = currentLevel(entity);
        if (lv <= 0) return 0;
        // nextInt(lv + 1) is uniform over 0 to lv inclusive, so level 3 reduces by 0, 1, 2 or 3.
        return entity.getRandom().nextInt(lv + 1);
    }

    private static void forceUpdate(LivingEntity entity, int duration, int amplifier) {
        entity.forceAddEffect(new MobEffectInstance(ModEffects.ARCANE_ARMOR, duration, amplifier, false, true, true), null);
    }

    // --- MobEffect interval ticking: cascade in last CASCADE_LEAD_TICKS of life -------------

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Ticks are requested only in the final five ticks, so applyEffectTick does nothing during
        // most of the interval.
        return duration > 0 && duration <= CASCADE_LEAD_TICKS;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        MobEffectInstance inst = entity.getEffect(ModEffects.ARCANE_ARMOR);
        if (inst == null) {
            // Already gone? Stop requesting ticks.
            return false;
        }
        int dur = inst.getDuration();
        if (dur <= 0 || dur > CASCADE_LEAD_TICKS) {
            // Cascade not active (either expired, or not in the window). vanilla handles removal at 0.
            return true;
        }
        // Cascade: drop one tier and start a fresh interval; at tier 0 the effect ends.
        if (amplifier <= 0) {
            // Returning false at amplifier 0 lets the effect end instead of renewing it. For
            // example, amplifier 2 with an interval of 1600 runs about three intervals, at levels
            // 3, 2 and 1.
            return false;
        }
        int interval = getStoredInterval(entity);
        // forceAddEffect puts in a fresh instance with the full stored interval, which moves the
        // duration back out of the cascade window.
        forceUpdate(entity, interval, amplifier - 1);
        return true;
    }
}
