package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.init.ModEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Infernal Fire: a fiery gas that creeps outward from its seed cell.
 *  - every 20 ticks the gas diffuses one step (tile-average minus one),
 *    capped at {@link #MAX_CELLS} cells;
 *  - every 20 ticks it burns world blocks where it stands and the solid ones
 *    beside it: unlit campfires and candles catch, TNT detonates, snow melts,
 *    and flammable blocks and vegetation in the gas spread block fire onto
 *    adjacent air;
 *  - gives every standing being the burning effect and sets it on fire;
 *  - {@link BlizzardCloudEntity} clouds annihilate the gas on contact;
 *  - dies when the gas is gone or its lifetime runs out.
 */
public class InfernalCloudEntity extends Entity {
    public static final int SEED_AMOUNT = 1350;
    public static final int MAX_CELLS = 40;
    public static final int MAX_LIFE_TICKS = 2400;
    public static final int EVOLVE_INTERVAL = 20;

    private final Map<BlockPos, Integer> gas = new HashMap<>();
    private int life = MAX_LIFE_TICKS;
    /** Y of the anchor plane and the diffusion seed. */
    private BlockPos origin = BlockPos.ZERO;

    public InfernalCloudEntity(EntityType<? extends InfernalCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Adds gas at the given cell and makes it the anchor. */
    public void seed(BlockPos origin, int amount) {
        this.origin = origin.immutable();
        gas.merge(this.origin, amount, Integer::sum);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // flames don't care about being hit
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        life = input.getIntOr("Life", MAX_LIFE_TICKS);
        origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            if (v > 0) {
                gas.put(new BlockPos(input.getIntOr("gx" + i, 0), input.getIntOr("gy" + i, 0),
                        input.getIntOr("gz" + i, 0)), v);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Life", life);
        output.putInt("ox", origin.getX());
        output.putInt("oy", origin.getY());
        output.putInt("oz", origin.getZ());
        output.putInt("GasCount", gas.size());
        int i = 0;
        for (var e : gas.entrySet()) {
            output.putInt("gx" + i, e.getKey().getX());
            output.putInt("gy" + i, e.getKey().getY());
            output.putInt("gz" + i, e.getKey().getZ());
            output.putInt("gv" + i, e.getValue());
            i++;
        }
    }

    @Override
    public void tick() {
        super.tick();
        Level level = level();
        if (level.isClientSide()) {
            spawnClient();
            return;
        }

        if (life-- <= 0) { this.discard(); return; }

        cancelAgainstBlizzard((ServerLevel) level);
        if (life % EVOLVE_INTERVAL == 0) {
            evolve((ServerLevel) level);
            burnWorld((ServerLevel) level);
        }
        if (life % EVOLVE_INTERVAL == 0) applyBurning((ServerLevel) level);
        if (life % 3 == 0) spawnServer((ServerLevel) level);
        if (gas.isEmpty()) { this.discard(); return; }
    }

    /** Blizzard clouds annihilate the gas on contact. */
    private void cancelAgainstBlizzard(ServerLevel level) {
        for (BlizzardCloudEntity b : level.getEntitiesOfClass(BlizzardCloudEntity.class,
                getBoundingBox().inflate(16))) {
            gas.keySet().removeIf(b::covers);
        }
    }

    /** One equalization step across the anchor plane (plus the adjacent
     *  empty cells gas may flow into), decaying by 1 per step. */
    private void evolve(ServerLevel level) {
        if (gas.isEmpty()) return;
        int planeY = origin.getY();
        Map<BlockPos, Integer> plane = filterPlane(planeY);
        if (plane.isEmpty()) {
            // origin plane died out; follow whatever's left
            planeY = gas.keySet().iterator().next().getY();
            origin = new BlockPos(origin.getX(), planeY, origin.getZ());
            plane = filterPlane(planeY);
        }
        // Candidate cells: existing + their passable neighbours; a solid
        // cell (block with a collision shape) blocks the flow.
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) work.putIfAbsent(n, 0);
            }
        }
        Map<BlockPos, Integer> next = new HashMap<>();
        for (var e : work.keySet()) {
            if (isBlocking(level, e)) continue;
            int sum = plane.getOrDefault(e, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = e.relative(d);
                if (!isBlocking(level, n)) {
                    sum += plane.getOrDefault(n, 0);
                    count++;
                }
            }
            int v = sum / count - 1;
            if (v > 0) next.put(e.immutable(), v);
        }
        trim(next);
        gas.clear();
        gas.putAll(next);
        recenter(planeY);
    }

    /** Burns the world blocks in the gas cells and the solid ones beside them: lights campfires
     *  and candles, detonates TNT, melts snow; fire spreads from flammable gas cells only. */
    private void burnWorld(ServerLevel level) {
        Set<BlockPos> cells = new HashSet<>(gas.keySet());
        for (BlockPos p : gas.keySet()) for (Direction d : Direction.values()) if (isBlocking(level, p.relative(d))) cells.add(p.relative(d));
        for (BlockPos p : cells) {
            var st = level.getBlockState(p);
            if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) continue;
            // Catch what's in or beside the gas.
            if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT)
                    && !st.getValue(CampfireBlock.LIT)) {
                level.setBlock(p, st.setValue(CampfireBlock.LIT, true), 3);
            }
            if (st.getBlock() instanceof CandleBlock && st.hasProperty(CandleBlock.LIT)
                    && !st.getValue(CandleBlock.LIT)) {
                level.setBlock(p, st.setValue(CandleBlock.LIT, true), 3);
            }
            if (st.getBlock() instanceof TntBlock) {
                level.removeBlock(p, false);
                level.explode(null, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                        4.0F, Level.ExplosionInteraction.TNT);
            }
            if (st.is(Blocks.SNOW) || st.is(Blocks.SNOW_BLOCK) || st.is(Blocks.POWDER_SNOW)) {
                level.removeBlock(p, false);
            }
            if (!gas.containsKey(p)) continue;
            // Flammable blocks and vegetation spread fire to adjacent air.
            if (st.ignitedByLava() || st.is(Blocks.OAK_LEAVES) || st.is(Blocks.GRASS_BLOCK)
                    || st.is(Blocks.SHORT_GRASS) || st.is(Blocks.TALL_GRASS)
                    || st.is(Blocks.VINE)) {
                for (Direction d : Direction.values()) {
                    BlockPos n = p.relative(d);
                    if (level.getBlockState(n).isAir()
                            && BaseFireBlock.canBePlacedAt(level, n, Direction.UP)) {
                        level.setBlock(n, BaseFireBlock.getState(level, n), 3);
                    }
                }
            }
            // Gas scorching its own cell on a flammable or solid surface.
            if (level.getBlockState(p).isAir()
                    && BaseFireBlock.canBePlacedAt(level, p, Direction.UP)) {
                var below = level.getBlockState(p.below());
                if (below.ignitedByLava() || !below.getCollisionShape(level, p.below()).isEmpty()) {
                    level.setBlock(p, BaseFireBlock.getState(level, p), 3);
                }
            }
        }
    }

    /** Applies burning and sets on fire every living being covered by the gas. */
    private void applyBurning(ServerLevel level) {
        if (gas.isEmpty()) return;
        int y = origin.getY();
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box(y), Entity::isAlive)) {
            if (!coversEntity(le, y)) continue;
            le.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0, false, true, true));
            le.setRemainingFireTicks(Math.max(le.getRemainingFireTicks(), 40));
        }
    }

    private boolean coversEntity(LivingEntity le, int y) {
        BlockPos feet = le.blockPosition();
        for (BlockPos p : new BlockPos[]{new BlockPos(feet.getX(), y, feet.getZ()),
                feet, feet.above()}) {
            if (gas.containsKey(p)) return true;
        }
        return false;
    }

    private Map<BlockPos, Integer> filterPlane(int y) {
        Map<BlockPos, Integer> m = new HashMap<>();
        for (var e : gas.entrySet()) if (e.getKey().getY() == y) m.put(e.getKey(), e.getValue());
        return m;
    }

    /** Keeps the strongest cells (nearest to the origin on ties). */
    private void trim(Map<BlockPos, Integer> next) {
        if (next.size() <= MAX_CELLS) return;
        BlockPos o = origin;
        next.entrySet().stream()
                .sorted((a, b) -> {
                    int c = Integer.compare(b.getValue(), a.getValue());
                    return c != 0 ? c : Integer.compare(
                            a.getKey().distManhattan(o), b.getKey().distManhattan(o));
                })
                .skip(MAX_CELLS)
                .map(Map.Entry::getKey)
                .toList()
                .forEach(next::remove);
    }

    private void recenter(int planeY) {
        if (gas.isEmpty()) return;
        long sx = 0, sz = 0;
        for (BlockPos p : gas.keySet()) { sx += p.getX(); sz += p.getZ(); }
        int n = gas.size();
        setPos(sx / (double) n + 0.5, planeY + 0.5, sz / (double) n + 0.5);
    }

    /** Horizontal AABB around the plane for broad-phase collision. */
    private AABB box(int y) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : gas.keySet()) {
            minX = Math.min(minX, p.getX());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, y, minZ, maxX + 1, y + 2, maxZ + 1);
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private void spawnServer(ServerLevel level) {
        int n = 0;
        for (BlockPos p : gas.keySet()) {
            if (n++ > 30) break; // keep the particle budget sane on big clouds
            if (level.getRandom().nextInt(2) != 0) {
                level.sendParticles(ParticleTypes.FLAME,
                        p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                        1, 0.15, 0.15, 0.15, 0.01);
                level.sendParticles(ParticleTypes.SMOKE,
                        p.getX() + 0.5, p.getY() + 0.6, p.getZ() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.01);
            }
        }
    }

    private void spawnClient() {
        for (int i = 0; i < 2; i++) {
            level().addParticle(ParticleTypes.FLAME,
                    getX() + (random.nextDouble() - 0.5) * 2, getY() + random.nextDouble(),
                    getZ() + (random.nextDouble() - 0.5) * 2, 0, 0.02, 0);
        }
    }

    /** Whether the gas occupies the given cell. */
    public boolean covers(BlockPos p) {
        return gas.containsKey(p);
    }
}
