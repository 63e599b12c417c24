// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An enchantment as a data file defines it: its description and definition (supported items, weight,
 * max level, slots). Effects are left out: the mod's handlers do the enchantments' work.
 */
public record Enchantment(Component description, EnchantmentDefinition definition) {

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int weight, int maxLevel, List<EquipmentSlotGroup> slots) {}

    /** Plain factory for a data-file loader: the "description", "supported_items", "weight", "max_level" and "slots" fields. */
    public static Enchantment create(Component description, HolderSet<Item> supportedItems, int weight, int maxLevel,
            List<EquipmentSlotGroup> slots) {
        return new Enchantment(description, new EnchantmentDefinition(supportedItems, weight, maxLevel, List.copyOf(slots)));
    }

    public int getMaxLevel() { return definition.maxLevel(); }

    public int getMinLevel() { return 1; }

    public int getWeight() { return definition.weight(); }

    public HolderSet<Item> getSupportedItems() { return definition.supportedItems(); }

    public boolean isSupportedItem(ItemStack stack) { return definition.supportedItems().contains(stack.getItemHolder()); }

    public boolean canEnchant(ItemStack stack) { return isSupportedItem(stack); }

    public boolean matchingSlot(EquipmentSlot slot) {
        for (EquipmentSlotGroup g : definition.slots()) if (g.test(slot)) return true;
        return false;
    }
}
