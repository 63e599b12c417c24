/*
 * Neutral marker effect with no tick of its own; event/effect/SleepHandlers and ImmobilizeHandlers do the sleeping and the slowdown.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class MagicalSleepEffect extends MobEffect {
    public MagicalSleepEffect() {
        super(MobEffectCategory.NEUTRAL, 0x6677CC);
    }
}
