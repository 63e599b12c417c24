// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The ammo a crossbow is loaded with. */
public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) { this.items = items; }

    public static ChargedProjectiles of(ItemStack stack) { return new ChargedProjectiles(List.of(stack.copy())); }

    public static ChargedProjectiles of(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack s : stacks) copies.add(s.copy());
        return new ChargedProjectiles(List.copyOf(copies));
    }

    public boolean contains(Item item) {
        for (ItemStack s : items) if (s.is(item)) return true;
        return false;
    }

    public List<ItemStack> getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : items) out.add(s.copy());
        return out;
    }

    public boolean isEmpty() { return items.isEmpty(); }
}
