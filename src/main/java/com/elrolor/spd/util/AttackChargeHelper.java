/*
 * Decides whether a hit should trigger weapon effects. isChargedEnough gates on the player's melee
 * charge, and allowsWeaponProc stops held bows and crossbows from triggering on direct hits, using
 * isRangedWeapon for that check. A projectile that is not the attacker itself passes both gates
 * outright.
 */
package com.elrolor.spd.util;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Attack/shot-charge gating for weapon effects.
 *
 * Player melee hits count as charged only at a full attack charge
 * (>= MIN_CHARGE). Projectiles are always allowed.
 */
public final class AttackChargeHelper {
    private AttackChargeHelper() {}

    /** Minimum attack-strength scale to count a melee hit as a full charge. */
    public static final float MIN_CHARGE = 0.9F;

    /**
     * True when the attack is charged enough: projectiles always, player melee
     * only at full charge; non-player attackers are treated as always charged.
     */
    public static boolean isChargedEnough(LivingEntity attacker, Entity direct) {
        // A missing attacker never counts as charged.
        if (attacker == null) return false;
        if (direct instanceof Projectile && direct != attacker) return true;
        if (attacker instanceof Player player) {
            // Example: a scale of 0.95 passes the 0.9 threshold, and 0.85 fails it.
            return player.getAttackStrengthScale(0.5F) >= MIN_CHARGE;
        }
        // Also reached when direct is null or a non-projectile entity, so non-player attackers
        // count as charged in those cases too.
        return true;
    }

    /**
     * True when a weapon proc may run: always for a projectile hit, and for a
     * direct hit only when the attacker's main hand is not a ranged weapon.
     */
    public static boolean allowsWeaponProc(LivingEntity attacker, Entity direct) {
        if (attacker == null || direct == null) return false;
        if (direct instanceof Projectile && direct != attacker) return true;
        // A direct hit while a bow or crossbow is in the main hand is refused, even though it
        // lands as melee.
        if (isRangedWeapon(attacker.getMainHandItem())) return false;
        return true;
    }

    public static boolean isRangedWeapon(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof BowItem || item instanceof CrossbowItem) return true;
        // The enchantability tags also catch items that are not BowItem or CrossbowItem subclasses
        // but accept bow or crossbow enchantments.
        return stack.is(ItemTags.BOW_ENCHANTABLE) || stack.is(ItemTags.CROSSBOW_ENCHANTABLE);
    }
}
