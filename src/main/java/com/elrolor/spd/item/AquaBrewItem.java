/*
 * A thrown brew that bursts into a small geyser where it lands. Using it throws a
 * ThrownAquaBrewEntity and consumes one (creative keeps it). activate is the burst: within RADIUS
 * blocks it puts out fire blocks and lit campfires and leaves a splash of shallow water at the
 * centre; living entities in range stop burning, fiery ones take SpdProgression.aquaBrewFieryDamage
 * as magic damage, and every entity is pushed away from the landing spot and lifted.
 */
package com.elrolor.spd.item;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.entity.projectile.ThrownAquaBrewEntity;
import com.elrolor.spd.util.SpdProgression;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AquaBrewItem extends Item {
    /** Reach of the burst, in blocks, for fire and entities alike. */
    private static final int RADIUS = 2;
    /** Horizontal push at the centre, falling to nothing at the edge, plus a fixed lift. */
    private static final double PUSH = 1.2;
    private static final double LIFT = 0.45;

    public AquaBrewItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            level.addFreshEntity(ThrownAquaBrewEntity.createThrown(level, player));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SPLASH_POTION_THROW, SoundSource.PLAYERS, 0.5F, 0.4F);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    /** The burst of water at pos; from is where the brew landed, the centre of the push. */
    public static void activate(ServerLevel level, BlockPos pos, Vec3 from) {
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-RADIUS, -1, -RADIUS), pos.offset(RADIUS, 1, RADIUS))) {
            BlockState st = level.getBlockState(p);
            if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                level.removeBlock(p, false);
            } else if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT)
                    && st.getValue(CampfireBlock.LIT)) {
                level.setBlock(p, st.setValue(CampfireBlock.LIT, false), Block.UPDATE_ALL);
            }
        }
        // A level-1 flowing water block spreads a little and then drains away.
        BlockState centre = level.getBlockState(pos);
        if (centre.isAir() || centre.canBeReplaced()) {
            level.setBlock(pos, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), Block.UPDATE_ALL);
        }

        AABB box = new AABB(pos).inflate(RADIUS);
        for (Entity e : level.getEntitiesOfClass(Entity.class, box, Entity::isAlive)) {
            if (e.isOnFire()) e.clearFire();
            if (e instanceof LivingEntity le && EntityClassHelper.isFiery(le)) {
                le.hurtServer(level, le.damageSources().magic(), SpdProgression.aquaBrewFieryDamage(le, le.getRandom()));
            }
            Vec3 away = e.position().subtract(from);
            double dist = Math.sqrt(away.x * away.x + away.z * away.z);
            // Entities right on the spot are only lifted; the push weakens linearly to the edge.
            Vec3 flat = dist < 1.0e-4 ? Vec3.ZERO : new Vec3(away.x / dist, 0, away.z / dist);
            double strength = PUSH * Math.max(0.0, 1.0 - dist / (RADIUS + 1.0));
            e.setDeltaMovement(e.getDeltaMovement().add(flat.x * strength, LIFT, flat.z * strength));
            e.hurtMarked = true;
        }

        level.sendParticles(ParticleTypes.SPLASH, from.x, from.y + 0.2, from.z, 40, 1.0, 0.4, 1.0, 0.2);
        level.sendParticles(ParticleTypes.BUBBLE_POP, from.x, from.y + 0.5, from.z, 20, 0.6, 0.8, 0.6, 0.1);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.5F, 1.2F);
    }
}
