/*
 * Base of the SPD runestones. Using one throws a ThrownStoneEntity carrying a single stone and
 * consumes it (creative keeps it). The thrown entity calls onImpact once, on the server, where it
 * lands or hits. resolveTarget gives the stones their target: the living entity hit, else the
 * nearest living entity within 1.5 blocks of the impact, the thrower only when nobody else is there.
 */
package com.elrolor.spd.item.stone;

import com.elrolor.spd.entity.projectile.ThrownStoneEntity;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class SpdStoneItem extends Item {
	/** How far from the impact a stone that hit no entity still finds its target. */
	private static final double TARGET_RADIUS = 1.5;

	protected SpdStoneItem(Properties props) { super(props); }

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (!level.isClientSide()) {
			level.addFreshEntity(ThrownStoneEntity.create(level, player, stack.copyWithCount(1)));
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.5F, 0.6F);
		}
		player.awardStat(Stats.ITEM_USED.get(this));
		stack.consume(1, player);
		return InteractionResult.SUCCESS;
	}

	/** Called once, on the server, where the thrown stone lands or hits. */
	public abstract void onImpact(ServerLevel level, @Nullable Player thrower, HitResult hit, Vec3 impactPos);

	@Nullable
	protected static LivingEntity resolveTarget(ServerLevel level, HitResult hit, Vec3 impactPos, @Nullable Player thrower) {
		if (hit instanceof EntityHitResult ehr && ehr.getEntity() instanceof LivingEntity le && le.isAlive()) return le;
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(impactPos, impactPos).inflate(TARGET_RADIUS), LivingEntity::isAlive)) {
			// The thrower counts as farther than anyone else, so it is picked only when alone.
			double d = e.distanceToSqr(impactPos) + (e == thrower ? 1000.0 : 0.0);
			if (d < bestD) { bestD = d; best = e; }
		}
		return best;
	}
}
