/*
 * A beneficial marker effect with no tick logic or attribute modifiers.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class PurificationBarrierEffect extends MobEffect {
    public PurificationBarrierEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE8F0FF);
    }
}
