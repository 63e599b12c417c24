package com.elrolor.spd.enchantments;

import com.elrolor.spd.init.ModItems;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/** The few set-ups the enchantment tests share beyond the shared TestWorld. */
final class Play {
    private Play() {}

    /** The item with the enchantment at the level, through the registry the level serves. */
    static ItemStack enchanted(ServerLevel level, Item item, String id, int lvl) {
        Holder<Enchantment> holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", id)));
        ItemStack stack = new ItemStack(item);
        stack.enchant(holder, lvl);
        return stack;
    }

    static void ring(net.minecraft.world.entity.LivingEntity e) {
        e.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.RING_TEST.get()));
    }
}
