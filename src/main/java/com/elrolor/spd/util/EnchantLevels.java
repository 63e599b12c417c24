/*
 * Maps a game enchant level to the zero-based SPD level, for example 3 to 2, never below 0.
 */
package com.elrolor.spd.util;

public final class EnchantLevels {
    private EnchantLevels() {}

    public static int spd(int mcLevel) {
        return Math.max(0, mcLevel - 1);
    }
}
