/*
 * Neutral effect with no behavior of its own, defining only category and color.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DrowsyEffect extends MobEffect {

    public DrowsyEffect() {
        super(MobEffectCategory.NEUTRAL, 0x8899AA);
    }
}
