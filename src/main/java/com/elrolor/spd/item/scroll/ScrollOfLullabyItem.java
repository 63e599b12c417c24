/*
 * Reading the scroll gives DROWSY for 100 ticks to the reader first, then to every other living
 * entity within the reader's vision radius. The vision box gives the candidates, and a
 * squared-distance test limits them to a sphere.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdVision;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Scroll of Lullaby: a 5s drowsy pulse on the reader and on every living entity
 * within the reader's vision radius.
 */
public class ScrollOfLullabyItem extends SpdScrollItem {
    /** 5 seconds. */
    public static final int DROWSY_TICKS = 100;

    public ScrollOfLullabyItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // The radius is read once and used for every candidate in the loop.
        double r = SpdVision.visionRadius(player);
        // Self
        player.addEffect(new MobEffectInstance(ModEffects.DROWSY, DROWSY_TICKS,
                0, false, true, true));
        // Everything else alive in vision range.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                SpdVision.visionBox(player), LivingEntity::isAlive)) {
            // The reader already received the effect above. Skipping it here stops a second
            // application in the same read.
            if (e == player) continue;
            // A squared comparison, so an entity at distance 10 with r = 8 (100 > 64) stays awake.
            if (e.distanceToSqr(player) > r * r) continue;
            boolean allyOrPet = e.isAlliedTo(player)
                    || (e instanceof OwnableEntity own && own.getOwner() == player);
            // Every non-ally is treated as hostile or neutral.
            boolean hostileOrNeutral = true;
            if (!hostileOrNeutral && !allyOrPet) continue;
            // Uses the same duration and flags as the reader's own effect.
            e.addEffect(new MobEffectInstance(ModEffects.DROWSY, DROWSY_TICKS,
                    0, false, true, true));
        }
    }
}
