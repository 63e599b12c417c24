/*
 * Harmful effect with no behavior of its own, defining only category and color.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DreadEffect extends MobEffect {

    public DreadEffect() {
        super(MobEffectCategory.HARMFUL, 0x1A0A0A);
    }
}
