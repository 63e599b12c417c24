/*
 * Runs a block-based frost cloud whose gas map ties each cell to an amount and whose life counter
 * sets the timing. Once seed has placed gas, each server tick counts life down and drops cells
 * that nearby Infernal clouds cover. Every 20th tick it diffuses the origin's plane, snuffs fire,
 * and extends Chilled on entities in the cells. The entity is discarded when life runs out or the
 * map is empty, so an unseeded cloud ends on its first server tick. Client ticks only draw flakes
 * around the entity's position.
 */
package com.elrolor.spd.entity;

import com.elrolor.spd.config.ChillImmuneEntitiesConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Server/client entity for the frost gas cloud. Spreads by diffusion on a
 * horizontal plane every 20 ticks over a 2400-tick lifespan, adds Chilled to
 * anything standing in the gas, and on its 20-tick step freezes the world:
 * removes fire/soul fire blocks and puts lit campfires out. An overlapping
 * InfernalCloudEntity dispels the frost gas it covers.
 */
public class BlizzardCloudEntity extends Entity {

    /** Total gas supply a single seed lays down. */
    public static final int SEED_AMOUNT = 1350;

    /** Population cap on the number of gas cells. */
    public static final int MAX_CELLS = 40;
    /**
     * Life runs down from this value, and evolve runs when life is divisible by 20, so a cloud
     * gets at most 120 evolve steps.
     */
    public static final int MAX_LIFE_TICKS = 2400;
    /** Evolve cadence — once per second. */
    public static final int EVOLVE_INTERVAL = 20;
    /** Chilled duration added each second to anything in the gas, on top of any
     * remaining duration. */
    public static final int CHILL_ADD_TICKS = 40;

    /**
     * Evolve and loading keep only positive amounts. Keys may sit on several Y levels, but only
     * the origin's plane diffuses.
     */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /**
     * Decremented once per server tick. The cadence checks use modulo on this saved value, so a
     * reload keeps the same phase.
     */
    private int life = MAX_LIFE_TICKS;
    /**
     * Its Y picks the diffusion plane and its X/Z break ties when the cell cap is applied. It
     * stays ZERO until seed or load sets it.
     */
    private BlockPos origin = BlockPos.ZERO;

    public BlizzardCloudEntity(EntityType<? extends BlizzardCloudEntity> type, Level level) {
        super(type, level);
        // Collision never moves the entity; evolve places it directly with setPos.
        this.noPhysics = true;
    }

    /**
     * Merging adds to any amount already there, so two seeds at one block with SEED_AMOUNT give
     * 2700. The origin becomes the latest seed position.
     */
    public void seed(BlockPos origin, int amount) {
        this.origin = origin.immutable();
        gas.merge(this.origin, amount, Integer::sum);
    }

    /**
     * An exact cell lookup at any Y, not only the diffusion plane.
     */
    public boolean covers(BlockPos p) {
        return gas.containsKey(p);
    }

    /**
     * No synched data is defined, so client copies never hold gas cells.
     */
    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    /**
     * Returning false means every hit is ignored.
     */
    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level,
                                        net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        // Missing keys fall back to a full lifespan and a ZERO origin.
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        gas.clear();
        // Cells are stored as indexed keys counted by GasCount. An entry whose gv is missing or
        // not positive is skipped.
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
        // Indices follow HashMap iteration order, which is arbitrary but always matches GasCount.
        int i = 0;
        for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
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
        // The post-decrement tests the old value: the tick that sees 0 discards the cloud.
        if (life-- <= 0) {
            this.discard();
            return;
        }
        // Overlapping Infernal Gas cancels this Frost gas. Checked every
        // tick so the gas snuffs out as soon as an InfernalCloud overlaps it.
        cancelAgainstInferno((ServerLevel) level);
        // Evolving first means fire is snuffed across the newly spread cells.
        if (life % EVOLVE_INTERVAL == 0) {
            evolve((ServerLevel) level);
            freezeWorld((ServerLevel) level);
        }
        // This runs after evolve, so the chill test sees this step's cells.
        if (life % EVOLVE_INTERVAL == 0) {
            applyChill((ServerLevel) level);
        }
        if (life % 3 == 0) spawnServer((ServerLevel) level);
        // Ends the cloud once the Infernal dispel or diffusion has left no cells.
        if (gas.isEmpty()) this.discard();
    }

    /**
     * For every nearby InfernalCloudEntity, this Frost gas is dispelled wherever
     * a cell lies inside that cloud's gas footprint.
     */
    private void cancelAgainstInferno(ServerLevel level) {
        // Only Infernal clouds whose entity box is within 16 blocks are queried. Each removes
        // every cell it reports covering, at any Y.
        for (InfernalCloudEntity inf : level.getEntitiesOfClass(InfernalCloudEntity.class,
                getBoundingBox().inflate(16.0))) {
            gas.keySet().removeIf(inf::covers);
        }
    }

    /** Average-minus-1 diffusion on the cloud's horizontal plane. */
    private void evolve(ServerLevel level) {
        if (gas.isEmpty()) return;
        int planeY = origin.getY();
        Map<BlockPos, Integer> plane = filterPlane(planeY);
        // With no cell on the origin's Y, an arbitrary cell's Y (in HashMap order) becomes the
        // plane, and the origin moves to it.
        if (plane.isEmpty()) {
            planeY = gas.keySet().iterator().next().getY();
            origin = new BlockPos(origin.getX(), planeY, origin.getZ());
            plane = filterPlane(planeY);
        }
        // Open horizontal neighbours join with amount 0 so gas can flow into them.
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
            // This averages the cell with its open neighbours, then subtracts 1. A lone 1350 cell
            // with four open sides becomes five cells of 1350/5-1 = 269. On the next step the
            // centre gets 1345/5-1 = 268.
            int v = sum / count - 1;
            // Cells that average to 1 or less vanish here.
            if (v > 0) next.put(cell.immutable(), v);
        }
        // Cells are sorted by amount, highest first, then by Manhattan distance to the origin,
        // nearest first. Everything past the first 40 is removed. Ties in both leave the order
        // unspecified.
        if (next.size() > MAX_CELLS) {
            BlockPos originRef = origin;
            next.entrySet().stream()
                    .sorted((left, right) -> {
                        int byValue = Integer.compare(right.getValue(), left.getValue());
                        return byValue != 0
                                ? byValue
                                : Integer.compare(left.getKey().distManhattan(originRef), right.getKey().distManhattan(originRef));
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList()
                    .forEach(next::remove);
        }
        // Full replacement: cells on other Y levels are dropped too.
        gas.clear();
        gas.putAll(next);
        if (!gas.isEmpty()) {
            // The entity moves to the centroid of the cells, centred in its block. Long sums avoid
            // int overflow.
            long sx = 0, sz = 0;
            for (BlockPos p : gas.keySet()) {
                sx += p.getX(); sz += p.getZ();
            }
            setPos((double) sx / gas.size() + 0.5, planeY + 0.5, (double) sz / gas.size() + 0.5);
        }
    }

    /** On each 20-tick step the cold snuffs the heat: any fire block in the gas is
     * removed, and any lit Campfire is put out. */
    private void freezeWorld(ServerLevel level) {
        for (BlockPos p : gas.keySet()) {
            BlockState st = level.getBlockState(p);
            if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                level.removeBlock(p, false);
            }
            // Campfire blocks have a collision shape, so they are blocking and do not become cells
            // themselves. The four side neighbours are checked as well.
            for (BlockPos c : new BlockPos[] {p, p.north(), p.south(), p.east(), p.west()}) {
                BlockState cs = level.getBlockState(c);
                if (cs.getBlock() instanceof CampfireBlock && cs.hasProperty(CampfireBlock.LIT)
                        && cs.getValue(CampfireBlock.LIT)) {
                    // Flag 3 notifies neighbours and sends the change to clients.
                    level.setBlock(c, cs.setValue(CampfireBlock.LIT, false), 3);
                }
            }
        }
    }

    private void applyChill(ServerLevel level) {
        if (gas.isEmpty()) return;
        int y = origin.getY();
        // The search box covers the gas's X/Z extent and the two blocks above the plane.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box(y), Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            // An entity counts as inside if a cell lies in its column at the plane, at its feet,
            // or at its head.
            boolean inside = gas.containsKey(new BlockPos(feet.getX(), y, feet.getZ()))
                    || gas.containsKey(feet) || gas.containsKey(feet.above());
            if (!inside) continue;
            // Chill-immune creatures skip the effect. See ChillImmuneEntitiesConfig.
            if (ChillImmuneEntitiesConfig.isChillImmune(e)) continue;
            int add = CHILL_ADD_TICKS;
            net.minecraft.world.effect.MobEffectInstance ex = e.getEffect(com.elrolor.spd.init.ModEffects.CHILLED);
            // Adds to the remaining time: 30 ticks left becomes 70. While an entity stays inside,
            // its Chilled time grows by about 20 ticks per second.
            int dur = (ex == null) ? add : ex.getDuration() + add;
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(com.elrolor.spd.init.ModEffects.CHILLED,
                    dur, 0, false, true, true));
        }
    }

    private Map<BlockPos, Integer> filterPlane(int y) {
        Map<BlockPos, Integer> m = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
            if (e.getKey().getY() == y) m.put(e.getKey(), e.getValue());
        }
        return m;
    }

    /**
     * With an empty map the bounds stay at the integer extremes, which is why applyChill returns
     * early on empty.
     */
    private AABB box(int y) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : gas.keySet()) {
            minX = Math.min(minX, p.getX()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, y, minZ, maxX + 1, y + 2, maxZ + 1);
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        // Any non-empty collision shape blocks, including partial blocks.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private void spawnServer(ServerLevel level) {
        int n = 0;
        for (BlockPos p : gas.keySet()) {
            // Checks up to 31 cells, and about half of those spawn two flakes each.
            if (n++ > 30) break;
            if (level.getRandom().nextInt(2) == 0) continue;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
                    p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 2, 0.2, 0.2, 0.2, 0.01);
        }
    }

    private void spawnClient() {
        // Spawns one flake per tick within a block of the entity, which evolve keeps at the gas
        // centroid.
        level().addParticle(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
                getX() + (random.nextDouble() - 0.5) * 2,
                getY() + random.nextDouble(),
                getZ() + (random.nextDouble() - 0.5) * 2, 0, 0.02, 0);
    }
}
