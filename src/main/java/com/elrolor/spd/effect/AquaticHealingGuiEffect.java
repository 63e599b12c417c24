package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** display-only companion effect for aquatic healing HUD duration */
public class AquaticHealingGuiEffect extends MobEffect {
    public AquaticHealingGuiEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF00A3FF);
    }
}
