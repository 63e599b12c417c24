// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 36 main slots (0-8 hotbar, the selected one is the main hand) plus, as slots 36-40, the
 * worn armor (feet, legs, chest, head) and the off hand, which the player keeps.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND };

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) throw new IllegalArgumentException("Invalid selected slot");
        this.selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

    public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return slot - INVENTORY_SIZE < EQUIPMENT.length ? player.getItemBySlot(EQUIPMENT[slot - INVENTORY_SIZE]) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot - INVENTORY_SIZE < EQUIPMENT.length) player.setItemSlot(EQUIPMENT[slot - INVENTORY_SIZE], stack);
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(count);
    }

    /** Moves the stack in: first onto matching stacks, then into free slots. The stack shrinks by what fit; true if anything did. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Merging here only scans the 36 main slots in order, unlike the game, which tries the
        // selected hotbar stack first and then the off hand before the rest.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack cur = items.get(i);
            if (!cur.isEmpty() && cur.isStackable() && ItemStack.isSameItemSameComponents(cur, stack)) {
                int move = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                if (move > 0) { cur.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(move));
                stack.shrink(move);
            }
        }
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) stack.setCount(0);
        return stack.getCount() < before || stack.isEmpty();
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++)
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        return -1;
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++)
            if (!getItem(i).isEmpty() && ItemStack.isSameItemSameComponents(getItem(i), stack)) return true;
        return false;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
