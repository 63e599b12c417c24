/*
 * A one-shot trigger effect that is never ticked. When it starts on the server, it takes its own
 * duration as an interval, passes that to ArcaneArmorEffect.applyFromEntityStats, and then removes
 * itself.
 */
package com.elrolor.spd.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class ArcaneArmorApplyEffect extends MobEffect {

    public ArcaneArmorApplyEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9966FF);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        MobEffectInstance self = entity.getEffect(com.elrolor.spd.init.ModEffects.ARCANE_ARMOR_APPLY);
        int interval = ArcaneArmorEffect.DEFAULT_INTERVAL_TICKS;
        // A duration of 1 or less, which includes an infinite duration of -1, uses the default
        // interval instead.
        if (self != null && self.getDuration() > 1) interval = self.getDuration();
        ArcaneArmorEffect.applyFromEntityStats(entity, interval);
        // Removing the trigger right after applying keeps it from firing again.
        entity.removeEffect(com.elrolor.spd.init.ModEffects.ARCANE_ARMOR_APPLY);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning false means applyEffectTick is never called.
        return false;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return false;
    }
}
