/*
 * Beneficial marker effect with no tick of its own; event/entity/PrismaticGuardHandlers does the guarding.
 */
package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class PrismaticGuardEffect extends MobEffect {
    public PrismaticGuardEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE0B0FF);
    }
}
