/*
 * Harmful effect that keeps an entity's vanilla fire ticks topped up while it lasts and spreads
 * fire to flammable ground around it. Starting it removes the chilled and frozen effects, calls
 * their modifier-clearing helpers and gives at least 160 fire ticks. Each tick it ends on fire
 * immunity or on water, rain, powder snow, chill or frost; otherwise it refills the fire ticks
 * and, every 10 game ticks, tries to place fire next to the entity. affectTerrain is a separate
 * static helper with a wider reach over the same 3x3x3 cube, acting on TNT, campfires, candles,
 * candle cakes and snow.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Burning effect: keeps the entity on fire, is extinguished by water, rain, powder snow or cold effects,
 * and periodically ignites nearby flammable ground.
 */
public class BurningEffect extends MobEffect {

    /** 8 seconds of burn when applied. */
    public static final int DEFAULT_DURATION_TICKS = 160;

    public BurningEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF4500);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // The cold effects are removed first because shouldExtinguishEnvironment would otherwise
        // end burning on its very first tick.
        entity.removeEffect(ModEffects.CHILLED);
        entity.removeEffect(ModEffects.FROZEN);
        ChilledEffect.clearModifier(entity);
        FrozenEffect.clearModifiers(entity);
        // Taking the max keeps a longer fire already on the entity instead of shortening it.
        entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), DEFAULT_DURATION_TICKS));
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (EntityClassHelper.immuneToBurning(entity)) {
            entity.removeEffect(ModEffects.BURNING);
            return false;
        }

        if (shouldExtinguishEnvironment(entity)) {
            // Clearing the fire too, not just the effect, makes the entity stop burning at once.
            entity.clearFire();
            entity.removeEffect(ModEffects.BURNING);
            return false;
        }

        // Whenever fewer than 40 ticks remain, the fire is raised to 80, so it never runs out
        // while the effect lasts; for example, 39 becomes 80, and 60 is left alone.
        if (entity.getRemainingFireTicks() < 40) {
            entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), 80));
        }

        // The check uses level game time, so every burning entity tries to ignite ground on the
        // same ticks, once per 10.
        if (level.getGameTime() % 10 == 0) {
            tryIgniteNearby(level, entity.blockPosition());
        }
        return true;
    }

    /** Water, rain exposure, powder snow, or SPD chill/frost cancels burning. */
    public static boolean shouldExtinguishEnvironment(LivingEntity entity) {
        // Any one of these water or rain checks is enough to put the fire out.
        if (entity.isInWater() || entity.isUnderWater() || entity.isInWaterOrRain()) {
            return true;
        }
        if (entity.isInPowderSnow) return true;
        if (entity.hasEffect(ModEffects.CHILLED) || entity.hasEffect(ModEffects.FROZEN)) return true;
        return false;
    }

    /**
     * Puts out the entity's fire fully and sets its fire ticks to zero, including any left over
     * from the refill.
     */
    public static void clearFireOnEnd(LivingEntity entity) {
        entity.clearFire();
        entity.setRemainingFireTicks(0);
    }

    public static void tryIgniteNearby(Level level, net.minecraft.core.BlockPos center) {
        // Only the server places blocks.
        if (level.isClientSide()) return;
        // Visits the 27 positions of the 3x3x3 cube centred on the entity's block.
        for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.betweenClosed(
                center.offset(-1, -1, -1),
                center.offset(1, 1, 1))) {
            BlockState st = level.getBlockState(pos);
            if (st.isAir()) {
                net.minecraft.core.BlockPos below = pos.below();
                // Fire goes only into air whose block below is flammable on its top face and where
                // vanilla allows fire; flag 3 notifies neighbours and sends the change to clients.
                if (net.minecraft.world.level.block.BaseFireBlock.canBePlacedAt(level, pos, net.minecraft.core.Direction.UP)
                        && level.getBlockState(below).isFlammable(level, below, net.minecraft.core.Direction.UP)) {
                    level.setBlock(pos,
                            net.minecraft.world.level.block.BaseFireBlock.getState(level, pos),
                            3);
                }
            }
        }
    }

    /**
     * Terrain interactions around the center: primes TNT, lights campfires, candles and candle cakes,
     * removes snow and spreads fire.
     */
    public static void affectTerrain(ServerLevel level, net.minecraft.core.BlockPos center) {
        // A radius of 1 gives a 3x3x3 cube; each position is handled by the first case that
        // matches, and continue skips the rest.
        int r = 1;
        for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.betweenClosed(
                center.offset(-r, -r, -r),
                center.offset(r, r, r))) {
            BlockState st = level.getBlockState(pos);

            if (st.getBlock() instanceof net.minecraft.world.level.block.TntBlock) {
                net.minecraft.world.level.block.TntBlock.prime(level, pos);
                level.removeBlock(pos, false);
                continue;
            }

            // The hasProperty guard lets getValue run safely, and only unlit campfires are
            // rewritten.
            if (st.getBlock() instanceof net.minecraft.world.level.block.CampfireBlock
                    && st.hasProperty(net.minecraft.world.level.block.CampfireBlock.LIT)
                    && !Boolean.TRUE.equals(st.getValue(net.minecraft.world.level.block.CampfireBlock.LIT))) {
                level.setBlock(pos, st.setValue(net.minecraft.world.level.block.CampfireBlock.LIT, true), 3);
                continue;
            }

            if (st.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)
                    && st.is(net.minecraft.tags.BlockTags.CANDLES)
                    && !Boolean.TRUE.equals(st.getValue(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT))) {
                level.setBlock(pos,
                        st.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true),
                        3);
                continue;
            }

            if (st.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)
                    && st.is(net.minecraft.tags.BlockTags.CANDLE_CAKES)
                    && !Boolean.TRUE.equals(st.getValue(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT))) {
                level.setBlock(pos,
                        st.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true),
                        3);
                continue;
            }

            // Snow layers, snow blocks and powder snow are removed outright rather than melted
            // into water.
            if (st.is(net.minecraft.world.level.block.Blocks.SNOW)
                    || st.is(net.minecraft.world.level.block.Blocks.SNOW_BLOCK)
                    || st.is(net.minecraft.world.level.block.Blocks.POWDER_SNOW)) {
                level.removeBlock(pos, false);
                continue;
            }

            // Unlike tryIgniteNearby, an air cell gets fire wherever placement is allowed, without
            // checking whether the block below is flammable.
            if (st.isAir()) {
                net.minecraft.core.BlockPos below = pos.below();
                if (net.minecraft.world.level.block.BaseFireBlock.canBePlacedAt(level, pos, net.minecraft.core.Direction.UP)) {
                    level.setBlock(pos,
                            net.minecraft.world.level.block.BaseFireBlock.getState(level, pos),
                            3);
                }
                continue;
            }

            // Puts fire on top of a flammable block; for blocks in the cube's top layer, this
            // reaches one block above the cube.
            if (st.isFlammable(level, pos, net.minecraft.core.Direction.UP)) {
                net.minecraft.core.BlockPos above = pos.above();
                if (level.getBlockState(above).isAir()
                        && net.minecraft.world.level.block.BaseFireBlock.canBePlacedAt(level, above, net.minecraft.core.Direction.UP)) {
                    level.setBlock(above,
                            net.minecraft.world.level.block.BaseFireBlock.getState(level, above),
                            3);
                }
            }
        }
    }
}
