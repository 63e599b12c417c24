/*
 * Thrown brew projectile: each tick it tests the path ahead for a hit, moves by its velocity,
 * gains 0.03 downward speed, is damped by 0.99, and expires after 80 ticks. On a server-side hit
 * it picks a block cell and hands it, with the thrower's position, to AquaBrewItem.activate, then
 * discards itself. shootFromRotation sets the initial velocity from pitch and yaw.
 */
package com.elrolor.spd.entity;

import com.elrolor.spd.item.AquaBrewItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownAquaBrewEntity extends Projectile {

	public ThrownAquaBrewEntity(EntityType<? extends ThrownAquaBrewEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// The thrown brew cannot be damaged
		return false;
	}

	@Override
	public void tick() {
		super.tick();
		// The hit test covers the current velocity before the position advances.
		HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, target -> this.canHitEntity(target));
		if (hit.getType() != HitResult.Type.MISS) {
			this.onHit(hit);
		}

		Vec3 motion = this.getDeltaMovement();
		// Position is set directly, with no block collision.
		this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
		this.applyGravity();
		this.setDeltaMovement(this.getDeltaMovement().scale(0.99D));

		if (this.level().isClientSide()) {
			this.level().addParticle(ParticleTypes.SPLASH, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
		}
		// Without a hit the brew vanishes after 80 ticks, about four seconds at 20 ticks per
		// second.
		if (this.tickCount > 80) {
			this.discard();
		}
	}

	/**
	 * Mild gravity so the brew arcs in flight instead of flying straight.
	 */
	protected void applyGravity() {
		this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.03D, 0.0D));
	}

	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		if (this.level().isClientSide()) {
			return;
		}

		BlockPos pos;
		if (result instanceof BlockHitResult bhr) {
			// Step out of the struck face so the target is the open cell in front of it, not the
			// block itself.
			pos = bhr.getBlockPos().relative(bhr.getDirection());
		} else if (result instanceof EntityHitResult ehr) {
			pos = ehr.getEntity().blockPosition();
		} else {
			pos = BlockPos.containing(result.getLocation());
		}
		// Reference point for the activation: the thrower, or the brew itself if ownerless
		Vec3 from = this.getOwner() != null ? this.getOwner().position() : this.position();
		AquaBrewItem.activate((ServerLevel) this.level(), pos, from);

		// Discarded right after activation, so each brew activates at most once.
		this.discard();
	}

	public void shootFromRotation(Entity owner, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
		float speed = velocity;
		// Yaw and pitch converted to a direction; for example xRot=0 and yRot=0 gives (0,0,1),
		// along +Z. Roll shifts only the vertical part.
		double x = -Math.sin(yRot * (Math.PI / 180.0)) * Math.cos(xRot * (Math.PI / 180.0));
		double y = -Math.sin((xRot + roll) * (Math.PI / 180.0));
		double z = Math.cos(yRot * (Math.PI / 180.0)) * Math.cos(xRot * (Math.PI / 180.0));
		// Normalised because roll makes the vector non-unit, then scaled to velocity.
		Vec3 dir = new Vec3(x, y, z).normalize().scale(speed);
		RandomSource r = this.level().getRandom();
		// Each axis is jittered by up to ±0.00375 × inaccuracy.
		dir = dir.add((r.nextDouble() - 0.5) * 0.0075 * inaccuracy, (r.nextDouble() - 0.5) * 0.0075 * inaccuracy, (r.nextDouble() - 0.5) * 0.0075 * inaccuracy);
		this.setDeltaMovement(dir);
	}
}
