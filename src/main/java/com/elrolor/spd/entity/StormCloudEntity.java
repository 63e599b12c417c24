/*
 * Storm cloud entity: on the server, each tick counts life down, and once per 20 ticks the gas
 * cells are spread and faded on one horizontal plane, water is rained into each cell, and
 * fire-immune living entities inside take magic damage. The gas map is the shared state: seed adds
 * to it, evolve replaces it wholesale, and the save methods round-trip it with life and origin.
 * The client only draws particles around the entity position. The entity discards itself when life
 * runs out or no gas is left.
 */
package com.elrolor.spd.entity;

import java.util.HashMap;
import java.util.Map;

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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A storm cloud. Rains water (waterlogs and fills cells), extinguishes fire,
 * and hurts anything fire-immune within it with magic damage. Spreads over a
 * single horizontal plane, lingers and fades.
 */
public class StormCloudEntity extends Entity {

	public static final int SEED_AMOUNT = 1350;
	/**
	 * Cap on cells kept after each evolve step; lower-value cells past it are dropped.
	 */
	public static final int MAX_CELLS = 40;
	/** ~2 minutes. */
	public static final int MAX_LIFE_TICKS = 2400;
	/** How often the cloud spreads and thins (1 Hz). */
	public static final int EVOLVE_INTERVAL = 20;
	/** Colour of the storm vapour. */
	public static final int GAS_COLOR = 0x4488CC;

	/**
	 * Cell to remaining amount; evolve and load store only positive amounts.
	 */
	private final Map<BlockPos, Integer> gas = new HashMap<>();
	/**
	 * Counts down once per server tick; the evolve timing tests life % EVOLVE_INTERVAL, so its
	 * phase follows remaining life rather than spawn time.
	 */
	private int life = MAX_LIFE_TICKS;
	/**
	 * Its Y selects the plane that evolve works on, and it is the reference point for the
	 * tie-break when trimming; stays ZERO until seed or load sets it.
	 */
	private BlockPos origin = BlockPos.ZERO;

	public StormCloudEntity(EntityType<? extends StormCloudEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	/** Seeds the cloud on the initiating cell. */
	public void seed(BlockPos origin, int amount) {
		// Made immutable because it is used as a map key and may arrive as a mutable position.
		this.origin = origin.immutable();
		// merge adds to an existing amount, so seeding the same cell twice accumulates.
		this.gas.merge(this.origin, amount, Integer::sum);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
		this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
		this.gas.clear();
		// Cells are stored as GasCount followed by indexed gx/gy/gz/gv keys; entries with a
		// non-positive amount are skipped.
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
		// Indices run 0 to size-1, matching the read loop in readAdditionalSaveData.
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

		// Gas is not synced to clients, so the client only draws particles around the entity's own
		// position.
		if (level.isClientSide()) {
			spawnClientParticles();
			return;
		}

		// Post-decrement: starting from 2400, the entity runs 2400 ticks and is discarded on the
		// next one.
		if (this.life-- <= 0) {
			this.discard();
			return;
		}

		// Evolve runs before the world effects, so rain falls on the freshly spread cells.
		if (this.life % EVOLVE_INTERVAL == 0) {
			evolve((ServerLevel) level);
			applyWorldEffects((ServerLevel) level);
		}
		// Damage uses the gas and origin that evolve has just updated.
		if (this.life % EVOLVE_INTERVAL == 0) {
			applyFieryDamage((ServerLevel) level);
		}
		if (this.life % 3 == 0) {
			spawnServerParticles((ServerLevel) level);
		}

		// Evolve can fade every cell to nothing; the cloud then removes itself.
		if (this.gas.isEmpty()) {
			this.discard();
		}
	}

	/**
	 * Advances the cloud one cellular-automaton step on a single horizontal
	 * plane: each open cell relaxes toward the average of itself and its open
	 * neighbors minus a small decay, so the cloud spreads over open ground and
	 * fades.
	 */
	private void evolve(ServerLevel level) {
		// Guard needed because the fallback below calls iterator().next().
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
		// No cell lies on the origin plane (for example after loading): adopt the Y of whichever
		// cell the HashMap yields first and move origin there. Cells off the chosen plane are lost
		// when gas is replaced.
		if (plane.isEmpty()) {
			BlockPos any = this.gas.keySet().iterator().next();
			planeY = any.getY();
			this.origin = new BlockPos(this.origin.getX(), planeY, this.origin.getZ());
			for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
				if (e.getKey().getY() == planeY) {
					plane.put(e.getKey(), e.getValue());
				}
			}
		}

		// Candidate set: every plane cell plus each open horizontal neighbour at amount 0.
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
			// A plane cell that now holds a collision shape is dropped.
			if (isBlocking(level, cell)) {
				continue;
			}
			// Reads only from plane, the old values, so every cell updates from the same snapshot.
			int sum = plane.getOrDefault(cell, 0);
			int count = 1;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				BlockPos n = cell.relative(d);
				if (!isBlocking(level, n)) {
					sum += plane.getOrDefault(n, 0);
					count++;
				}
			}
			// Integer average of the cell and its open neighbours, minus one. Example: 1350 seeded
			// in open ground gives the centre 1350/5-1 = 269, and each open neighbour also gets
			// 269.
			int value = sum / count - 1;
			if (value > 0) {
				next.put(cell.immutable(), value);
			}
		}

		// Keep the 40 highest amounts; ties go to the cell nearer origin by Manhattan distance.
		// toList runs before removal, so next is not changed while being streamed.
		if (next.size() > MAX_CELLS) {
			BlockPos originRef = this.origin;
			next.entrySet().stream()
					.sorted((a, b) -> {
						int c = Integer.compare(b.getValue(), a.getValue());
						if (c != 0) {
							return c;
						}
						return Integer.compare(a.getKey().distManhattan(originRef), b.getKey().distManhattan(originRef));
					})
					.skip(MAX_CELLS)
					.map(Map.Entry::getKey)
					.toList()
					.forEach(next::remove);
		}

		this.gas.clear();
		this.gas.putAll(next);

		if (!this.gas.isEmpty()) {
			// Long sums avoid int overflow; the entity moves to the cells' centroid at block
			// centre, which is where client particles appear.
			long sx = 0;
			long sz = 0;
			for (BlockPos p : this.gas.keySet()) {
				sx += p.getX();
				sz += p.getZ();
			}
			int n = this.gas.size();
			this.setPos(sx / (double) n + 0.5, planeY + 0.5, sz / (double) n + 0.5);
		}
	}

	/**
	 * Rains water into every gas cell: clears fire and soul fire, puts out lit
	 * campfires, waterlogs waterloggable blocks, and fills air over a solid
	 * floor (or above a solid cell) with shallow water. Block-only — does not
	 * touch items or entities.
	 */
	private void applyWorldEffects(ServerLevel level) {
		for (BlockPos p : this.gas.keySet()) {
			BlockState st = level.getBlockState(p);
			// st is updated so that later checks see the waterlogged state.
			if (st.hasProperty(BlockStateProperties.WATERLOGGED) && !st.getValue(BlockStateProperties.WATERLOGGED)) {
				st = st.setValue(BlockStateProperties.WATERLOGGED, true);
				level.setBlock(p, st, 3);
			}
			if (st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
				level.removeBlock(p, false);
			}
			// Uses st, which already carries any waterlogging, so both changes persist.
			if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT) && st.getValue(CampfireBlock.LIT)) {
				level.setBlock(p, st.setValue(CampfireBlock.LIT, false), 3);
			}
			BlockPos below = p.below();
			BlockState belowSt = level.getBlockState(below);
			// Re-reads the block because fire may just have been removed. Air over a floor with a
			// collision shape becomes water at LEVEL 1, not a source.
			if (!belowSt.getCollisionShape(level, below).isEmpty() && level.getBlockState(p).isAir()) {
				level.setBlock(p, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), 3);
			} else if (!belowSt.getCollisionShape(level, below).isEmpty()) {
				// Occupied cell over a solid floor: nothing to place.
			}
			BlockPos up = p.above();
			BlockState here = level.getBlockState(p);
			// When the cell itself has a collision shape, shallow water goes into the air above it
			// instead.
			if (!here.getCollisionShape(level, p).isEmpty() && level.getBlockState(up).isAir()) {
				level.setBlock(up, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1), 3);
			}
		}
	}

	/** Hurts only fire-immune entities standing in the cloud, with magic damage. */
	private void applyFieryDamage(ServerLevel level) {
		// An empty map would leave the bounding box at the integer extremes.
		if (this.gas.isEmpty()) {
			return;
		}
		int y = this.origin.getY();
		AABB box = boundingBoxOfGas(y);
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
			BlockPos feet = e.blockPosition();
			BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
			// Counts an entity if its column at the plane, its feet cell or the cell above its
			// feet is gas, so one standing a block below the plane still qualifies.
			if ((this.gas.containsKey(atPlane) || this.gas.containsKey(feet) || this.gas.containsKey(feet.above()))
					&& e.fireImmune()) {
				e.hurtServer(level, e.damageSources().magic(), 1.0f);
			}
		}
	}

	/**
	 * Spans the X/Z extent of all cells, with +1 so the far blocks are fully inside, and two
	 * blocks tall from y.
	 */
	private AABB boundingBoxOfGas(int y) {
		int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		for (BlockPos p : this.gas.keySet()) {
			minX = Math.min(minX, p.getX());
			minZ = Math.min(minZ, p.getZ());
			maxX = Math.max(maxX, p.getX());
			maxZ = Math.max(maxZ, p.getZ());
		}
		return new AABB(minX, y, minZ, maxX + 1, y + 2, maxZ + 1);
	}

	/**
	 * Open means an empty collision shape, so air and water both let gas through.
	 */
	private static boolean isBlocking(Level level, BlockPos pos) {
		return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}

	/**
	 * Roughly half the cells are picked at random, at most 32 per call; a third of those also send
	 * a falling-water drop. The HashMap order decides which cells reach the cap.
	 */
	private void spawnServerParticles(ServerLevel level) {
		int shown = 0;
		for (BlockPos p : this.gas.keySet()) {
			if (shown >= 32) {
				break;
			}
			if (level.getRandom().nextInt(2) == 0) {
				continue;
			}
			shown++;
			level.sendParticles(ParticleTypes.CLOUD,
					p.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
					p.getY() + 0.5 + level.getRandom().nextDouble() * 0.5,
					p.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.7,
					1, 0.05, 0.05, 0.05, 0.01);
			if (level.getRandom().nextInt(3) == 0) {
				level.sendParticles(ParticleTypes.FALLING_WATER,
						p.getX() + 0.5, p.getY() + 0.8, p.getZ() + 0.5,
						1, 0.1, 0.0, 0.1, 0.0);
			}
		}
	}

	/**
	 * Two cloud particles per client tick within one block of the entity position, drifting
	 * upward.
	 */
	private void spawnClientParticles() {
		for (int i = 0; i < 2; i++) {
			this.level().addParticle(ParticleTypes.CLOUD,
					this.getX() + (random.nextDouble() - 0.5) * 2.0,
					this.getY() + random.nextDouble(),
					this.getZ() + (random.nextDouble() - 0.5) * 2.0,
					0.0, 0.02, 0.0);
		}
	}
}
