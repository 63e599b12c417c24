/*
 * Reading the scroll hands the whole effect to ScrollHelpers.teleportToNearestVillage for the
 * reader and level. This class adds nothing else.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.util.ScrollHelpers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Scroll of Passage: delegates to {@link ScrollHelpers#teleportToNearestVillage} to send
 * the reader to the nearest village.
 */
public class ScrollOfPassageItem extends SpdScrollItem {
    public ScrollOfPassageItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        ScrollHelpers.teleportToNearestVillage(level, player);
    }
}
