/*
 * Simulates a spreading paralytic gas as a map from block positions to integer concentrations on
 * one horizontal plane. seed must put gas in before the first server tick, or the cloud removes
 * itself at once. Each server tick counts life down and paralyzes living entities whose column,
 * feet or head block holds gas; every 20 ticks evolve averages each cell with its open neighbours,
 * subtracts one, keeps the 48 strongest and re-centres the entity. The cloud is discarded when
 * life runs out or no gas is left, clients only draw particles around the entity, and life, origin
 * and all cells go through save data.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.init.ModEffects;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class ParalyticGasCloudEntity extends Entity {
    public static final int SEED_AMOUNT = 1250;
    public static final int MAX_CELLS = 48;
    public static final int MAX_LIFE_TICKS = 2400;
    public static final int EVOLVE_INTERVAL = 20;
    public static final int GAS_COLOR = 0xFFDB65;

    /**
     * Concentration per block; only positive values are kept, and every evolve step leaves all
     * keys on one Y level.
     */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    private int life = MAX_LIFE_TICKS;
    private BlockPos origin = BlockPos.ZERO;

    public ParalyticGasCloudEntity(EntityType<? extends ParalyticGasCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Repeated calls add the amount to the gas already at that block instead of replacing it.
     */
    public void seed(BlockPos center, int amount) {
        this.origin = center.immutable();
        this.gas.merge(this.origin, amount, Integer::sum);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        this.gas.clear();
        // Cells come back from numbered gx, gy, gz and gv keys; a missing or non-positive gv drops
        // that cell.
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            if (v > 0) {
                this.gas.put(new BlockPos(input.getIntOr("gx" + i, 0), input.getIntOr("gy" + i, 0), input.getIntOr("gz" + i, 0)), v);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Life", this.life);
        output.putInt("ox", this.origin.getX());
        output.putInt("oy", this.origin.getY());
        output.putInt("oz", this.origin.getZ());
        output.putInt("GasCount", this.gas.size());
        int i = 0;
        for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
            BlockPos p = e.getKey();
            output.putInt("gx" + i, p.getX());
            output.putInt("gy" + i, p.getY());
            output.putInt("gz" + i, p.getZ());
            output.putInt("gv" + i, e.getValue());
            i++;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        Level level = this.level();
        if (level.isClientSide()) {
            spawnClientParticles();
            return;
        }
        // The old value is tested: 2400 ticks run, and the cloud is discarded on the 2401st.
        if (this.life-- <= 0) {
            discard();
            return;
        }
        // Spreading runs every 20 ticks, while paralysis is checked on every tick.
        if (this.life % EVOLVE_INTERVAL == 0) {
            evolve((ServerLevel) level);
        }
        applyToEntities((ServerLevel) level);
        if (this.life % 4 == 0) {
            spawnServerParticles((ServerLevel) level);
        }
        if (this.gas.isEmpty()) {
            discard();
        }
    }

    private void evolve(ServerLevel level) {
        if (this.gas.isEmpty()) {
            return;
        }

        int planeY = this.origin.getY();
        Map<BlockPos, Integer> plane = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
            if (e.getKey().getY() == planeY) {
                plane.put(e.getKey(), e.getValue());
            }
        }
        // When no cell lies at the origin's Y, the first cell in HashMap order sets the plane, and
        // the origin's Y follows it.
        if (plane.isEmpty()) {
            planeY = this.gas.keySet().iterator().next().getY();
            this.origin = new BlockPos(this.origin.getX(), planeY, this.origin.getZ());
            for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
                if (e.getKey().getY() == planeY) {
                    plane.put(e.getKey(), e.getValue());
                }
            }
        }

        // Each plane cell's open horizontal neighbours join at 0, so the cloud can grow one block
        // per step in each open direction.
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) {
                    work.putIfAbsent(n, 0);
                }
            }
        }

        // Each open cell becomes the average of itself and its open horizontal neighbours, minus one.
        Map<BlockPos, Integer> next = new HashMap<>();
        for (BlockPos cell : work.keySet()) {
            // A cell inside a now-solid block is dropped, and its gas is not counted by any
            // neighbour either.
            if (isBlocking(level, cell)) {
                continue;
            }
            int sum = plane.getOrDefault(cell, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                if (!isBlocking(level, n)) {
                    sum += plane.getOrDefault(n, 0);
                    count++;
                }
            }
            // Integer division: a seed of 1250 with four open neighbours gives 1250 / 5 - 1 = 249
            // for the centre and for each of the four neighbours that has four open sides.
            int value = sum / count - 1;
            if (value > 0) {
                next.put(cell.immutable(), value);
            }
        }

        // Keep only the strongest cells, preferring those nearer the origin on ties.
        if (next.size() > MAX_CELLS) {
            BlockPos originRef = this.origin;
            // Keys past the first 48 are collected into a list before removal, so next is not
            // modified during its own stream.
            next.entrySet().stream()
                    .sorted((a, b) -> {
                        int c = Integer.compare(b.getValue(), a.getValue());
                        if (c != 0) {
                            return c;
                        }
                        int da = a.getKey().distManhattan(originRef);
                        int db = b.getKey().distManhattan(originRef);
                        return Integer.compare(da, db);
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList()
                    .forEach(next::remove);
        }

        // Only plane cells and their horizontal neighbours reach next, so the map now holds a
        // single Y level.
        this.gas.clear();
        this.gas.putAll(next);

        if (!this.gas.isEmpty()) {
            long sx = 0, sz = 0;
            for (BlockPos p : this.gas.keySet()) {
                sx += p.getX();
                sz += p.getZ();
            }
            int n = this.gas.size();
            // Client particles are drawn around the entity's position, so moving it to the cells'
            // average keeps them over the gas.
            setPos(sx / (double) n + 0.5, planeY + 0.5, sz / (double) n + 0.5);
        }
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        // A block stops gas only if its collision shape at that position is non-empty.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private void applyToEntities(ServerLevel level) {
        if (this.gas.isEmpty()) {
            return;
        }
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        int y = this.origin.getY();
        for (BlockPos p : this.gas.keySet()) {
            minX = Math.min(minX, p.getX());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxZ = Math.max(maxZ, p.getZ());
            // y ends as the Y of the last cell visited, replacing the origin's Y; after any evolve
            // step all cells share one Y, so this is the plane.
            y = p.getY();
        }
        // The box covers every cell's x and z and two blocks up from the plane, a coarse filter
        // before the per-cell check.
        AABB box = new AABB(minX, y, minZ, maxX + 1, y + 2, maxZ + 1);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
            if (this.gas.containsKey(atPlane) || this.gas.containsKey(feet) || this.gas.containsKey(feet.above())) {
                // Applied again on every tick the entity stays in gas, so the 200-tick paralysis
                // keeps being renewed.
                e.addEffect(new MobEffectInstance(ModEffects.PARALYZED, 200, 0, false, true, true));
            }
        }
    }

    private void spawnServerParticles(ServerLevel level) {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.2f);
        int shown = 0;
        for (BlockPos p : this.gas.keySet()) {
            // Sent every fourth tick; each cell has a one-in-three chance to be skipped, and at
            // most 40 particles go out per call.
            if (shown >= 40) {
                break;
            }
            if (level.getRandom().nextInt(3) == 0) {
                continue;
            }
            shown++;
            level.sendParticles(dust,
                    p.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
                    p.getY() + 0.4 + level.getRandom().nextDouble() * 0.5,
                    p.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
                    1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private void spawnClientParticles() {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.0f);
        // Two particles a tick, within one block of the entity horizontally and up to 0.8 above
        // it.
        for (int i = 0; i < 2; i++) {
            this.level().addParticle(dust,
                    getX() + (this.random.nextDouble() - 0.5) * 2.0,
                    getY() + this.random.nextDouble() * 0.8,
                    getZ() + (this.random.nextDouble() - 0.5) * 2.0,
                    0, 0.01, 0);
        }
    }
}
