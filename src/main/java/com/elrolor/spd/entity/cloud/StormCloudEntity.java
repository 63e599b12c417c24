/*
 * Simulates a spreading storm-cloud gas as a map of block positions to integer strengths, owned by
 * one entity that does not collide or take damage. On the server, each tick counts down the
 * lifetime, and every EVOLVE_INTERVAL ticks the same tick runs three steps in order. First evolve
 * spreads the gas across one horizontal plane, caps the cell count, adds vertical layers and
 * recentres the entity. Then applyWorldEffects waters the covered blocks, and applyFieryDamage
 * hurts fiery entities. The gas map, origin and life are saved to and restored from the entity's
 * save data. Clients only draw particles around the entity position.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdProgression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Storm cloud gas. Spreads like the toxic gas cloud, waters and waterlogs the
 * blocks it covers, puts out fires and lit campfires, and hurts fiery entities
 * standing in it.
 */
public class StormCloudEntity extends Entity {
    public static final int SEED_AMOUNT = 1350;
    public static final int MAX_CELLS = 40;
    /** 2 minutes. */
    public static final int MAX_LIFE_TICKS = 2400;
    public static final int EVOLVE_INTERVAL = 20;
    public static final int GAS_COLOR = 0x4488CC;

    /**
     * Gas strength per block; every stored value is positive because evolve only keeps values
     * above zero and loading skips the rest. Right after evolve it holds the plane cells plus
     * their vertical layers.
     */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /**
     * Remaining ticks, counted down once per server tick. It also sets when the periodic steps
     * run, since they test life modulo an interval.
     */
    private int life = MAX_LIFE_TICKS;
    /**
     * The Y of this position picks the plane that evolve spreads over, and its full position
     * breaks ties when the cell cap is applied.
     */
    private BlockPos origin = BlockPos.ZERO;

    public StormCloudEntity(EntityType<? extends StormCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Must be called before the first evolve so the plane sits at the seed height. Seeding the
     * same origin twice adds the amounts, for example 1350 + 1350 = 2700.
     */
    public void seed(BlockPos origin, int amount) {
        this.origin = origin.immutable();
        gas.merge(this.origin, amount, Integer::sum);
    }

    /**
     * No synced fields, so a client knows only the entity position. Client particles are therefore
     * drawn around the centroid that evolve sets.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to a full lifetime and to 0 coordinates.
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            // Entries with a missing or non-positive strength are skipped, which keeps every
            // loaded value above zero.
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
        // Cells are written under indexed keys gx0, gy0, gz0, gv0 and so on, with GasCount as the
        // bound. readAdditionalSaveData reads exactly this layout back.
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
     * Always refuses damage, so nothing can destroy the cloud early; only running out of life or
     * gas ends it.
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
        // The check runs before the decrement, so the entity lasts MAX_LIFE_TICKS + 1 server
        // ticks. The first evolve runs when life reaches 2380, which is the 20th tick.
        if (life-- <= 0) {
            discard();
            return;
        }
        // World effects run after evolve, so they act on the freshly layered cells, and the
        // vertical layers get watered as well.
        if (life % EVOLVE_INTERVAL == 0) {
            evolve((ServerLevel) level);
            applyWorldEffects((ServerLevel) level);
        }
        // Damage runs on the same tick as evolve, after it, so it tests against the cells and
        // origin that evolve just updated.
        if (life % EVOLVE_INTERVAL == 0) applyFieryDamage((ServerLevel) level);
        if (life % 3 == 0) spawnServerParticles((ServerLevel) level);
        // Evolve can leave no cells, for example when every open cell averages to 1 or less. The
        // entity is then removed on that same tick.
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
        // If nothing is left at the origin height, the plane moves to the height of whichever cell
        // the HashMap yields first, and origin.Y follows it.
        if (plane.isEmpty()) {
            BlockPos any = gas.keySet().iterator().next();
            planeY = any.getY();
            origin = new BlockPos(origin.getX(), planeY, origin.getZ());
            for (var e : gas.entrySet()) if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
        }

        // Evaluation footprint = gas cells ∪ their non-blocking horizontal neighbors.
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        // Only plane cells are read here, so vertical layers from the previous step are not
        // carried over; expandVerticalLayers rebuilds them from the new plane.
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) work.putIfAbsent(n, 0);
            }
        }
        Map<BlockPos, Integer> next = new HashMap<>();
        for (BlockPos cell : work.keySet()) {
            // A cell that has become solid is dropped, together with its strength.
            if (isBlocking(level, cell)) continue;
            int sum = plane.getOrDefault(cell, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                if (isBlocking(level, n)) continue;
                sum += plane.getOrDefault(n, 0);
                count++;
            }
            // Integer division with every neighbour open: a lone seed of 1350 becomes (1350 +
            // 0·4)/5 − 1 = 269. Each of its four neighbours also gets (0 + 1350)/5 − 1 = 269,
            // giving 5 cells. Next to a wall the count drops to 4, so less gas is spread.
            int value = sum / count - 1;
            if (value > 0) next.put(cell.immutable(), value);
        }
        // Sorted by strength descending, then by Manhattan distance to the origin ascending.
        // Everything after the first MAX_CELLS entries is removed.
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
        // Layers are added after the cap, so the total can exceed MAX_CELLS by up to four cells
        // per plane cell.
        expandVerticalLayers(level);

        // X and Z are averaged over all cells including the layers, plus 0.5 to reach the block
        // centre; Y stays at the plane. The sums are longs so adding many coordinates cannot
        // overflow an int.
        if (!gas.isEmpty()) {
            long sx = 0, sz = 0;
            for (BlockPos p : gas.keySet()) { sx += p.getX(); sz += p.getZ(); }
            int n = gas.size();
            setPos(sx / (double) n + 0.5, planeY + 0.5, sz / (double) n + 0.5);
        }
    }

    /**
     * For every gas cell, and every solid block beside or under one: waterlogs it and the block
     * below, puts out fire and lit campfires, places shallow water on top of solid ground, and
     * puts water above the solid blocks. A block over the gas is left alone, so no water lands
     * on a roof outside it.
     */
    private void applyWorldEffects(ServerLevel level) {
        Set<BlockPos> cells = new HashSet<>(gas.keySet());
        for (BlockPos p : gas.keySet())
            for (Direction d : Direction.values()) if (d != Direction.UP && isBlocking(level, p.relative(d))) cells.add(p.relative(d));
        for (BlockPos p : cells) {
            // Waterlogging the block below as well reaches the surface the gas rests on.
            tryWaterlog(level, p);
            tryWaterlog(level, p.below());

            // Fire corrections
            BlockState st = level.getBlockState(p);
            // After removing fire the state is read again, so the checks below see the block that
            // is now there.
            if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                level.removeBlock(p, false);
                st = level.getBlockState(p);
            }
            // The HAS-PROPERTY check guards getValue, which would fail on a campfire-like block
            // without LIT.
            if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT)
                    && st.getValue(CampfireBlock.LIT)) {
                level.setBlock(p, st.setValue(CampfireBlock.LIT, false), Block.UPDATE_ALL);
                st = level.getBlockState(p);
            }

            // Shallow water on top of solid ground.
            BlockPos below = p.below();
            BlockState belowSt = level.getBlockState(below);
            boolean solidBelow = !belowSt.getCollisionShape(level, below).isEmpty();
            // Places a level-1 water block on replaceable, air or non-source water cells that sit on
            // anything with collision. The later test still uses st, the state from before this placement.
            if (solidBelow && (st.isAir() || st.canBeReplaced() || st.is(Blocks.WATER))
                    && !(st.is(Blocks.WATER) && st.getValue(LiquidBlock.LEVEL) == 0)) {
                level.setBlock(p, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), Block.UPDATE_ALL);
            }
            // A solid block beside or under the gas: put the water in the free space above it.
            if (!st.getCollisionShape(level, p).isEmpty()) {
                BlockPos up = p.above();
                BlockState upSt = level.getBlockState(up);
                if ((upSt.isAir() || upSt.canBeReplaced())
                        && !(upSt.is(Blocks.WATER) && upSt.getValue(LiquidBlock.LEVEL) == 0)) {
                    level.setBlock(up, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), Block.UPDATE_ALL);
                }
                tryWaterlog(level, p);
            }
        }
    }

    /**
     * Changes only blocks that have a WATERLOGGED property that is not already set, so repeated
     * calls add no extra block updates.
     */
    private static void tryWaterlog(ServerLevel level, BlockPos p) {
        BlockState st = level.getBlockState(p);
        if (st.hasProperty(BlockStateProperties.WATERLOGGED)
                && !Boolean.TRUE.equals(st.getValue(BlockStateProperties.WATERLOGGED))) {
            level.setBlock(p, st.setValue(BlockStateProperties.WATERLOGGED, true), Block.UPDATE_ALL);
        }
    }

    /**
     * Hurts fiery entities standing in the gas, once per evolve step, unless
     * they have the purification barrier.
     */
    private void applyFieryDamage(ServerLevel level) {
        if (gas.isEmpty()) return;
        int y = origin.getY();
        AABB box = boundingBoxOfGas(y);
        // The query box covers the gas X/Z extent, and in Y its layers from two blocks below the
        // plane to three above it.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
            // An entity counts as inside if the gas column at the plane, its feet block or the
            // block above its feet holds gas.
            if (!gas.containsKey(atPlane) && !gas.containsKey(feet) && !gas.containsKey(feet.above())) continue;
            if (e.hasEffect(ModEffects.PURIFICATION_BARRIER)) continue;
            if (!EntityClassHelper.isFiery(e)) continue;
            float dmg = SpdProgression.stormCloudFieryDamage(e);
            e.hurtServer(level, e.damageSources().magic(), dmg);
        }
    }

    /**
     * Callers must check that the gas map is non-empty. With no cells, the min and max stay at the
     * int extremes.
     */
    private AABB boundingBoxOfGas(int y) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : gas.keySet()) {
            minX = Math.min(minX, p.getX()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxZ = Math.max(maxZ, p.getZ());
        }
        // The +1 on the maxima covers the whole of the farthest block. For example, cells at x =
        // 3..5 give a box from x = 3 to x = 6.
        return new AABB(minX, y - 2, minZ, maxX + 1, y + 3, maxZ + 1);
    }

    /** Vertical layering pass: up to two cells above and below, weaker with distance. */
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
                // Strength weakens with distance: a plane value of 269 gives 134 at ±1 and 89 at
                // ±2. Values never drop below 1, so a cell of strength 1 or 2 still yields layers.
                int nv = Math.max(1, v / (1 + Math.abs(dy)));
                // Where layers from different cells would overlap, the larger value is kept rather
                // than the sum.
                withVert.merge(q.immutable(), nv, Math::max);
            }
        }
        gas.clear();
        gas.putAll(withVert);
    }

    /**
     * Anything with a non-empty collision shape counts as blocking. Water, air and fire do not, so
     * the gas spreads into them.
     */
    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private void spawnServerParticles(ServerLevel level) {
        int shown = 0;
        for (BlockPos p : gas.keySet()) {
            // At most 32 cells show particles per call, and each cell is skipped at random half
            // the time. This keeps the packet count bounded for large clouds.
            if (shown >= 32) break;
            if (level.getRandom().nextInt(2) == 0) continue;
            shown++;
            level.sendParticles(ParticleTypes.CLOUD,
                    p.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
                    p.getY() + 0.5 + level.getRandom().nextDouble() * 0.5,
                    p.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
                    1, 0.05, 0.05, 0.05, 0.01);
            if (level.getRandom().nextInt(3) == 0) {
                level.sendParticles(ParticleTypes.FALLING_WATER,
                        p.getX() + 0.5, p.getY() + 0.8, p.getZ() + 0.5, 1, 0.1, 0.0, 0.1, 0.0);
            }
        }
    }

    /**
     * Uses the client-side entity position, so these two puffs per tick appear around the cloud
     * centroid.
     */
    private void spawnClientParticles() {
        for (int i = 0; i < 2; i++) {
            level().addParticle(ParticleTypes.CLOUD,
                    getX() + (random.nextDouble() - 0.5) * 2.0,
                    getY() + random.nextDouble(),
                    getZ() + (random.nextDouble() - 0.5) * 2.0,
                    0, 0.02, 0);
        }
    }
}
