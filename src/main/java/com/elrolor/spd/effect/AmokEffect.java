/*
 * Harmful mob effect with no tick logic; it sets only category and color.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AmokEffect extends MobEffect {
    public AmokEffect() {
        super(MobEffectCategory.HARMFUL, 0xCC2222);
    }
}
