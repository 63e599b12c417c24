/*
 * Declares a harmful status effect with no behaviour of its own beyond a fixed damage multiplier
 * of 1.67.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DoomedEffect extends MobEffect {
    public static final float DAMAGE_MULTIPLIER = 1.67f;

    public DoomedEffect() {
        super(MobEffectCategory.HARMFUL, 0x2A0040);
    }
}
