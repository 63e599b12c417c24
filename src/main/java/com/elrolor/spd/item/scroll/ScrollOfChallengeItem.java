/*
 * Reading the scroll alerts monsters within 48 blocks, then gives AMOK for 20 seconds to every
 * living monster inside the reader's vision radius. It always finishes by spawning a Challenge
 * Zone at the reader's block position with a value of 2000, even when no monster was affected.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.entity.cloud.ChallengeZoneEntity;
import com.elrolor.spd.init.ModEffects;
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
 * Scroll of Challenge: like Rage, it alerts nearby monsters and throws every monster in
 * vision into Amok, then plants a Challenge Zone under the reader.
 */
public class ScrollOfChallengeItem extends SpdScrollItem {
    public ScrollOfChallengeItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // Alert monsters within 48 blocks; then Amok any monster in vision.
        ScrollHelpers.alertMonsters(level, player, 48.0);
        // The box query is only a coarse prefilter. The squared-distance test below trims its
        // corners to a true sphere of radius r.
        double r = SpdVision.visionRadius(player);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, SpdVision.visionBox(player),
                LivingEntity::isAlive)) {
            // Comparing squared distances avoids a square root. With r = 8, a mob 9 blocks away
            // (81 > 64) is skipped.
            if (mob.distanceToSqr(player) > r * r) continue;
            // Only the MONSTER category is affected, so passive and neutral mobs in range are left
            // alone.
            if (mob.getType().getCategory() != MobCategory.MONSTER) continue;
            // 400 ticks is 20 seconds. The flags give a non-ambient effect with visible particles
            // and an icon.
            mob.addEffect(new MobEffectInstance(ModEffects.AMOK, 400, 0, false, true, true));
        }
        // Plant the Challenge Zone under the caster regardless of whether any monster was hit.
        ChallengeZoneEntity.spawn(level, player.blockPosition(), 2000);
    }
}
