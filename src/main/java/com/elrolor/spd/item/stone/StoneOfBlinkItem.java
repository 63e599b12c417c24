/*
 * A thrown stone that moves its thrower to where it lands: in front of the face of the block it
 * hit, or to the entity or resting spot otherwise. The move clears fall distance and plays the
 * teleport sound at both ends. A thrower who has gone offline, or a spot where the thrower would
 * be stuck in a block, means nothing happens.
 */
package com.elrolor.spd.item.stone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StoneOfBlinkItem extends SpdStoneItem {
	public StoneOfBlinkItem(Properties props) { super(props); }

	@Override
	public void onImpact(ServerLevel level, Player thrower, HitResult hit, Vec3 impactPos) {
		if (thrower == null || !thrower.isAlive() || thrower.level() != level) return;
		BlockPos feet = BlockPos.containing(impactPos);
		if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
			// A stone resting on the ground reports its own (free) block; a real hit reports the
			// solid block, and the thrower goes in front of the face it struck.
			BlockPos p = bhr.getBlockPos();
			feet = isFree(level, p) ? p : p.relative(bhr.getDirection());
		}
		// Feet and head must both be free; a hit under a ceiling tries one block lower.
		if (!isFree(level, feet.above()) && isFree(level, feet.below())) feet = feet.below();
		if (!isFree(level, feet) || !isFree(level, feet.above())) return;
		level.playSound(null, thrower.getX(), thrower.getY(), thrower.getZ(),
				SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
		thrower.teleportTo(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
		thrower.resetFallDistance();
		level.playSound(null, thrower.getX(), thrower.getY(), thrower.getZ(),
				SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	private static boolean isFree(ServerLevel level, BlockPos p) {
		return level.getBlockState(p).getCollisionShape(level, p).isEmpty();
	}
}
