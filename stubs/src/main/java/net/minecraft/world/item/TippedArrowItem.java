// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

/** An arrow carrying POTION_CONTENTS; the arrow applies them to what it hurts. */
public class TippedArrowItem extends ArrowItem {
    public TippedArrowItem(Properties properties) { super(properties); }
}
