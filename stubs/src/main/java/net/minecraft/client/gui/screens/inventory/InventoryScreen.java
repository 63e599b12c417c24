// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen<Object> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.translatable("container.crafting"));
    }
}
