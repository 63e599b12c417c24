/*
 * Reads an enchantment's level from the armour a living entity wears. getAnyArmorLevel takes the
 * highest level over the head, chest, legs and feet slots and reports 0 when none carries it or
 * the registry lookup fails.
 */
package com.elrolor.spd.util;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class ArmorEnchantHelper {
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ArmorEnchantHelper() {}

    public static int getAnyArmorLevel(ServerLevel level, LivingEntity entity, ResourceKey<Enchantment> key) {
        if (level == null || entity == null) return 0;
        try {
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(key);
            int best = 0;
            for (EquipmentSlot slot : ARMOR_SLOTS) {
                ItemStack stack = entity.getItemBySlot(slot);
                if (!stack.isEmpty()) best = Math.max(best, EnchantmentHelper.getItemEnchantmentLevel(holder, stack));
            }
            return best;
        } catch (Exception ignored) {
            // A key missing from the registry reads as level 0.
            return 0;
        }
    }
}
