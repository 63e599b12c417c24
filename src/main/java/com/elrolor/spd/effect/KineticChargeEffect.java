package com.elrolor.spd.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Accumulated kinetic charge, tiered by the amount conserved; each tier has
 * its own effect color.
 */
public class KineticChargeEffect extends MobEffect {

    public enum Tier { LOW, MID, HIGH }

    private final Tier tier;

    public KineticChargeEffect() {
        this(Tier.LOW);
    }

    public KineticChargeEffect(Tier tier) {
        super(MobEffectCategory.BENEFICIAL, colorFor(tier));
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    private static int colorFor(Tier tier) {
        return switch (tier) {
            case LOW -> 0xFFFFCC;
            case MID -> 0xFFAA00;
            case HIGH -> 0xFF2200;
        };
    }

    /** Strongest tier whose threshold {@code conserved} meets. */
    public static Tier tierFor(float conserved) {
        if (conserved >= 10f) return Tier.HIGH;
        if (conserved >= 5f) return Tier.MID;
        return Tier.LOW;
    }
}
