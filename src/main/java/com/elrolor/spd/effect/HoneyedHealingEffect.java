/*
 * Turns each incoming HONEYED_HEALING application into a heal pool. onEffectStarted sizes the pool
 * from max health, amplifier and duration, cures listed debuffs and feeds players. It then swaps
 * the instance for an infinite one, with KEY_JUST_CONVERTED making the re-add skip conversion.
 * Every 20 ticks the tick heals a share of the remaining pool, and endEffect clears all keys once
 * under 1 is left. Values in KEY_INCOMING_DURATION and KEY_INCOMING_AMP override the instance's
 * own and are removed after one read.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

public class HoneyedHealingEffect extends MobEffect {
    public static final String KEY_LEFT = "spd_honeyed_healing_left";
    public static final String KEY_JUST_CONVERTED = "spd_honeyed_just_converted";


    public static final String KEY_INCOMING_DURATION = "spd_honeyed_incoming_duration";
    public static final String KEY_INCOMING_AMP = "spd_honeyed_incoming_amp";

    public static final String KEY_RATE_MULT = "spd_honeyed_rate_mult";


    public static final int BASE_DURATION_TICKS = 3600;
    private static final int INITIAL_FOOD = 6;


    public HoneyedHealingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFCC00); // honey color
        this.withSoundOnAdded(BuiltInRegistries.SOUND_EVENT.getValue(Identifier.parse("entity.bee.loop")));
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;

        var data = entity.getPersistentData();
        if (data.getBoolean(KEY_JUST_CONVERTED).orElse(false)) {
            data.remove(KEY_JUST_CONVERTED);
            return;
        }

        int incomingDuration = data.contains(KEY_INCOMING_DURATION) ? data.getInt(KEY_INCOMING_DURATION).orElse(-1) : -1;
        int incomingAmp      = data.contains(KEY_INCOMING_AMP) ? data.getInt(KEY_INCOMING_AMP).orElse(amplifier) : amplifier;
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);

        MobEffectInstance current = entity.getEffect(ModEffects.HONEYED_HEALING);
        int oldAmp = (current != null) ? current.getAmplifier() : -1;
        int finalAmp = Math.max(oldAmp, incomingAmp);

        int duration = incomingDuration;
        // Without an override, the current instance's duration is used. A non-positive result,
        // such as -1 from an earlier infinite conversion, falls back to the base duration.
        if (duration <= 0) {
            duration = (current != null) ? current.getDuration() : BASE_DURATION_TICKS;
        }
        if (duration <= 0) duration = BASE_DURATION_TICKS;

        float timeFactor = factorFromDuration(duration);
        float ampPlus = (finalAmp + 1);
        // Example: 1800 ticks at amplifier 0 gives timeFactor 0.5 and mult min(1, 0.5) = 0.5. With
        // 20 max health, basePool is 30 and grant is 15. Amplifier 1 over 3600 ticks gives mult
        // min(2, 4) = 2.
        float mult = Math.min(ampPlus, timeFactor * ampPlus * ampPlus);

        float basePool = 0.80f * entity.getMaxHealth() + 14f;
        float grant = Math.max(1f, basePool * mult);

        float rateMult = rateMultFromDuration(duration);

        float existing = data.getFloat(KEY_LEFT).orElse(0f);
        final boolean hasPool = existing >= 1f;
        // An existing pool of at least 1 is kept as is when no incoming duration was given.
        // Otherwise the larger of the existing pool and the new grant wins, so pools never add up.
        float pool = !hasPool ? grant
                : (incomingDuration < 0 ? existing : Math.max(existing, grant));

        data.putFloat(KEY_LEFT, pool);
        data.putFloat(KEY_RATE_MULT, rateMult);

        cure(entity);
        applyInitialHunger(entity);
        msg(entity, pool, timeFactor, finalAmp, grant, rateMult, mult);

        // The flag must be set before addEffect so the onEffectStarted fired by the re-add returns
        // early.
        data.putBoolean(KEY_JUST_CONVERTED, true);
        entity.removeEffect(ModEffects.HONEYED_HEALING);
        entity.addEffect(new MobEffectInstance(ModEffects.HONEYED_HEALING, -1, finalAmp, false, false, false));

        applyVisual(entity, pool, finalAmp);
    }


    public static void cure(LivingEntity entity) {
        remove(entity, MobEffects.POISON);
        remove(entity, MobEffects.WEAKNESS);
        remove(entity, MobEffects.BLINDNESS);
        remove(entity,  MobEffects.SLOWNESS);
        remove(entity, MobEffects.WITHER);
        remove(entity, ModEffects.BLEEDING);
        remove(entity, ModEffects.POISONED);
        PoisonedEffect.clear(entity);

        BleedingEffect.clear(entity);
    }

    private static void remove(LivingEntity entity, Holder<MobEffect> mobEffectHolder) {
        if (entity.hasEffect(mobEffectHolder)) entity.removeEffect(mobEffectHolder);
    }

    private static void applyInitialHunger(LivingEntity entity) {
        if (entity instanceof Player player) {
            FoodData food = player.getFoodData();
            int newLevel = Math.min(20, food.getFoodLevel() + INITIAL_FOOD);
            food.setFoodLevel(newLevel);
            // Saturation is capped at the new food level.
            float sat = Math.min(newLevel, food.getSaturationLevel() + 2.0f);
            food.setSaturation(sat);
        }
    }

    public static float factorFromDuration(int duration) {
        // Durations shorter than the base scale the pool down, with a floor of 0.01. Negative or
        // base-or-longer durations give the full factor 1.
        return (duration >= 0 && duration < BASE_DURATION_TICKS)
                ? Math.max(0.01f, Math.min(1f, duration / (float) BASE_DURATION_TICKS))
                : 1f;
    }

    public static float rateMultFromDuration(int duration) {
        if (duration < 0) return 1f;
        // Durations longer than the base slow healing: 7200 ticks gives 0.5. Shorter durations
        // stay at 1.
        float r = (float) BASE_DURATION_TICKS / Math.max(1, duration);
        return Math.min(1.0f, r);
    }


    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        var data = entity.getPersistentData();

        float left = data.getFloat(KEY_LEFT).orElse(0f);
        if (left < 1f) {
            endEffect(entity, data);
            return true;
        }
        if (entity.tickCount % 20 != 0) return true;

        // tick the heal (base % per sec × mult)
        float rateMult = data.getFloat(KEY_RATE_MULT).orElse(1f);
        float percent = 0.25f * (amplifier + 1) * rateMult;
        // Example: pool 30 at amplifier 0 and rate 1 gives 7.5, which rounds to 8. Amplifier 3
        // gives percent 1 and drains the whole pool in one step.
        float healAmt = Math.round(left * percent);
        healAmt = Math.max(1.0f, healAmt);
        healAmt = Math.min(healAmt, left);

        float maxHp = entity.getMaxHealth();
        float currentHp = entity.getHealth();
        float actualHeal = Math.min(healAmt, Math.max(0f, maxHp - currentHp));
        if (actualHeal > 0f) entity.heal(actualHeal);

        // The full healAmt is subtracted even when max health capped the actual heal, so the pool
        // drains at full health too.
        left -= healAmt;
        data.putFloat(KEY_LEFT, left);

        if (entity instanceof Player player) {
            var food = player.getFoodData();
            float satGain = 1.0f * (amplifier + 1);
            // Saturation gain per second is capped at the current food level.
            float newSat = Math.min(food.getFoodLevel(), food.getSaturationLevel() + satGain);
            food.setSaturation(newSat);
        }

        if (left < 1f) {
            endEffect(entity, data);
            return true;
        }

        applyVisual(entity, left, amplifier);
        return true;
    }

    private void endEffect(LivingEntity e, CompoundTag data) {
        data.remove(KEY_LEFT);
        data.remove(KEY_JUST_CONVERTED);
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);
        data.remove(KEY_RATE_MULT);
        e.removeEffect(ModEffects.HONEYED_HEALING);
        e.removeEffect(ModEffects.HONEYED_HEALING_GUI);
    }

    private void msg(LivingEntity entity, float pool, float timeFactor, int amplifier, float grant, float rateMult, float mult) {
    }

    private static float round1(float v) { return Math.round(v * 10f) / 10f; }


    public static void applyVisual(LivingEntity entity, float left,  int amplifier) {
        int visualTicks = Math.max(20, (Math.round(left) + 1) * 20);
        entity.forceAddEffect(
                new MobEffectInstance(ModEffects.HONEYED_HEALING_GUI, visualTicks, amplifier, false, true, true),
                null
        );
    }
}
