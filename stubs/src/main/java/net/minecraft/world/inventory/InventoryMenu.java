// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** The player's own inventory menu (open when no other container is). */
public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Player owner) {
        super(0);
        this.owner = owner;
    }
}
