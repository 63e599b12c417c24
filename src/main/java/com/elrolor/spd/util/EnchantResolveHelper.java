/*
 * Finds how strongly an enchantment applies to a hit, using the level's enchantment registry.
 * resolveLevel sends projectile hits to getLevelFromProjectile and direct melee to getLevel on the
 * main hand. getLevelFromProjectile tries the arrow's weapon stack, then its pickup stack, then
 * the owner's main and off hands, and returns the first positive level. Every lookup reports 0 on
 * failure instead of throwing.
 */
package com.elrolor.spd.util;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Server-side enchant-level resolution.
 *
 * Melee resolves off the attacker's main-hand stack; projectile hits resolve
 * off the projectile's recorded weapon / pickup stack, then the owner's hands.
 */
public final class EnchantResolveHelper {
    private EnchantResolveHelper() {}

    public static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct,
                                   ResourceKey<Enchantment> key) {
        // A projectile counts only when it is not the attacker itself.
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj, key);
        }
        // Melee is recognised by the attacker being its own direct source.
        if (direct == attacker) {
            return getLevel(level, attacker.getMainHandItem(), key);
        }
        // Any other direct entity, one that is neither the attacker nor a projectile, yields no
        // level.
        return 0;
    }

    public static int getLevel(ServerLevel level, ItemStack stack, ResourceKey<Enchantment> key) {
        // An empty or null stack is answered before the registry lookup.
        if (stack == null || stack.isEmpty()) return 0;
        try {
            Holder<Enchantment> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(key);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception ignored) {
            // A key missing from the registry makes getOrThrow throw. That failure is reported as
            // level 0 rather than passed on.
            return 0;
        }
    }

    /** Enchant level for a projectile hit; 0 when none is found or lookup fails. */
    public static int getLevelFromProjectile(ServerLevel level, Projectile projectile,
                                             ResourceKey<Enchantment> key) {
        // The holder is resolved once here for the arrow checks. The owner fallback goes through
        // getLevel, which resolves it again.
        try {
            Holder<Enchantment> holder = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(key);
            // Arrows: check the weapon they were fired from, then their pickup stack.
            if (projectile instanceof AbstractArrow arrow) {
                // Only AbstractArrow carries a weapon and pickup stack, so other projectiles skip
                // straight to the owner.
                ItemStack w = arrow.getWeaponItem();
                if (w != null && !w.isEmpty()) {
                    int lv = EnchantmentHelper.getItemEnchantmentLevel(holder, w);
                    // A 0 here does not end the search; the next source is tried. Example: a bow
                    // without the enchantment and a pickup stack at level 2 yields 2.
                    if (lv > 0) return lv;
                }
                ItemStack origin = arrow.getPickupItemStackOrigin();
                if (origin != null && !origin.isEmpty()) {
                    int lv = EnchantmentHelper.getItemEnchantmentLevel(holder, origin);
                    if (lv > 0) return lv;
                }
            }
            // Fall back to the living owner's main hand, then off hand.
            Entity owner = projectile.getOwner();
            // An owner that is missing or not a LivingEntity has no hands to check.
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = getLevel(level, living.getMainHandItem(), key);
            if (main > 0) return main;
            // The main hand wins over the off hand, and 0 from both returns 0.
            return getLevel(level, living.getOffhandItem(), key);
        } catch (Exception ignored) {
            return 0;
        }
    }
}
