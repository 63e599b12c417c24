/*
 * Turns base chances and values for brand procs into final numbers. The constant multiplier of 1.0
 * is applied by chance and scale, and chance becomes certainty when the off-hand test ring is
 * held. standardWeaponProc builds the shared level-based chance, which its LivingEntity overload
 * then passes through chance.
 */
package com.elrolor.spd.util;

import com.elrolor.spd.init.ModItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Multiplier and chance helpers for brand procs.
 */
public final class ProcPower {
    private ProcPower() {}

    /** Kept hook for future global tuning; currently neutral. */
    private static final float MULTIPLIER = 1.0F;

    public static float multiplier(LivingEntity beneficiary) {
        // The beneficiary is not consulted, so every entity gets the same factor.
        return MULTIPLIER;
    }

    /** True when the entity holds the test ring in its off hand. */
    public static boolean hasRingTest(LivingEntity entity) {
        if (entity == null) return false;
        ItemStack off = entity.getOffhandItem();
        // Checking isEmpty first means an empty off hand returns false without the item
        // comparison.
        return !off.isEmpty() && off.is(ModItems.RING_TEST.get());
    }

    /** Base chance times the multiplier; the test ring forces certainty. */
    public static float chance(LivingEntity beneficiary, float baseChance) {
        // Certainty bypasses the multiplier entirely.
        if (hasRingTest(beneficiary)) return 1.0F;
        return baseChance * multiplier(beneficiary);
    }

    public static float scale(LivingEntity beneficiary, float baseValue) {
        return baseValue * multiplier(beneficiary);
    }

    /**
     * The shared weapon-brand proc ladder: (lvl + 1) / (lvl + 4) on the SPD level
     * (enchant level - 1), i.e. 25% at enchant level 1, growing with level
     * (50% at level 3).
     */
    public static float standardWeaponProc(int enchantLevel) {
        int spdLvl = Math.max(0, enchantLevel - 1);
        // Enchant levels 0 and 1 both give 1/4 = 0.25. Level 5 gives SPD level 4, so 5/8 = 0.625.
        return (spdLvl + 1.0F) / (spdLvl + 4.0F);
    }

    /** {@link #standardWeaponProc(int)} with the off-hand ring applied. */
    public static float standardWeaponProc(LivingEntity beneficiary, int enchantLevel) {
        return chance(beneficiary, standardWeaponProc(enchantLevel));
    }

    /** Power multiplier for a proc: the proc chance, but never below 1. */
    public static float powerMulti(LivingEntity beneficiary, float procChance) {
        // Any chance at or below 1 yields exactly 1, so only values above 1 raise the power.
        return Math.max(1.0F, procChance);
    }
}
