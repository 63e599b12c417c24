/*
 * Reading the scroll enthralls at most one hostile monster and charms every other monster in the
 * reader's vision for 400 ticks. onRead first picks the enthrallment target, then charms
 * everything else in a second pass, then handles the target. A mob counts as hostile only if its
 * type is in the MONSTER category. The target is charmed as well. Unless it is immune, it is also
 * given a permanent enthrallment and joined to the reader's ally team.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AllyTeamHelper;
import com.elrolor.spd.util.ScrollHelpers;
import com.elrolor.spd.util.SpdVision;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Siren's Song: all hostile {@link MobCategory#MONSTER} entities in vision are charmed; the one
 * under the crosshair (or nearest if none) becomes enthralled (permanent) and is assigned to the
 * reader's ally team.
 */
public class ScrollOfSirensSongItem extends SpdScrollItem {
	public ScrollOfSirensSongItem(Properties props) {
		super(props);
	}

	/** A mob whose type is in the {@link MobCategory#MONSTER} category. */
	private static boolean isHostileMonster(Mob m) {
		return m.getType().getCategory() == MobCategory.MONSTER;
	}

	/** Whether the mob is already enthralled (it can't be chosen as the enthrallment target again). */
	private static boolean alreadyEnthralled(Mob m) {
		return m.hasEffect(ModEffects.ENTHRALLED);
	}

	@Override
	protected void onRead(ServerLevel level, Player player, ItemStack stack) {
		// Target = whatever hostile the CROSSHAIR is on; fall back to the nearest hostile in vision if
		// it isn't a valid hostile. At most ONE monster can become enthralled per cast.
		Mob target = null;
		// The crosshair lookup uses the vision radius as its reach. The mob must still pass the
		// same hostility, not-yet-enthralled and in-vision checks as the fallback search.
		if (ScrollHelpers.lookTarget(player, SpdVision.visionRadius(player)) instanceof Mob m
				&& isHostileMonster(m) && !alreadyEnthralled(m) && SpdVision.inVision(player, m))
			target = m;
		if (target == null) {
			// Starting at Double.MAX_VALUE lets the first qualifying mob win. The strict
			// comparison keeps the earlier mob on a tie, so mobs at squared distances 9 and 9
			// leave the first one chosen.
			double bestD = Double.MAX_VALUE;
			for (Mob m : level.getEntitiesOfClass(Mob.class, SpdVision.visionBox(player), LivingEntity::isAlive)) {
				if (!isHostileMonster(m) || alreadyEnthralled(m) || !SpdVision.inVision(player, m))
					continue;
				double d = m.distanceToSqr(player);
				if (d < bestD) {
					bestD = d;
					target = m;
				}
			}
		}

		// Charm EVERY hostile in vision except the one chosen for enthrallment, which is handled below.
		// Re-casting resets charm timers.
		for (Mob m : level.getEntitiesOfClass(Mob.class, SpdVision.visionBox(player), LivingEntity::isAlive)) {
			// Already-enthralled monsters are not skipped here, so they are charmed again and
			// their charmer is reset to the reader.
			if (!isHostileMonster(m) || !SpdVision.inVision(player, m) || m == target)
				continue;
			// 400 ticks is 20 seconds at 20 ticks per second.
			m.addEffect(new MobEffectInstance(ModEffects.CHARMED, 400, 0, false, true, true), player);
			CharmedEffect.setCharmer(m, player);
		}

		if (target == null)
			return;
		// Returning here means an immune target never receives ENTHRALLED and never joins the ally
		// team.
		if (EntityClassHelper.immuneToEnthralled(target)) {
			// Can't be enthralled, but the scroll still CHARMS it.
			target.addEffect(new MobEffectInstance(ModEffects.CHARMED, 400, 0, false, true, true), player);
			CharmedEffect.setCharmer(target, player);
			return;
		}
		// Charmed first, then enthralled and added to the reader's ally team.
		target.addEffect(new MobEffectInstance(ModEffects.CHARMED, 400, 0, false, true, true), player);
		CharmedEffect.setCharmer(target, player);
		// A duration of -1 makes the effect infinite, so enthrallment does not wear off on its
		// own.
		target.addEffect(new MobEffectInstance(ModEffects.ENTHRALLED, -1, 0, false, true, true), player);
		AllyTeamHelper.assignAllyToLeaderTeam(level, player, target);
	}
}
