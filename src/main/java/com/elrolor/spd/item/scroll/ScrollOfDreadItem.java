/*
 * Reading the scroll applies DREAD for 20 seconds to each living mob in the reader's vision sphere
 * that is not immune. A mob qualifies if it is a monster or is currently targeting the reader.
 * Each affected mob then has the reader recorded as its terror source through TerrorEffect.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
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

/**
 * Scroll of Dread: applies Dread to every non-immune monster in vision (and any mob
 * targeting the reader), with {@code player} set as the terror source.
 */
public class ScrollOfDreadItem extends SpdScrollItem {
    /** Dread duration: 20 seconds. */
    public static final int DREAD_DURATION_TICKS = 400;

    public ScrollOfDreadItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        double r = SpdVision.visionRadius(player);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, SpdVision.visionBox(player),
                LivingEntity::isAlive)) {
            // Squared-distance check against the vision radius; the box query alone would include
            // its corners.
            if (mob.distanceToSqr(player) > r * r) continue;
            // Checked before the category and target test, so an immune mob is skipped even if it
            // is targeting the reader.
            if (EntityClassHelper.immuneToDread(mob)) continue;
            // Monsters in vision and anything whose target IS the player.
            if (mob.getType().getCategory() != MobCategory.MONSTER
                    && mob.getTarget() != player) continue;
            // The effect is non-ambient, with visible particles and an icon.
            mob.addEffect(new MobEffectInstance(ModEffects.DREAD, DREAD_DURATION_TICKS,
                    0, false, true, true));
            // Set after the effect is added, so each dreaded mob has the reader as its source.
            // Mobs skipped above get no source.
            TerrorEffect.setSource(mob, player);
        }
    }
}
