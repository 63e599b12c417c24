/*
 * Simulates a spreading grey fog on the server as a map from block positions to positive integer
 * gas values. Every 20 ticks evolve diffuses the cells on one horizontal plane, caps them at 48,
 * rebuilds weaker vertical copies and recentres the entity. Every tick applyBlinded blinds
 * non-allied living entities standing in gas, and every third tick the cells are drawn as dust.
 * seed must run before ticking, because the entity removes itself as soon as the map is empty.
 * Life, origin, owner and all cells are saved and restored.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.init.ModEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

/**
 * Shrouding fog. A gas that diffuses once per second on a Y plane, flowing around walls
 * (blocked cells hold no gas and are left out of the averaging), keeps at most 48 cells
 * on that plane and spreads weaker copies up to two layers above and below. Renders as
 * grey dust particles. Living entities inside it that are not allied to the thrower are
 * Blinded for 10 s.
 */
public class ShroudingFogCloudEntity extends Entity {
    public static final int SEED_AMOUNT = 2025;
    public static final int MAX_CELLS = 48;
    public static final int MAX_LIFE_TICKS = 2400; // 2 min
    public static final int EVOLVE_INTERVAL = 20;  // 1 s
    public static final int BLINDED_DURATION_TICKS = 200; // 10 s
    /** Gas grey (dust particle colour). */
    public static final int GAS_COLOR = 0x888888;

    /** Gas cells in world space, with a per-cell gas value that erodes to zero at the edge. */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /**
     * Remaining ticks, counted down once per server tick; the fog also disappears earlier once its
     * gas has died out.
     */
    private int life = MAX_LIFE_TICKS;
    /**
     * Its Y selects the diffusion plane; evolve moves it to another layer when that plane has
     * emptied.
     */
    private BlockPos origin = BlockPos.ZERO;
    private UUID ownerUuid;

    public ShroudingFogCloudEntity(EntityType<? extends ShroudingFogCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void seed(BlockPos center, int seedAmount) {
        this.origin = center.immutable();
        // Merging adds to an existing cell, so seeding the same block twice sums the amounts.
        this.gas.merge(this.origin, seedAmount, Integer::sum);
    }

    public void setOwner(UUID owner) { this.ownerUuid = owner; }
    public java.util.Optional<UUID> getOwnerUuid() { return java.util.Optional.ofNullable(this.ownerUuid); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        String ownerText = input.getStringOr("Owner", "");
        this.ownerUuid = ownerText.isEmpty() ? null : UUID.fromString(ownerText);
        this.gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            // Cells without a positive value are dropped, keeping every stored cell holding gas.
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
        output.putString("Owner", this.ownerUuid == null ? "" : this.ownerUuid.toString());
        output.putInt("GasCount", this.gas.size());
        // Each cell's four values share one index suffix, so gx3, gy3, gz3 and gv3 describe the
        // same cell; the order follows map iteration and carries no meaning.
        int i = 0;
        for (java.util.Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
            BlockPos p = e.getKey();
            output.putInt("gx" + i, p.getX());
            output.putInt("gy" + i, p.getY());
            output.putInt("gz" + i, p.getZ());
            output.putInt("gv" + i, e.getValue());
            i++;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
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
        // The old value is tested, so evolve runs at life 2380, 2360 ... 0 and the fog lasts at
        // most 2401 ticks.
        if (this.life-- <= 0) {
            this.discard();
            return;
        }
        if (this.life % EVOLVE_INTERVAL == 0) evolve((ServerLevel) level);
        // Runs every tick, so a target inside the gas keeps a full 200-tick blindness.
        applyBlinded((ServerLevel) level);
        if (this.life % 3 == 0) spawnServerParticles((ServerLevel) level);
        // Checked after evolve so a fog that thinned out or was walled in vanishes on the same
        // tick.
        if (this.gas.isEmpty()) this.discard();
    }

    /** One evolve step: diffuse the gas on the origin's Y plane, then spread it vertically
     * and recentre the entity on the remaining cells. */
    private void evolve(ServerLevel level) {
        if (this.gas.isEmpty()) return;
        int planeY = this.origin.getY();
        Map<BlockPos, Integer> plane = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
            if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
        }
        // HashMap iteration order decides which layer is picked when several survive.
        if (plane.isEmpty()) {
            // The origin's plane is gone; continue on the layer of any surviving cell.
            BlockPos any = this.gas.keySet().iterator().next();
            planeY = any.getY();
            this.origin = new BlockPos(this.origin.getX(), planeY, this.origin.getZ());
            for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
                if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
            }
        }

        // Every open horizontal neighbour joins as an empty candidate, so gas flows at most one
        // block outward per step.
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) work.putIfAbsent(n, 0);
            }
        }

        Map<BlockPos, Integer> next = new HashMap<>();
        for (BlockPos cell : work.keySet()) {
            if (isBlocking(level, cell)) continue; // no gas inside walls
            // Averages the cell with its open neighbours; a single 2025 cell with four open
            // neighbours gives the centre 2025/5-1 = 404, and each neighbour, seeing the centre,
            // also gets 404.
            int sum = plane.getOrDefault(cell, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                if (isBlocking(level, n)) continue; // wall neighbours are left out of the average
                sum += plane.getOrDefault(n, 0);
                count++;
            }
            // Integer division plus the -1 decay means a cell survives only if its neighbourhood
            // sums to at least twice its count.
            int value = (sum / count) - 1;
            if (value > 0) next.put(cell.immutable(), value);
        }

        // Only the plane is capped; vertical copies added afterwards can bring the total to five
        // times MAX_CELLS.
        if (next.size() > MAX_CELLS) {
            // Keep the strongest cells, preferring those closest to the origin on ties.
            BlockPos originRef = this.origin;
            next.entrySet().stream()
                    .sorted((left, right) -> {
                        int c = Integer.compare(right.getValue(), left.getValue());
                        if (c != 0) return c;
                        // All plane cells share the origin's Y, so this distance is purely
                        // horizontal.
                        return Integer.compare(left.getKey().distManhattan(originRef), right.getKey().distManhattan(originRef));
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList()
                    .forEach(next::remove);
        }
        // Replace entirely with the new plane layer.
        this.gas.clear();
        // Old off-plane cells are dropped here and only return as copies of the new plane.
        this.gas.putAll(next);

        // Add weaker copies on the layers above and below the plane.
        expandVerticalLayers(level);
        // Columns with more open layers weigh more in the mean, since their copies share the same
        // X and Z.
        if (!this.gas.isEmpty()) {
            long sx = 0;
            long sz = 0;
            for (BlockPos p : this.gas.keySet()) {
                sx += p.getX();
                sz += p.getZ();
            }
            int n = this.gas.size();
            // Only the entity position moves, while origin X and Z stay fixed;
            // spawnClientParticles draws around this position, so client particles follow the
            // cloud's centre.
            this.setPos(sx / (double) n + 0.5D, planeY + 0.5D, sz / (double) n + 0.5D);
        }
    }

    /**
     * Copies every gas cell onto the open cells up to two layers above and below it.
     * A copy gets the cell's value divided by one plus its vertical distance (at least 1);
     * where copies overlap the larger value is kept.
     */
    private void expandVerticalLayers(ServerLevel level) {
        if (this.gas.isEmpty()) return;
        Map<BlockPos, Integer> withVert = new HashMap<>(this.gas);
        for (Map.Entry<BlockPos, Integer> e : java.util.List.copyOf(this.gas.entrySet())) {
            BlockPos p = e.getKey();
            int v = e.getValue();
            for (int dy = -2; dy <= 2; dy++) {
                if (dy == 0) continue;
                BlockPos q = p.offset(0, dy, 0);
                if (isBlocking(level, q)) continue;
                // For v = 404, layers at distance 1 get 404/2 = 202 and at distance 2 get 404/3 =
                // 134; the max keeps a cell of value 1 projecting 1 instead of 0.
                int nv = Math.max(1, v / (1 + Math.abs(dy)));
                withVert.merge(q.immutable(), nv, Math::max);
            }
        }
        this.gas.clear();
        this.gas.putAll(withVert);
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        // A position is open when its collision shape is empty, as with air or liquids; any block
        // with a collision box holds no gas and stops the flow.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Blind living entities standing in the fog within two blocks above the plane,
     * unless they are allied to the thrower. */
    private void applyBlinded(ServerLevel level) {
        if (this.gas.isEmpty()) return;
        int y = this.origin.getY();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : this.gas.keySet()) {
            minX = Math.min(minX, p.getX());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxZ = Math.max(maxZ, p.getZ());
        }
        // Spans the X/Z extent of all cells and two blocks below to three above the plane; it only narrows the
        // entity query, and the per-entity check below decides who is really in gas.
        AABB box = new AABB(minX, y - 2, minZ, maxX + 1, y + 3, maxZ + 1);

        // When no player with the stored UUID is found, there is no team to compare and only the
        // UUID checks in isAlliedToThrower remain.
        var owner = this.ownerUuid == null ? null : level.getPlayerByUUID(this.ownerUuid);
        var ownerTeam = owner == null ? null : level.getScoreboard().getPlayersTeam(owner.getScoreboardName());

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            BlockPos feet = e.blockPosition();
            BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
            // An entity is inside when gas is in its column on the plane, at its feet block or at
            // the block above, so vertical copies reach entities off the plane.
            if (!this.gas.containsKey(atPlane) && !this.gas.containsKey(feet) && !this.gas.containsKey(feet.above())) continue;
            if (isAlliedToThrower(e, owner, ownerTeam)) continue;
            e.addEffect(new MobEffectInstance(ModEffects.BLINDED, BLINDED_DURATION_TICKS, 0, false, true, true));
        }
    }

    /** The thrower, and its allies (same scoreboard team, or pets/summons it owns), are not blinded. */
    private boolean isAlliedToThrower(LivingEntity e, net.minecraft.world.entity.player.Player owner, net.minecraft.world.scores.PlayerTeam ownerTeam) {
        // With no recorded owner everyone, the thrower included, is blinded.
        if (this.ownerUuid == null) return false;
        if (e.getUUID().equals(this.ownerUuid)) return true;
        // Players are allied only through a team, so another player is blinded whenever either
        // side has no team.
        if (e instanceof net.minecraft.world.entity.player.Player p) {
            if (ownerTeam != null) {
                var t = e.level().getScoreboard().getPlayersTeam(p.getScoreboardName());
                if (t != null && t.isAlliedTo(ownerTeam)) return true;
            }
            return false;
        }
        // Ownable mobs match by their owner's UUID, which works even when the owner player was not
        // found.
        if (e instanceof net.minecraft.world.entity.OwnableEntity ownable) {
            var o = ownable.getOwner();
            if (o != null && o.getUUID().equals(this.ownerUuid)) return true;
        }
        return false;
    }

    private void spawnServerParticles(ServerLevel level) {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.4F);
        int shown = 0;
        for (BlockPos p : this.gas.keySet()) {
            if (shown >= MAX_CELLS) break;
            // Each cell is skipped with a 1-in-2 chance and drawing stops after MAX_CELLS
            // particles, so in large clouds cells late in iteration order show less often.
            if (level.getRandom().nextInt(2) == 0) continue;
            shown++;
            level.sendParticles(dust,
                    p.getX() + 0.5D + (level.getRandom().nextDouble() - 0.5D) * 0.8D,
                    p.getY() + 0.5D + level.getRandom().nextDouble() * 0.8D,
                    p.getZ() + 0.5D + (level.getRandom().nextDouble() - 0.5D) * 0.8D,
                    1, 0.05D, 0.05D, 0.05D, 0.0D);
        }
    }

    private void spawnClientParticles() {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.2F);
        for (int i = 0; i < 3; i++) {
            // Three local particles per client tick, within ±1.25 blocks of the entity in X and Z
            // and up to one block above it.
            this.level().addParticle(dust,
                    this.getX() + (this.random.nextDouble() - 0.5D) * 2.5D,
                    this.getY() + this.random.nextDouble() * 1.0D,
                    this.getZ() + (this.random.nextDouble() - 0.5D) * 2.5D,
                    0.0D, 0.01D, 0.0D);
        }
    }
}
