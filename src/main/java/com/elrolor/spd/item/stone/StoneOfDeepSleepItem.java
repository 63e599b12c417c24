/*
 * A thrown stone that puts its resolved target into MAGICAL_SLEEP with no expiry. Nothing happens
 * when no target resolves. Unlike aggression, bosses, the thrower and allies are not excluded.
 */
package com.elrolor.spd.item.stone;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StoneOfDeepSleepItem extends SpdStoneItem {
	public StoneOfDeepSleepItem(Properties props) { super(props); }

	@Override
	public void onImpact(ServerLevel level, Player thrower, HitResult hit, Vec3 impactPos) {
		LivingEntity t = resolveTarget(level, hit, impactPos, thrower);
		if (t == null) return;
		// -1 = infinite duration
		t.addEffect(new MobEffectInstance(ModEffects.MAGICAL_SLEEP, -1, 0, false, true, true));
	}
}
