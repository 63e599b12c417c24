package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Fire imbue: ignites nearby vegetation with vanilla fire blocks every half
 *  second. Starting the effect puts out {@link ModEffects#BURNING}. */
public class ImbuedWithFireEffect extends MobEffect {
    public static final int DEFAULT_DURATION_TICKS = 1000;

    public ImbuedWithFireEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF5500);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // Starting the fire imbue puts out any Burning.
        if (entity.hasEffect(ModEffects.BURNING)) {
            entity.clearFire();
            entity.removeEffect(ModEffects.BURNING);
        }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (level.getGameTime() % 10 == 0) { // vegetation ignite every 0.5s
            igniteVegetation(level, entity.blockPosition());
        }
        return true;
    }

    /**
     * Vegetation ignition in the 3x3x3 box around {@code center}: fire is
     * placed in the air one block above vegetation, or in replaceable air
     * that sits directly on vegetation.
     */
    public static void igniteVegetation(Level level, BlockPos center) {
        if (level.isClientSide()) {
            return;
        }
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-1, -1, -1),
                center.offset(1, 1, 1))) {
            BlockState st = level.getBlockState(pos);
            if (!isVegetation(st)) {
                continue;
            }
            BlockPos above = pos.above();
            if (level.getBlockState(above).isAir()
                    && BaseFireBlock.canBePlacedAt(level, above, Direction.UP)) {
                level.setBlock(above, BaseFireBlock.getState(level, above), 3);
                continue;
            }
            // Air counts as replaceable; ignite it when it rests on vegetation.
            if (st.isAir() && BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
                BlockPos below = pos.below();
                if (isVegetation(level.getBlockState(below))) {
                    level.setBlock(pos, BaseFireBlock.getState(level, pos), 3);
                }
            }
        }
    }

    public static boolean isVegetation(BlockState st) {
        return st.is(BlockTags.LEAVES) || st.is(BlockTags.FLOWERS)
                || st.is(BlockTags.SAPLINGS) || st.is(BlockTags.REPLACEABLE)
                || st.is(Blocks.SHORT_GRASS) || st.is(Blocks.TALL_GRASS)
                || st.is(Blocks.FERN) || st.is(Blocks.LARGE_FERN)
                || st.is(Blocks.DEAD_BUSH) || st.is(Blocks.SWEET_BERRY_BUSH)
                || st.is(Blocks.MOSS_BLOCK) || st.is(Blocks.MOSS_CARPET)
                || st.is(Blocks.VINE) || st.is(Blocks.GLOW_LICHEN);
    }

    /** Tops Burning up to at least 8s; a longer existing burn is left alone. */
    public static void reigniteBurning(LivingEntity target) {
        int desired = 160; // 8s
        var cur = target.getEffect(ModEffects.BURNING);
        if (cur != null && cur.getDuration() >= desired) {
            return;
        }
        int ticks = cur != null ? Math.max(cur.getDuration(), desired) : desired;
        target.addEffect(new MobEffectInstance(ModEffects.BURNING,
                ticks, 0, false, true, true));
    }
}
