/*
 * A thrown stone that gives its resolved target TERROR for 400 ticks (20 seconds). Nothing happens
 * when no target resolves.
 */
package com.elrolor.spd.item.stone;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StoneOfFearItem extends SpdStoneItem {
	public StoneOfFearItem(Properties props) { super(props); }

	@Override
	public void onImpact(ServerLevel level, Player thrower, HitResult hit, Vec3 impactPos) {
		LivingEntity t = resolveTarget(level, hit, impactPos, thrower);
		if (t == null) return;
		t.addEffect(new MobEffectInstance(ModEffects.TERROR, 400, 0, false, true, true));
		// With a null thrower the effect still applies, but no source is recorded.
		if (thrower != null) TerrorEffect.setSource(t, thrower);
	}
}
