/*
 * Derives scaling numbers for SPD-style content from two sources: a depth that every method pins
 * to 1, and a hero level computed from the entity's max health. Depth-based formulas therefore
 * return fixed values. heroLevel, barkskinLevel, arcaneArmorLevel and blockingProcChance change as
 * max health grows.
 */
package com.elrolor.spd.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Progression measures for SPD-side scaling: depth (pinned to 1) and the hero
 * level derived from max health.
 */
public final class SpdProgression {
    private SpdProgression() {}

    /**
     * Current depth. There are no floors in this mod, so depth is pinned to 1.
     * Swap in a real depth source here if one exists later.
     */
    public static int depth(LivingEntity entity) {
        return 1;
    }

    /** Entity-independent variant; always 1. */
    public static int depth() {
        return 1;
    }

    /** Depth for floor-content scaling — always 1 (no floors in this mod). Kept as a
     * named seam so content-scaling call sites don't read as hero-level scaling. */
    public static int scalingDepth(LivingEntity entity) {
        return depth(entity);
    }

    /** Always false; there is no floor source. */
    public static boolean isBossFloor(ServerLevel level, BlockPos pos) {
        return false;
    }

    /**
     * Example: 37 max HP gives 4.4, which rounds to 4, while 38 gives 4.6, which rounds to 5.
     */
    public static int heroLevel(LivingEntity entity) {
        // Rounded to the nearest level, not floored.
        return Math.max(1, Math.round(heroLevelExact(entity)));
    }

    public static int heroLevel(Player player) {
        // The cast selects the LivingEntity overload; without it, the call would resolve back to
        // this method and recurse.
        return heroLevel((LivingEntity) player);
    }

    /** Fractional form, for values climbing gently within a level rather than stepping. */
    public static float heroLevelExact(LivingEntity entity) {
        // (max HP - 15) / 5, at least 1.
        float attr = entity.getMaxHealth();
        // Example: 20 max HP gives exactly 1 and 40 gives 5, and anything at or below 20 is
        // clamped to 1.
        return Math.max(1.0F, (attr - 15.0F) / 5.0F);
    }

    /** Barkskin level: 2 + hero level / 3. */
    public static int barkskinLevel(LivingEntity entity) {
        // Integer division: hero levels 1 and 2 give 2, 3 through 5 give 3, and 6 gives 4.
        return 2 + heroLevel(entity) / 3;
    }

    /** Arcane armor level: 5 + hero level / 2. */
    public static int arcaneArmorLevel(LivingEntity entity) {
        // Integer division: hero level 1 gives 5, levels 2 and 3 give 6, and level 5 gives 7.
        return 5 + heroLevel(entity) / 2;
    }

    /** Blocking proc chance: (raw + 1) / (raw + 20), where raw = (max HP - 15) / 5
     * without the minimum of 1. */
    public static float blockingProcChance(LivingEntity attacker) {
        heroLevelExact(attacker);
        // raw is unclamped, so low max health lowers the chance. 20 HP gives raw 1 and 2/21 ≈
        // 0.095, 10 HP gives 0/19 = 0, and 110 HP gives 20/39 ≈ 0.51. Below 10 HP the result is
        // negative.
        float raw = (attacker.getMaxHealth() - 15.0F) / 5.0F;
        return (raw + 1.0F) / (raw + 20.0F);
    }

    /** Herbal armor block cap: (depth + 5) / 2. */
    public static float herbalArmorMaxBlock(LivingEntity entity) {
        // With depth pinned to 1, this is always 3.0.
        return (depth(entity) + 5) / 2.0F;
    }

    /** Toxic gas damage: 1 + depth / 5. */
    public static float toxicGasDamage(LivingEntity entity) {
        // Float division keeps the fraction: depth 1 gives 1.2.
        return 1F + depth(entity) / 5F;
    }

    public static float stormCloudFieryDamage(LivingEntity entity) {
        // Same formula as toxicGasDamage, so also 1.2 at depth 1.
        return 1F + depth(entity) / 5F;
    }

    public static float aquaBrewFieryDamage(LivingEntity entity, RandomSource random) {
        int depth = depth(entity);
        float min = 5F + depth;
        float max = 10F + 2F * depth;
        // Uniform in [min, max) because nextFloat is below 1. At depth 1, that is from 6 up to 12.
        return min + random.nextFloat() * (max - min);
    }
}
