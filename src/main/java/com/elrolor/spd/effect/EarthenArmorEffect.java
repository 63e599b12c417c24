/*
 * Acts as a one-shot trigger: when the effect starts on the server, it passes its own duration to
 * BarkskinEffect.applyFromEntityStats as the interval and then removes itself, so it never ticks.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class EarthenArmorEffect extends MobEffect {
    public EarthenArmorEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8B5A2B);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        MobEffectInstance self = entity.getEffect(ModEffects.EARTHEN_ARMOR);
        int interval = BarkskinEffect.DEFAULT_INTERVAL_TICKS;
        // If the instance is missing or lasts 1 tick or less, an interval of 1000 is used instead.
        if (self != null && self.getDuration() > 1) interval = self.getDuration();
        BarkskinEffect.applyFromEntityStats(entity, interval);
        entity.removeEffect(ModEffects.EARTHEN_ARMOR);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return false;
    }
}
