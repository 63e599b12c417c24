package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Visual companion for {@link HerbalArmorEffect}: the icon in the effect list
 * whose timer tracks the herbal armor pool. Display only.
 */
public class HerbalArmorGuiEffect extends MobEffect {

    public HerbalArmorGuiEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x88AA44);
    }
}
