/*
 * Reading terrifies every living mob within the reader's vision radius that is either a monster or
 * currently targeting the reader. Each affected mob gets TERROR for 400 ticks with the reader
 * recorded as its source. Unlike the other scrolls, there is no line-of-sight check, only
 * distance.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdVision;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ScrollOfTerrorItem extends SpdScrollItem {
	public ScrollOfTerrorItem(Properties props) { super(props); }

	@Override protected void onRead(ServerLevel level, Player player, ItemStack stack) {
		double r = SpdVision.visionRadius(player);
		for (Mob mob : level.getEntitiesOfClass(Mob.class, SpdVision.visionBox(player), LivingEntity::isAlive)) {
			// The query box is a cube, so comparing squared distance against r*r trims its corners
			// to a sphere without a square root.
			if (mob.distanceToSqr(player) > r * r) continue;
			// Non-monster mobs are affected only while the reader is their current target.
			if (mob.getType().getCategory() != MobCategory.MONSTER && mob.getTarget() != player) continue;
			mob.addEffect(new MobEffectInstance(ModEffects.TERROR, 400, 0, false, true, true));
			TerrorEffect.setSource(mob, player); // the reader is the source of the terror
		}
	}
}
