/*
 * Once per second, finds living entities that implement Enemy within a spherical range of the
 * bearer and gives each a short, hidden Glowing effect. The range is 48 blocks, or 96 blocks at
 * amplifier 1 or higher.
 */
package com.elrolor.spd.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

public class MindVisionEffect extends MobEffect {
    public static final double RANGE_BASE = 48.0;
    public static final double RANGE_POWERED = 96.0;

    public MindVisionEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xC77DFF);
    }

    /**
     * Amplifier 0 gives 48 blocks, and every amplifier from 1 up gives 96; there is no further
     * scaling.
     */
    public static double rangeForAmplifier(int amplifier) {
        return amplifier >= 1 ? RANGE_POWERED : RANGE_BASE;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return (duration % 20) == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        double range = rangeForAmplifier(amplifier);
        double rangeSq = range * range;
        // The inflated box is a cube, and the squared-distance check below trims it to a sphere.
        // For range 48, rangeSq is 2304.
        AABB box = entity.getBoundingBox().inflate(range);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && e instanceof Enemy && e.isAlive())) {
            if (target.distanceToSqr(entity) > rangeSq) continue;
            // The 40-tick glow outlasts the 20-tick refresh interval, so the outline stays on
            // without gaps while the effect runs.
            target.addEffect(new MobEffectInstance(
                    MobEffects.GLOWING, 40, 0, true, false, false));
        }
        return true;
    }
}
