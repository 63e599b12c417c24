/*
 * Reads an enchantment's level from the armour a living entity wears. getAnyArmorLevel takes the
 * highest level over the head, chest, legs and feet slots, each read through
 * EnchantResolveHelper.getLevel, and reports 0 when none carries it or the registry lookup fails.
 */
package com.elrolor.spd.util;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ArmorEnchantHelper {
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ArmorEnchantHelper() {}

    public static int getAnyArmorLevel(ServerLevel level, LivingEntity entity, ResourceKey<Enchantment> key) {
        if (level == null || entity == null) return 0;
        int best = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            best = Math.max(best, EnchantResolveHelper.getLevel(level, entity.getItemBySlot(slot), key));
        }
        return best;
    }
}
