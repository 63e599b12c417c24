/*
 * Reading the scroll calls ScrollHelpers.retributionBlast around the reader with the flag set to
 * false, then gives the reader BLINDED and WEAKNESS_SPD for 400 ticks each. It matches the Psionic
 * Blast scroll except for that flag.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.ScrollHelpers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Scroll of Retribution: triggers {@link ScrollHelpers#retributionBlast} around the reader
 * with the flag set to {@code false}, then blinds and weakens the reader for 20 seconds.
 */
public class ScrollOfRetributionItem extends SpdScrollItem {

    public ScrollOfRetributionItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // The blast runs before the reader's own effects are added.
        ScrollHelpers.retributionBlast(level, player, false);
        // 400 ticks is 20 seconds. Both effects are non-ambient, with visible particles and icons.
        player.addEffect(new MobEffectInstance(ModEffects.BLINDED, 400, 0, false, true, true));
        player.addEffect(new MobEffectInstance(ModEffects.WEAKNESS_SPD, 400, 0, false, true, true));
    }
}
