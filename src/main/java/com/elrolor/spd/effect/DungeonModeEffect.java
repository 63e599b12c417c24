/*
 * Declares a neutral status effect that adds no start, tick or removal behaviour of its own.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DungeonModeEffect extends MobEffect {
    public DungeonModeEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFFFFFFFF);
    }
}
