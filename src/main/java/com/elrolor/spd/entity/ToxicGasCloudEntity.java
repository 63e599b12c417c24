package com.elrolor.spd.entity;

import com.elrolor.spd.init.ModEffects;

import java.util.HashMap;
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
 * Terrain-conjuring hazard: a gas cloud that hurts anything standing in it.
 *
 * <p>It has no AI and no pathfinding — it spreads by a cellular automaton run
 * directly on the world's collision geometry (server side, this entity's own
 * tick). It avoids solid blocks, fills open area on its plane, and fades over
 * time. It damages every living entity in its cells except those imbued with
 * toxicity and those with inverted heal and harm.
 *
 * <p>All per-cell state (amount remaining) lives on the entity and is persisted.
 */
public class ToxicGasCloudEntity extends Entity {

	/** Amount the initiating cell is seeded with. */
	public static final int SEED_AMOUNT = 1250;
	/** Most cells the cloud keeps after each step. */
	public static final int MAX_CELLS = 48;
	/** ~2 minutes. */
	public static final int MAX_LIFE_TICKS = 2400;
	/** How often the cloud spreads and thins (1 Hz). */
	public static final int EVOLVE_INTERVAL = 20;
	/** Dust green for the toxic look. */
	public static final int GAS_COLOR = 0x55AA22;

	/** Gas cells: position -> remaining amount. All on the cloud's current plane. */
	private final Map<BlockPos, Integer> gas = new HashMap<>();
	private int life = MAX_LIFE_TICKS;
	private BlockPos origin = BlockPos.ZERO;

	public ToxicGasCloudEntity(EntityType<? extends ToxicGasCloudEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	/** Seeds the cloud on the initiating cell. */
	public void seed(BlockPos origin, int amount) {
		this.origin = origin.immutable();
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

		if (this.life-- <= 0) {
			this.discard();
			return;
		}

		if (this.life % EVOLVE_INTERVAL == 0) {
			evolve((ServerLevel) level);
		}
		if (this.life % EVOLVE_INTERVAL == 0) {
			applyDamage((ServerLevel) level);
		}
		if (this.life % 4 == 0) {
			spawnServerParticles((ServerLevel) level);
		}

		if (this.gas.isEmpty()) {
			this.discard();
		}
	}

	/**
	 * Advances the gas one step on a single horizontal plane: each open cell
	 * relaxes toward the average of itself and its open neighbors minus a small
	 * decay, so the cloud spreads over open ground yet stays sparse and visibly
	 * fades.
	 */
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
			int sum = plane.getOrDefault(cell, 0);
			int count = 1;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				BlockPos n = cell.relative(d);
				if (!isBlocking(level, n)) {
					sum += plane.getOrDefault(n, 0);
					count++;
				}
			}
			int value = sum / count - 1;
			if (value > 0) {
				next.put(cell.immutable(), value);
			}
		}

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

	private static boolean isBlocking(Level level, BlockPos pos) {
		return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
	}

	/** Hurts harmable entities standing in the cloud. */
	private void applyDamage(ServerLevel level) {
		if (this.gas.isEmpty()) {
			return;
		}
		int y = this.origin.getY();
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, boundingBoxOfGas(y), Entity::isAlive)) {
			BlockPos feet = e.blockPosition();
			BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
			if (!this.gas.containsKey(atPlane) && !this.gas.containsKey(feet) && !this.gas.containsKey(feet.above())) {
				continue;
			}
			if (canHarm(e)) {
				// Magic damage ignores armor.
				e.hurtServer(level, e.damageSources().magic(), 1.0f);
			}
		}
	}

	public static boolean canHarm(LivingEntity e) {
		// Entities imbued with toxicity or with inverted heal/harm are never harmed.
		if (e.hasEffect(ModEffects.IMBUED_WITH_TOXICITY)) {
			return false;
		}
		return !e.isInvertedHealAndHarm();
	}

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

	private void spawnServerParticles(ServerLevel level) {
		DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.2f);
		int shown = 0;
		for (BlockPos p : this.gas.keySet()) {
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
		for (int i = 0; i < 2; i++) {
			this.level().addParticle(dust,
					this.getX() + (random.nextDouble() - 0.5) * 2.0,
					this.getY() + random.nextDouble() * 0.8,
					this.getZ() + (random.nextDouble() - 0.5) * 2.0,
					0.0, 0.01, 0.0);
		}
	}
}
