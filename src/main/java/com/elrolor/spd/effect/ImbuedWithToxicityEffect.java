/*
 * Toxic imbue effect that removes Poison when it starts and again on each tick whose remaining
 * duration is a multiple of 20. On those ticks it also spawns a fresh ToxicGasCloudEntity at the
 * entity's block, seeded with 100 there and 40 in each of the four horizontal neighbours.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.entity.cloud.ToxicGasCloudEntity;
import com.elrolor.spd.init.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Toxic imbue: strips Poison and releases toxic gas around the entity once
 *  per second (see {@link ToxicGasCloudEntity}). */
public class ImbuedWithToxicityEffect extends MobEffect {
    public static final int DEFAULT_DURATION_TICKS = 1000;

    public ImbuedWithToxicityEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x55AA22);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        entity.removeEffect(MobEffects.POISON);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Keyed to the instance's remaining duration rather than game time, so each instance keeps
        // its own cadence.
        return duration % 20 == 0; // once per second
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        entity.removeEffect(MobEffects.POISON); // poison is stripped while imbued
        if (level.isClientSide()) {
            return true;
        }
        ToxicGasCloudEntity cloud = new ToxicGasCloudEntity(ModEntities.TOXIC_GAS.get(), level);
        BlockPos pos = entity.blockPosition();
        // Centres the cloud in the entity's block.
        cloud.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        cloud.seed(pos, 100);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            cloud.seed(pos.relative(d), 40); // weaker seed in the horizontal neighbours
        }
        // The cloud takes part in the world only once it is added here.
        level.addFreshEntity(cloud);
        return true;
    }
}
