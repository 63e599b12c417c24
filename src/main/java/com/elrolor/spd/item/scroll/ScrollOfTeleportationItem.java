/*
 * Reading teleports the reader through ScrollHelpers.safeRandomTeleport with the argument 32.
 * Reading time, effect checks and consumption all come from SpdScrollItem.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.util.ScrollHelpers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ScrollOfTeleportationItem extends SpdScrollItem {
	public ScrollOfTeleportationItem(Properties props) { super(props); }

	@Override protected void onRead(ServerLevel level, Player player, ItemStack stack) {
		ScrollHelpers.safeRandomTeleport(level, player, 32);
	}
}
