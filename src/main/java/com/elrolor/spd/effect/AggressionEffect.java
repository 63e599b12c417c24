/*
 * Harmful mob effect with no tick logic of its own; it sets only its category and color and
 * publishes two durations, 100 ticks for hostile mobs and 400 for allied ones.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AggressionEffect extends MobEffect {

    /** Duration in ticks when applied to hostile mobs. */
    public static final int DURATION_HOSTILE_TICKS = 100;
    /** Duration in ticks when applied to allied mobs. */
    public static final int DURATION_ALLY_TICKS = 400;

    public AggressionEffect() {
        super(MobEffectCategory.HARMFUL, 0xCC4444);
    }
}
