/*
 * On impact the stone plays an explosion sound and sends burst particles. It then deals magic
 * damage to every living entity within 2.5 blocks of the impact point. No entity is excluded,
 * including the thrower. Damage falls linearly from 10 at the centre to 2 at the edge.
 */
package com.elrolor.spd.item.stone;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stone of blast: on impact creates an explosion-style blast (vanilla explode sound, burst particles,
 * a small AoE of magic damage falling off with distance).
 */
public class StoneOfBlastItem extends SpdStoneItem {
	/**
	 * Used for the smoke ring, the query box and the damage falloff.
	 */
	private static final double RADIUS = 2.5;

	public StoneOfBlastItem(Properties props) { super(props); }

	@Override
	public void onImpact(ServerLevel level, Player thrower, HitResult hit, Vec3 impactPos) {
		level.playSound(null, impactPos.x, impactPos.y, impactPos.z,
				SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 0.55F, 1.15F);

		level.sendParticles(ParticleTypes.EXPLOSION, impactPos.x, impactPos.y + 0.2, impactPos.z,
				1, 0.0, 0.0, 0.0, 0.0);
		level.sendParticles(ParticleTypes.SMOKE, impactPos.x, impactPos.y + 0.3, impactPos.z,
				8, 0.875, 0.2, 0.875, 0.01);
		level.sendParticles(ParticleTypes.POOF, impactPos.x, impactPos.y + 0.2, impactPos.z,
				6, 0.625, 0.15, 0.625, 0.02);
		// Thin ring of smoke just inside the blast radius
		for (int i = 0; i < 12; i++) {
			double a = Math.PI * 2.0 * i / 12.0;
			// The ring sits at 0.85 × 2.5 = 2.125 blocks, just inside the damage edge.
			double px = impactPos.x + Math.cos(a) * RADIUS * 0.85;
			double pz = impactPos.z + Math.sin(a) * RADIUS * 0.85;
			level.sendParticles(ParticleTypes.SMOKE, px, impactPos.y + 0.15, pz, 1, 0.02, 0.02, 0.02, 0.0);
		}

		DamageSource magic = level.damageSources().magic();
		// Inflating a zero-size box by RADIUS gives a 5-block cube. The squared-distance test
		// below narrows it to a sphere.
		AABB box = new AABB(impactPos, impactPos).inflate(RADIUS);
		double r2 = RADIUS * RADIUS;
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
			double d2 = e.distanceToSqr(impactPos.x, impactPos.y, impactPos.z);
			if (d2 > r2) continue;
			// Distance is measured to the entity's position. For example, d = 0 gives falloff 1
			// and 10 damage, d = 1.25 gives 0.5 and 6 damage, and d = 2.5 gives 0 and 2 damage.
			float falloff = 1.0F - (float) (Math.sqrt(d2) / RADIUS);
			float dmg = 2.0F + 8.0F * falloff; // 2–10
			e.hurtServer(level, magic, dmg);
		}
	}
}
