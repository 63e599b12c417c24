/*
 * Simulates a spreading toxic gas as a map of block positions to integer strengths, held by an
 * entity that does not collide or take damage. The server ticks down the lifetime, and every
 * EVOLVE_INTERVAL ticks evolve spreads and caps the gas on one plane, layers it vertically and
 * recentres the entity. On that same tick, applyDamage hurts entities standing in the gas that
 * canHarm allows. The state is saved and restored through indexed keys, and clients only draw dust
 * particles around the entity position.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdProgression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Toxic gas cloud. The gas spreads over a horizontal plane, is layered up to
 * two blocks above and below, and damages living entities standing in it.
 */
public class ToxicGasCloudEntity extends Entity {
    public static final int SEED_AMOUNT = 1250;
    public static final int MAX_CELLS = 48;
    /** 2 minutes. */
    public static final int MAX_LIFE_TICKS = 2400;
    public static final int EVOLVE_INTERVAL = 20;
    public static final int GAS_COLOR = 0x55AA22;

    /**
     * Positive strength per block: the plane cells plus, after each evolve, their vertical layers.
     */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /**
     * Remaining ticks. Periodic work is scheduled by testing this value modulo an interval.
     */
    private int life = MAX_LIFE_TICKS;
    /**
     * Its Y fixes the plane that evolve spreads over. Its full position ranks cells of equal
     * strength when the cap is applied.
     */
    private BlockPos origin = BlockPos.ZERO;

    public ToxicGasCloudEntity(EntityType<? extends ToxicGasCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Calling this again at the same position adds the amounts together. Call it before the first
     * evolve so the plane starts at the seed height.
     */
    public void seed(BlockPos origin, int amount) {
        this.origin = origin.immutable();
        gas.merge(this.origin, amount, Integer::sum);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Loading mirrors addAdditionalSaveData's indexed layout. Entries whose strength is missing or
     * not positive are skipped.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            if (v > 0) {
                gas.put(new BlockPos(input.getIntOr("gx" + i, 0), input.getIntOr("gy" + i, 0), input.getIntOr("gz" + i, 0)), v);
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
            BlockPos p = e.getKey();
            output.putInt("gx" + i, p.getX());
            output.putInt("gy" + i, p.getY());
            output.putInt("gz" + i, p.getZ());
            output.putInt("gv" + i, e.getValue());
            i++;
        }
    }

    /**
     * Always refuses damage, so the cloud ends only through its lifetime or by running out of gas.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        Level level = level();
        if (level.isClientSide()) {
            spawnClientParticles();
            return;
        }
        // The check runs before the decrement, so the cloud lives MAX_LIFE_TICKS + 1 ticks and
        // first evolves when life is 2380.
        if (life-- <= 0) {
            discard();
            return;
        }
        if (life % EVOLVE_INTERVAL == 0) {
            evolve((ServerLevel) level);
        }
        // Damage runs after evolve on the same tick, so it uses the cells and origin just
        // computed.
        if (life % EVOLVE_INTERVAL == 0) applyDamage((ServerLevel) level);
        if (life % 4 == 0) spawnServerParticles((ServerLevel) level);
        if (gas.isEmpty()) discard();
    }

    /**
     * Plane-local evolution. Each cell of the origin plane takes the average of
     * itself and its open horizontal neighbours, minus one; only the strongest
     * cells (nearest to the origin on ties) are kept up to the cap. The gas is
     * then layered vertically and the entity moved to the centre of the cloud.
     */
    private void evolve(ServerLevel level) {
        if (gas.isEmpty()) return;
        int planeY = origin.getY();
        Map<BlockPos, Integer> plane = new HashMap<>();
        for (var e : gas.entrySet()) if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
        // If no cell remains at the origin height, the first cell in HashMap order decides the new
        // plane.
        if (plane.isEmpty()) {
            BlockPos any = gas.keySet().iterator().next();
            planeY = any.getY();
            origin = new BlockPos(origin.getX(), planeY, origin.getZ());
            for (var e : gas.entrySet()) if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
        }

        // The footprint is the current plane cells plus their open horizontal neighbours, which
        // start at zero. The gas therefore grows by at most one block outward per step.
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) work.putIfAbsent(n, 0);
            }
        }
        Map<BlockPos, Integer> next = new HashMap<>();
        for (BlockPos cell : work.keySet()) {
            if (isBlocking(level, cell)) continue;
            int sum = plane.getOrDefault(cell, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                if (isBlocking(level, n)) continue;
                sum += plane.getOrDefault(n, 0);
                count++;
            }
            // With a seed of 1250 and open space: centre (1250)/5 − 1 = 249, and each neighbour
            // 1250/5 − 1 = 249. A neighbour blocked on one side divides by 4 instead of 5. Results
            // of 0 or below are dropped.
            int value = sum / count - 1;
            if (value > 0) next.put(cell.immutable(), value);
        }
        // Cells are ranked by strength, with ties broken by Manhattan distance to the origin; only
        // the first MAX_CELLS stay.
        if (next.size() > MAX_CELLS) {
            BlockPos originRef = origin;
            // Keep the strongest cells; on equal strength, the ones nearest the origin.
            List<BlockPos> dropped = next.entrySet().stream()
                    .sorted((a, b) -> {
                        int byValue = Integer.compare(b.getValue(), a.getValue());
                        if (byValue != 0) return byValue;
                        return Integer.compare(a.getKey().distManhattan(originRef), b.getKey().distManhattan(originRef));
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList();
            dropped.forEach(next::remove);
        }
        gas.clear();
        gas.putAll(next);
        // Layers are rebuilt from the new plane each step, because the plane filter above discards
        // the previous layers.
        expandVerticalLayers(level);

        // Centroid of all cells, including the layers, on X/Z; Y is kept at the plane.
        if (!gas.isEmpty()) {
            long sx = 0, sz = 0;
            for (BlockPos p : gas.keySet()) { sx += p.getX(); sz += p.getZ(); }
            int n = gas.size();
            setPos(sx / (double) n + 0.5, planeY + 0.5, sz / (double) n + 0.5);
        }
    }

    /** Vertical layering pass — identical rule to the storm cloud's. */
    private void expandVerticalLayers(ServerLevel level) {
        if (gas.isEmpty()) return;
        Map<BlockPos, Integer> withVert = new HashMap<>(gas);
        for (var e : List.copyOf(gas.entrySet())) {
            BlockPos p = e.getKey();
            int v = e.getValue();
            for (int dy = -2; dy <= 2; dy++) {
                if (dy == 0) continue;
                BlockPos q = p.offset(0, dy, 0);
                if (isBlocking(level, q)) continue;
                // From a plane value of 249: 124 at ±1 and 83 at ±2. Values have a floor of 1.
                int nv = Math.max(1, v / (1 + Math.abs(dy)));
                withVert.merge(q.immutable(), nv, Math::max);
            }
        }
        gas.clear();
        gas.putAll(withVert);
    }

    /**
     * Blocks with any collision shape stop the spread; air and fluids do not.
     */
    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Toxic damage to harmable entities standing in the gas, once per evolve step. */
    private void applyDamage(ServerLevel level) {
        if (gas.isEmpty()) return;
        int y = origin.getY();
        // The box spans the gas X/Z extent and reaches from two blocks below the plane to three blocks above it.
        AABB box = boundingBoxOfGas(y);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
            // An entity is inside if gas is in its column at the plane, at its feet or just above
            // them.
            if (!gas.containsKey(atPlane) && !gas.containsKey(feet) && !gas.containsKey(feet.above())) continue;
            if (!canHarm(e)) continue;
            float dmg = SpdProgression.toxicGasDamage(e);
            // Uses the toxic damage source from PoisonedEffect, with the amount taken from
            // SpdProgression for this entity.
            e.hurtServer(level, PoisonedEffect.toxicSource(level), dmg);
        }
    }

    /**
     * Whether the gas can hurt this entity: not mirror images, entities with
     * purification barrier or toxicity imbuement, class-immune entities, or undead.
     */
    public static boolean canHarm(LivingEntity e) {
        // Checked in order, and the first match exempts the entity. Only when none apply does the
        // undead test decide.
        if (e instanceof MirrorImageEntity) return false;
        if (e.hasEffect(ModEffects.PURIFICATION_BARRIER)) return false;
        if (e.hasEffect(ModEffects.IMBUED_WITH_TOXICITY)) return false;
        if (EntityClassHelper.immuneToToxicGas(e)) return false;
        return !e.isInvertedHealAndHarm(); // undead
    }

    /**
     * Callers guarantee at least one cell. The +1 on the maxima includes the farthest block whole.
     */
    private AABB boundingBoxOfGas(int y) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : gas.keySet()) {
            minX = Math.min(minX, p.getX()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, y - 2, minZ, maxX + 1, y + 3, maxZ + 1);
    }

    private void spawnServerParticles(ServerLevel level) {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.2f);
        int shown = 0;
        for (BlockPos p : gas.keySet()) {
            // Up to 40 cells per call, each skipped one time in three, so large clouds stay
            // bounded in particle count.
            if (shown >= 40) break;
            if (level.getRandom().nextInt(3) == 0) continue;
            shown++;
            level.sendParticles(dust,
                    p.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
                    p.getY() + 0.4 + level.getRandom().nextDouble() * 0.5,
                    p.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
                    1, 0.02, 0.02, 0.02, 0);
        }
    }

    /**
     * Uses only the entity position, which is the only state a client has, since no data is
     * synced.
     */
    private void spawnClientParticles() {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.0f);
        for (int i = 0; i < 2; i++) {
            level().addParticle(dust,
                    getX() + (random.nextDouble() - 0.5) * 2.0,
                    getY() + random.nextDouble() * 0.8,
                    getZ() + (random.nextDouble() - 0.5) * 2.0,
                    0, 0.01, 0);
        }
    }
}
