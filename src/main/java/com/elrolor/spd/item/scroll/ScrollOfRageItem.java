/*
 * Reading the scroll alerts monsters within 48 blocks, then gives AMOK for 20 seconds to every
 * living monster inside the reader's vision sphere. Alerting and Amok use separate ranges, so
 * alerted monsters outside vision are not made Amok.
 */
package com.elrolor.spd.item.scroll;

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
 * Scroll of Rage:
 * (1) alert nearby monsters (48-block radius from the caster);
 * (2) Amok every monster within the caster's vision radius.
 *
 * <p>Alert: {@link com.elrolor.spd.util.ScrollHelpers#alertMonsters}.</p>
 */
public class ScrollOfRageItem extends SpdScrollItem {
    public ScrollOfRageItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // Alert monsters within 48 blocks (not just the ones the caster can see).
        ScrollHelpers.alertMonsters(level, player, 48.0);

        // The vision box is a coarse prefilter; this radius sets the actual sphere tested below.
        double r = SpdVision.visionRadius(player);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, SpdVision.visionBox(player),
                LivingEntity::isAlive)) {
            // Squared comparison: with r = 8, a mob at distance 9 (81 > 64) is skipped.
            if (mob.distanceToSqr(player) > r * r) continue;
            // Only the MONSTER category is made Amok; other mobs in vision are ignored.
            if (mob.getType().getCategory() != MobCategory.MONSTER) continue;
            // 400 ticks is 20 seconds. The effect is non-ambient, with visible particles and an
            // icon.
            mob.addEffect(new MobEffectInstance(ModEffects.AMOK, 400, 0, false, true, true));
        }
    }
}
