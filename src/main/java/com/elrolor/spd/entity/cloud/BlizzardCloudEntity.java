/*
 * Simulates a spreading cold gas as a map from block positions to integer amounts, owned by one
 * invisible entity. The server tick counts life down and strips cells an infernal cloud covers.
 * Every twentieth tick it diffuses one horizontal plane, rebuilds weaker layers above and below,
 * puts out fires and campfires in the cells and the solid blocks beside them, and extends Chilled
 * on living entities inside. Every third tick it sends snowflakes. The entity's position tracks
 * the gas's centre. The map, the plane origin and the remaining life round-trip through save data
 * as numbered keys.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.init.ModEffects;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Blizzard gas cloud — an invisible, invulnerable gas field. Every {@link #EVOLVE_INTERVAL} ticks
 * it spreads its gas along its horizontal plane (keeping at most {@link #MAX_CELLS} cells), adds
 * thinner layers above and below, puts out fire and lit campfires, and chills living entities
 * standing in it by {@link #CHILL_ADD_TICKS} (unless they carry the Purification Barrier or are
 * configured as chill-immune). Cells covered by a nearby {@link InfernalCloudEntity} are removed.
 * The cloud disappears after {@link #MAX_LIFE_TICKS} or once no gas is left.
 */
public class BlizzardCloudEntity extends Entity {

    /**
     * An amount callers can pass to seed. Each evolve step averages and then subtracts one, so a
     * larger amount lasts more steps and reaches further.
     */
    public static final int SEED_AMOUNT = 1350;
    /**
     * Caps only the diffused plane. Layers are added afterward, so gas can reach five times this
     * many cells.
     */
    public static final int MAX_CELLS = 40;
    public static final int MAX_LIFE_TICKS = 2400; // 2 minutes
    public static final int EVOLVE_INTERVAL = 20;
    /** Chill duration added per application. */
    public static final int CHILL_ADD_TICKS = 40;

    /**
     * Holds both the diffusing plane and the layers above and below it. Evolve and load keep only
     * positive amounts.
     */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /**
     * Counts down once per server tick, and the periodic steps are keyed off its value.
     */
    private int life = MAX_LIFE_TICKS;
    /**
     * Its Y selects the plane that diffuses. It moves to another cell's Y if that plane empties.
     */
    private BlockPos origin = BlockPos.ZERO;

    public BlizzardCloudEntity(EntityType<? extends BlizzardCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Merges into any gas already at origin, so seeding the same block twice adds the amounts.
     */
    public void seed(BlockPos origin, int amount) {
        this.origin = origin.immutable();
        this.gas.merge(this.origin, amount, Integer::sum);
    }

    /**
     * Exact block-position test that also matches vertical layer cells.
     */
    public boolean covers(BlockPos p) {
        return this.gas.containsKey(p);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always refuses damage, so attacks never remove the cloud.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to full life and origin 0,0,0. Cells are read as gx/gy/gz/gv with
        // suffix 0 to GasCount-1, and zero or negative amounts are dropped.
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        this.gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            if (v > 0) {
                this.gas.put(new BlockPos(input.getIntOr("gx" + i, 0), input.getIntOr("gy" + i, 0),
                        input.getIntOr("gz" + i, 0)), v);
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
        // Index i becomes the suffix that readAdditionalSaveData reads back. Entry order is the
        // HashMap's and doesn't matter.
        int i = 0;
        for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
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
        Level level = this.level();
        // No synched data is defined, so the client has no gas map and only draws snowflakes
        // around the entity's position.
        if (level.isClientSide()) {
            spawnClient();
            return;
        }
        // Post-decrement: the test sees the old value, so a cloud starting at 2400 runs that many
        // ticks and is discarded on the next.
        if (this.life-- <= 0) {
            this.discard();
            return;
        }
        // Cancellation runs every tick and before diffusion, so removed cells never spread.
        cancelAgainstInferno((ServerLevel) level);
        // Example: after the decrement life is 2380, divisible by 20, so evolve, extinguishing and
        // chill all run this tick, with chill seeing the new cells.
        if (this.life % EVOLVE_INTERVAL == 0) {
            evolve((ServerLevel) level);
            freezeWorld((ServerLevel) level);
        }
        if (this.life % EVOLVE_INTERVAL == 0) {
            applyChill((ServerLevel) level);
        }
        if (this.life % 3 == 0) {
            spawnServer((ServerLevel) level);
        }
        if (this.gas.isEmpty()) {
            this.discard();
        }
    }

    /** Removes every gas cell that a nearby infernal cloud covers. */
    private void cancelAgainstInferno(ServerLevel level) {
        // Infernal clouds within 16 blocks of this box are found, and each removes every cell it
        // covers.
        for (InfernalCloudEntity inf : level.getEntitiesOfClass(InfernalCloudEntity.class,
                this.getBoundingBox().inflate(16.0))) {
            this.gas.keySet().removeIf(inf::covers);
        }
    }

    private void evolve(ServerLevel level) {
        if (this.gas.isEmpty()) {
            return;
        }
        int planeY = this.origin.getY();
        // If the origin plane has no cells left, such as after cancellation, the Y of the first
        // cell in HashMap order becomes the plane.
        Map<BlockPos, Integer> plane = filterPlane(planeY);
        if (plane.isEmpty()) {
            planeY = this.gas.keySet().iterator().next().getY();
            this.origin = new BlockPos(this.origin.getX(), planeY, this.origin.getZ());
            plane = filterPlane(planeY);
        }
        // Candidates are the plane plus each open horizontal neighbour, so gas grows by at most
        // one block per step.
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) {
                    work.putIfAbsent(n, 0);
                }
            }
        }
        Map<BlockPos, Integer> next = new HashMap<>();
        for (BlockPos cell : work.keySet()) {
            if (isBlocking(level, cell)) {
                continue;
            }
            // The new value is the mean of the cell and its open neighbours in the old plane,
            // minus one. Example: a lone 1350 with four open sides gives 1350/5 - 1 = 269 for
            // itself and for each neighbour.
            int sum = plane.getOrDefault(cell, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                if (!isBlocking(level, n)) {
                    sum += plane.getOrDefault(n, 0);
                    count++;
                }
            }
            // Results of zero or less vanish, which is how the gas thins and ends.
            int v = (sum / count) - 1;
            if (v > 0) {
                next.put(cell.immutable(), v);
            }
        }
        // Over the cap, the highest amounts are kept and ties go to cells nearer origin by
        // Manhattan distance. The rest are removed.
        if (next.size() > MAX_CELLS) {
            BlockPos o = this.origin;
            next.entrySet().stream()
                    .sorted((x, y) -> {
                        int c = Integer.compare(y.getValue(), x.getValue());
                        return c != 0 ? c : Integer.compare(x.getKey().distManhattan(o), y.getKey().distManhattan(o));
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList()
                    .forEach(next::remove);
        }
        // The old layers are dropped here and rebuilt from the new plane alone.
        this.gas.clear();
        this.gas.putAll(next);
        expandVerticalLayers(level);
        if (!this.gas.isEmpty()) {
            long sx = 0;
            long sz = 0;
            for (BlockPos p : this.gas.keySet()) {
                sx += p.getX();
                sz += p.getZ();
            }
            // Moves to the mean X/Z of all cells at block centres and the plane's height, so the
            // bounding box and the client particles follow the gas.
            setPos(sx / (double) this.gas.size() + 0.5, planeY + 0.5, sz / (double) this.gas.size() + 0.5);
        }
    }

    /** Puts out fire and lit campfires in the gas cells and in the solid blocks beside them. */
    private void freezeWorld(ServerLevel level) {
        Set<BlockPos> cells = new HashSet<>(this.gas.keySet());
        for (BlockPos p : this.gas.keySet()) {
            for (Direction d : Direction.values()) {
                if (isBlocking(level, p.relative(d))) {
                    cells.add(p.relative(d));
                }
            }
        }
        for (BlockPos p : cells) {
            BlockState st = level.getBlockState(p);
            if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                level.removeBlock(p, false);
            }
            // Campfires are unlit only when their state has LIT set to true.
            if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT)
                    && st.getValue(CampfireBlock.LIT)) {
                level.setBlock(p, st.setValue(CampfireBlock.LIT, false), 3);
            }
        }
    }

    /** Living entities inside the gas that are neither barrier-shielded nor configured as
     * chill-immune get {@link #CHILL_ADD_TICKS} added to their Chilled duration. */
    private void applyChill(ServerLevel level) {
        if (this.gas.isEmpty()) {
            return;
        }
        // The search box spans the gas's X/Z extent and from two blocks below the plane to three
        // above it, so only entities reaching that band are checked.
        int y = this.origin.getY();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                box(y), Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            // An entity is inside if gas is in its column on the plane, in its feet block, or in
            // the block above its feet.
            if ((!this.gas.containsKey(new BlockPos(feet.getX(), y, feet.getZ()))
                    && !this.gas.containsKey(feet)
                    && !this.gas.containsKey(feet.above()))
                    || e.hasEffect(ModEffects.PURIFICATION_BARRIER)
                    || ChillImmuneEntitiesConfig.isChillImmune(e)) {
                continue;
            }
            int add = CHILL_ADD_TICKS;
            MobEffectInstance existing = e.getEffect(ModEffects.CHILLED);
            // Chill stacks: 25 ticks left becomes 65. With one pass every 20 ticks, the duration
            // grows while the entity stays in the gas.
            int dur = existing == null ? add : existing.getDuration() + add;
            e.addEffect(new MobEffectInstance(ModEffects.CHILLED, dur, 0, false, true, true));
        }
    }

    /**
     * Copies the cells lying at exactly height y.
     */
    private Map<BlockPos, Integer> filterPlane(int y) {
        Map<BlockPos, Integer> m = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
            if (e.getKey().getY() == y) {
                m.put(e.getKey(), e.getValue());
            }
        }
        return m;
    }

    /**
     * The max bounds get +1 to cover whole blocks. The only caller checks that gas is non-empty
     * first.
     */
    private AABB box(int y) {
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos p : this.gas.keySet()) {
            minX = Math.min(minX, p.getX());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, y - 2, minZ, maxX + 1, y + 3, maxZ + 1);
    }

    private void expandVerticalLayers(ServerLevel level) {
        if (this.gas.isEmpty()) {
            return;
        }
        // Reads a copy and writes a separate map, so new layer cells aren't expanded again.
        Map<BlockPos, Integer> withVert = new HashMap<>(this.gas);
        for (Map.Entry<BlockPos, Integer> e : List.copyOf(this.gas.entrySet())) {
            BlockPos p = e.getKey();
            int v = e.getValue();
            for (int dy = -2; dy <= 2; dy++) {
                if (dy != 0) {
                    BlockPos q = p.offset(0, dy, 0);
                    if (!isBlocking(level, q)) {
                        // One block away the amount is halved, two blocks away it is divided by 3,
                        // never below 1; 269 gives 134 and 89. Overlaps keep the larger amount.
                        int nv = Math.max(1, v / (1 + Math.abs(dy)));
                        withVert.merge(q.immutable(), nv, Math::max);
                    }
                }
            }
        }
        this.gas.clear();
        this.gas.putAll(withVert);
    }

    /**
     * Any non-empty collision shape counts, so partial blocks stop gas as well as full cubes.
     */
    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private void spawnServer(ServerLevel level) {
        int n = 0;
        for (BlockPos p : this.gas.keySet()) {
            // Visits at most 31 cells per call, each with even odds of emitting two snowflakes.
            if (n++ > 30) {
                break;
            }
            if (level.getRandom().nextInt(2) != 0) {
                level.sendParticles(ParticleTypes.SNOWFLAKE, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 2, 0.2, 0.2, 0.2, 0.01);
            }
        }
    }

    private void spawnClient() {
        // Spreads particles up to one block either side horizontally and one block up, drifting
        // slowly upward.
        this.level().addParticle(ParticleTypes.SNOWFLAKE, this.getX() + (this.random.nextDouble() - 0.5) * 2.0,
                this.getY() + this.random.nextDouble(), this.getZ() + (this.random.nextDouble() - 0.5) * 2.0,
                0.0, 0.02, 0.0);
    }
}
