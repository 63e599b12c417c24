/*
 * Harmful marker effect for snap freeze, with no tick of its own.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class SnapFreezeMarkerEffect extends MobEffect {
    public SnapFreezeMarkerEffect() {
        super(MobEffectCategory.HARMFUL, 0xA0E0FF);
    }
}
