package com.elrolor.spd.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A corrosive gas cloud that diffuses on a horizontal plane. Each 20-tick
 * evolve averages every cell's value with its open same-Y neighbours, minus 1,
 * so the gas spreads outward while the total amount steadily shrinks. A cell
 * that averages to 0 or less vanishes.
 *
 * Anything standing in the gas has a per-entity exposure timer: 2 HP the first
 * second, +1 HP each second after, and the timer is cleared the moment it
 * leaves the gas.
 */
public class CorrosiveGasCloudEntity extends Entity {

    /** Damage type dealt by the gas. */
    public static final ResourceKey<DamageType> CORROSIVE_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("spd", "corrosive"));

    /** Total gas supply a single seed lays down. */
    public static final int SEED_AMOUNT = 281;
    /** Population cap on the number of gas cells. */
    public static final int MAX_CELLS = 16;
    public static final int MAX_LIFE_TICKS = 1800;
    public static final int EVOLVE_INTERVAL = 20;

    /** The gas particle's colour. */
    public static final int GAS_COLOR = 0xCC6622;

    /** Gas amount per cell. */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /** Per-entity seconds of continuous exposure. Cleared when they leave the gas. */
    private final Map<UUID, Integer> exposureSeconds = new HashMap<>();
    private int life = MAX_LIFE_TICKS;
    private BlockPos origin = BlockPos.ZERO;

    public CorrosiveGasCloudEntity(EntityType<? extends CorrosiveGasCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Adds {@code amount} of gas at the origin block. */
    public void seed(BlockPos origin, int amount) {
        this.origin = origin.immutable();
        gas.merge(this.origin, amount, Integer::sum);
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            if (v > 0) gas.put(new BlockPos(input.getIntOr("gx" + i, 0),
                    input.getIntOr("gy" + i, 0), input.getIntOr("gz" + i, 0)), v);
        }
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        output.putInt("Life", life);
        output.putInt("ox", origin.getX());
        output.putInt("oy", origin.getY());
        output.putInt("oz", origin.getZ());
        output.putInt("GasCount", gas.size());
        int i = 0;
        for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
            BlockPos p = e.getKey();
            output.putInt("gx" + i, p.getX());
            output.putInt("gy" + i, p.getY());
            output.putInt("gz" + i, p.getZ());
            output.putInt("gv" + i, e.getValue());
            i++;
        }
    }

    @Override
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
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

        if (life-- <= 0) {
            this.discard();
            return;
        }

        if (life % EVOLVE_INTERVAL == 0) evolve((ServerLevel) level);
        if (life % EVOLVE_INTERVAL == 0) applyDamage((ServerLevel) level);
        if (life % 4 == 0) spawnServerParticles((ServerLevel) level);

        if (gas.isEmpty()) this.discard();
    }

    /** Average-minus-1 diffusion on the cloud's Y plane, horizontal-only.
     * As the total shrinks, the gas thins out at its edges until it vanishes. */
    private void evolve(ServerLevel level) {
        if (gas.isEmpty()) return;
        int planeY = origin.getY();
        Map<BlockPos, Integer> plane = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
            if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
        }
        if (plane.isEmpty()) {
            BlockPos any = gas.keySet().iterator().next();
            planeY = any.getY();
            origin = new BlockPos(origin.getX(), planeY, origin.getZ());
            for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
                if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
            }
        }
        // Expand work set to neighbors of existing cells so we spread outward.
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
                if (!isBlocking(level, n)) { sum += plane.getOrDefault(n, 0); count++; }
            }
            int value = sum / count - 1;
            if (value > 0) next.put(cell.immutable(), value);
        }
        // Cap: only keep the highest-value cells. Tie-break by proximity
        // to the origin so the cap doesn't randomly shear the edges.
        if (next.size() > MAX_CELLS) {
            BlockPos originRef = origin;
            next.entrySet().stream()
                    .sorted((left, right) -> {
                        int byValue = Integer.compare(right.getValue(), left.getValue());
                        if (byValue != 0) {
                            return byValue;
                        }
                        return Integer.compare(left.getKey().distManhattan(originRef), right.getKey().distManhattan(originRef));
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList()
                    .forEach(next::remove);
        }
        gas.clear();
        gas.putAll(next);
        if (!gas.isEmpty()) {
            long sx = 0, sz = 0;
            for (BlockPos p : gas.keySet()) { sx += p.getX(); sz += p.getZ(); }
            int n = gas.size();
            setPos((double) sx / n + 0.5, planeY + 0.5, (double) sz / n + 0.5);
        }
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Apply damage to every living entity currently standing in the gas,
     * increasing with its seconds of continuous exposure, then clear the
     * exposure timer for every entity that isn't inside anymore.
     */
    private void applyDamage(ServerLevel level) {
        if (gas.isEmpty()) return;
        int y = origin.getY();
        Set<UUID> stillInside = new HashSet<>();
        DamageSource src = new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(CORROSIVE_DAMAGE));
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, boundingBoxOfGas(y), Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            // An entity is considered "in the gas" if its feet block, the block
            // above, or the plane block below/above its feet at the cloud's Y
            // is a tracked cell.
            BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
            if (!gas.containsKey(atPlane) && !gas.containsKey(feet) && !gas.containsKey(feet.above())) continue;
            UUID id = e.getUUID();
            stillInside.add(id);
            int seconds = exposureSeconds.getOrDefault(id, 0) + 1;
            exposureSeconds.put(id, seconds);
            // First second: 2 HP. Each subsequent second: +1 HP.
            float dmg = 2.0F + (seconds - 1);
            e.hurtServer(level, src, dmg);
        }
        // Anyone who stepped out is dropped from the tracker so their counter
        // restarts from 0 on their next entry.
        Iterator<UUID> it = exposureSeconds.keySet().iterator();
        while (it.hasNext()) {
            if (!stillInside.contains(it.next())) it.remove();
        }
    }

    private AABB boundingBoxOfGas(int y) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : gas.keySet()) {
            minX = Math.min(minX, p.getX()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, y, minZ, maxX + 1, y + 2, maxZ + 1);
    }

    /** A light scatter of dust particles over the gas cells. */
    private void spawnServerParticles(ServerLevel level) {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.2f);
        int shown = 0;
        for (BlockPos p : gas.keySet()) {
            if (shown >= 24) break;
            if (level.getRandom().nextInt(2) != 0) continue;
            shown++;
            level.sendParticles(dust,
                    p.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.6,
                    p.getY() + 0.4 + level.getRandom().nextDouble() * 0.5,
                    p.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.6,
                    1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private void spawnClientParticles() {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.0f);
        for (int i = 0; i < 2; i++) {
            level().addParticle(dust,
                    getX() + (random.nextDouble() - 0.5),
                    getY() + random.nextDouble() * 0.8,
                    getZ() + (random.nextDouble() - 0.5), 0.0, 0.01, 0.0);
        }
    }
}
