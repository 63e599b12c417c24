/*
 * Harmful marker effect with no modifier of its own; event/effect/WeaknessSpdHandlers scales the damage dealt.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class WeaknessSpdEffect extends MobEffect {
    public WeaknessSpdEffect() {
        super(MobEffectCategory.HARMFUL, 0x484D48);
    }
}
