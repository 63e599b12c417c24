/*
 * A thrown stone that gives its resolved target AGGRESSION. It gives 20 seconds if the target is
 * the thrower or allied with them, and 5 seconds otherwise. No target, or a boss or miniboss,
 * means nothing happens.
 */
package com.elrolor.spd.item.stone;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StoneOfAggressionItem extends SpdStoneItem {
	public StoneOfAggressionItem(Properties props) { super(props); }

	@Override
	public void onImpact(ServerLevel level, Player thrower, HitResult hit, Vec3 impactPos) {
		LivingEntity t = resolveTarget(level, hit, impactPos, thrower);
		if (t == null) return;
		if (EntityClassHelper.isBoss(t) || EntityClassHelper.isMiniboss(t)) return; // bosses are unaffected
		// Alliance is checked in both directions. A null thrower always counts as not allied.
		boolean allyOrSelf = (t == thrower) || (thrower != null && (t.isAlliedTo(thrower) || thrower.isAlliedTo(t)));
		// Converted to ticks below: an ally gets 20*20 = 400 ticks, an enemy 5*20 = 100 ticks.
		int seconds = allyOrSelf ? 20 : 5;
		t.addEffect(new MobEffectInstance(ModEffects.AGGRESSION, seconds * 20, 0, false, true, true));
	}
}
