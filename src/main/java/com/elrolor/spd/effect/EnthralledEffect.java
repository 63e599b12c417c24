/*
 * Harmful marker effect with no tick of its own; the converted-ally AI in event/effect/ConvertedAllyAiHandlers reads it.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EnthralledEffect extends MobEffect {
    public EnthralledEffect() {
        super(MobEffectCategory.HARMFUL, 0xCC44AA);
    }
}
