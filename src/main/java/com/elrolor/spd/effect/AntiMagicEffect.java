/*
 * Beneficial mob effect with no tick logic; it sets only category and color.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AntiMagicEffect extends MobEffect {
    public AntiMagicEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x88AAFF);
    }
}
