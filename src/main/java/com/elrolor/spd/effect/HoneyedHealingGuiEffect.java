package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Visual companion for {@link HoneyedHealingEffect}: the icon in the effect
 * list whose timer tracks the healing pool. Display only.
 */
public class HoneyedHealingGuiEffect extends MobEffect {

    public HoneyedHealingGuiEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFCC00);
    }
}
