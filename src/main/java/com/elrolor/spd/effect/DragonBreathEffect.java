/*
 * Acts as a one-shot trigger: when the effect starts on the server, it fires a flame cone from the
 * holder's eyes along the look direction and removes itself, so its ticks are disabled. fireCone
 * draws 80 particles through the cone and gives Burning and Crippled to living entities whose
 * nearest body point lies inside it. It also runs igniteBlock on every block whose centre lies
 * inside it. Points closer than MIN_DIST to the eyes are ignored.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DragonBreathEffect extends MobEffect {
    public static final double RANGE = 6.0;
    public static final double HALF_ANGLE_RAD = Math.toRadians(30.0);
    public static final double MIN_DIST = 0.35;

    public DragonBreathEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF6600);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        fireCone(entity);
        entity.removeEffect(ModEffects.DRAGON_BREATH);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return false;
    }

    public static void fireCone(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel level)) return;

        Vec3 origin = caster.getEyePosition();
        Vec3 look = caster.getLookAngle().normalize();
        RandomSource rand = level.getRandom();

        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.PLAYERS, 0.8f, 1.2f);
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.9f);

        // Each particle picks a distance along the axis and takes the cone radius there (dist
        // times tan 30°, about 0.58 per block). It then picks a point in that disc, where the
        // square root spreads points evenly over the disc area instead of bunching them at the
        // centre.
        for (int i = 0; i < 80; i++) {
            double dist = MIN_DIST + rand.nextDouble() * (RANGE - MIN_DIST);
            double radius = dist * Math.tan(HALF_ANGLE_RAD);
            double angle = rand.nextDouble() * Math.PI * 2;
            double r = radius * Math.sqrt(rand.nextDouble());
            // World up is swapped for the X axis when looking almost straight up or down, since
            // crossing near-parallel vectors would give a zero-length right vector.
            Vec3 up = Math.abs(look.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 right = look.cross(up).normalize();
            Vec3 actualUp = right.cross(look).normalize();
            Vec3 offset = right.scale(Math.cos(angle) * r).add(actualUp.scale(Math.sin(angle) * r));
            Vec3 p = origin.add(look.scale(dist)).add(offset);
            level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.01);
            if (i % 4 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.01);
            }
        }

        // Candidates come from a cube of half-width RANGE + 1 around the eyes, and the exact
        // distance and angle tests follow.
        AABB search = new AABB(origin, origin).inflate(RANGE + 1);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, search, Entity::isAlive)) {
            if (target == caster) continue;
            // Measuring to the closest point of the bounding box lets a large mob be hit when any
            // part of it is inside the cone. A target whose box contains the eyes gets distance 0
            // and is skipped by the MIN_DIST test.
            Vec3 body = closestPointOnAABB(target.getBoundingBox(), origin);
            Vec3 to = body.subtract(origin);
            double dist = to.length();
            if (dist < MIN_DIST || dist > RANGE) continue;
            // A direction is inside the cone when its cosine with the look vector is at least cos
            // 30°, about 0.866.
            if (look.dot(to.normalize()) < Math.cos(HALF_ANGLE_RAD)) continue;
            // Burning lasts 160 ticks (8 s) and Crippled lasts 200 ticks (10 s), both at amplifier
            // 0.
            target.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0, false, true, true));
            target.addEffect(new MobEffectInstance(ModEffects.CRIPPLED, CrippledEffect.DRAGON_BREATH_DURATION, 0, false, true, true));
        }

        // Every block in the cube of half-width RANGE around the eyes is tested by its centre,
        // using the same distance and angle rule.
        BlockPos min = BlockPos.containing(origin.x - RANGE, origin.y - RANGE, origin.z - RANGE);
        BlockPos max = BlockPos.containing(origin.x + RANGE, origin.y + RANGE, origin.z + RANGE);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            Vec3 cell = Vec3.atCenterOf(pos);
            Vec3 to = cell.subtract(origin);
            double dist = to.length();
            if (dist < MIN_DIST || dist > RANGE) continue;
            if (look.dot(to.normalize()) < Math.cos(HALF_ANGLE_RAD)) continue;
            igniteBlock(level, pos);
        }
    }

    private static Vec3 closestPointOnAABB(AABB box, Vec3 point) {
        double x = Math.max(box.minX, Math.min(point.x, box.maxX));
        double y = Math.max(box.minY, Math.min(point.y, box.maxY));
        double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
        return new Vec3(x, y, z);
    }

    /**
     * Checks run in order and the first match wins. TNT is primed, and an unlit campfire, candle
     * or candle cake is lit. Snow layers, snow blocks and powder snow are removed. Air gets fire
     * where fire can be placed, and a flammable block gets fire in the air above it. Any other
     * block is left unchanged.
     */
    private static void igniteBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);

        if (state.getBlock() instanceof TntBlock) {
            TntBlock.prime(level, pos);
            level.removeBlock(pos, false);
            return;
        }
        if (state.getBlock() instanceof CampfireBlock && state.hasProperty(CampfireBlock.LIT)
                && !Boolean.TRUE.equals(state.getValue(CampfireBlock.LIT))) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(CampfireBlock.LIT, true), 3);
            return;
        }
        if (state.hasProperty(BlockStateProperties.LIT)
                && (state.is(BlockTags.CANDLES) || state.is(BlockTags.CANDLE_CAKES))
                && !Boolean.TRUE.equals(state.getValue(BlockStateProperties.LIT))) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, true), 3);
            return;
        }
        if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)) {
            level.removeBlock(pos, false);
            return;
        }
        if (state.isAir()) {
            if (BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
                level.setBlock(pos, BaseFireBlock.getState(level, pos), 3);
            }
            return;
        }
        if (state.isFlammable(level, pos, Direction.UP)) {
            BlockPos above = pos.above();
            if (level.getBlockState(above).isAir()
                    && BaseFireBlock.canBePlacedAt(level, above, Direction.UP)) {
                level.setBlock(above, BaseFireBlock.getState(level, above), 3);
            }
        }
    }
}
