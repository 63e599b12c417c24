/*
 * A beneficial display-only effect that carries the visible timer for regenerative healing.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class RegenerativeHealingGuiEffect extends MobEffect {
    public RegenerativeHealingGuiEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF33AACC);
    }
}
