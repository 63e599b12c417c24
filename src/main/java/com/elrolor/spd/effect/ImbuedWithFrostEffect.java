/*
 * Beneficial effect that thaws the entity when it starts, removing Chilled and Frozen together
 * with their modifiers and resetting the freeze counter. It never ticks, and
 * chillTicksForAmplifier supplies the on-hit chill length for its amplifier.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ImbuedWithFrostEffect extends MobEffect {
    public static final int CHILL_ON_HIT_BASE   = 60;
    public static final int CHILL_ON_HIT_POWERED = 120;

    public ImbuedWithFrostEffect() { super(MobEffectCategory.BENEFICIAL, 0x88CCFF); }

    @Override
    public void onEffectStarted(net.minecraft.world.entity.LivingEntity entity, int amplifier) {
        entity.removeEffect(ModEffects.CHILLED);
        entity.removeEffect(ModEffects.FROZEN);
        ChilledEffect.clearModifier(entity);
        FrozenEffect.clearModifiers(entity);
        entity.setTicksFrozen(0);
    }

    /**
     * Returns false, so applyEffectTick is never invoked for this effect.
     */
    @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    @Override public boolean applyEffectTick(ServerLevel level, net.minecraft.world.entity.LivingEntity entity, int amplifier) { return true; }

    /**
     * Amplifier 0 gives 60 ticks, and any positive amplifier gives 120.
     */
    public static int chillTicksForAmplifier(int amplifier) {
        return (amplifier > 0) ? CHILL_ON_HIT_POWERED : CHILL_ON_HIT_BASE;
    }
}
