package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Max-health boost: a transient MAX_HEALTH bonus of 4 + 5% of base max
 * health (doubled at amplifier >= 1, at least 1), following the live instance
 * on start and on every tick; only a rise of the max is healed. Clearing the
 * bonus clamps health to the new max.
 */
public class MaxHealthBoostEffect extends MobEffect {

    public static final Identifier MODIFIER_ID =
            Identifier.fromNamespaceAndPath("spd", "max_health_boost");

    public MaxHealthBoostEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE67E22);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // Called on every add with the incoming amplifier; the merge may have kept a stronger one.
        MobEffectInstance live = entity.getEffect(ModEffects.MAX_HEALTH_BOOST);
        float before = entity.getMaxHealth();
        applyModifier(entity, computeBoost(entity, live != null ? live.getAmplifier() : amplifier));
        if (entity.getMaxHealth() > before) {
            entity.heal(entity.getMaxHealth() - before);
        }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    /** Follows a hidden weaker instance once it takes over. */
    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        applyModifier(entity, computeBoost(entity, amplifier));
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
        return true;
    }

    /** 4 hp + 5% of base max hp, doubled at level II+, at least 1 hp. */
    public static float computeBoost(LivingEntity entity, int amplifier) {
        AttributeInstance max = entity.getAttribute(Attributes.MAX_HEALTH);
        double base = max != null ? max.getBaseValue() : 20.0;
        // Use the base value so the result can't compound on an existing boost.
        if (max != null && max.hasModifier(MODIFIER_ID)) {
            base = max.getBaseValue();
        }
        float boost = (float) (4.0 + base * 0.05);
        if (amplifier >= 1) {
            boost *= 2f;
        }
        return Math.max(1f, boost);
    }

    public static void applyModifier(LivingEntity entity, float boost) {
        AttributeInstance max = entity.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) {
            return;
        }
        max.removeModifier(MODIFIER_ID);
        max.addTransientModifier(new AttributeModifier(MODIFIER_ID, boost,
                AttributeModifier.Operation.ADD_VALUE));
    }

    public static void clearModifier(LivingEntity entity) {
        AttributeInstance max = entity.getAttribute(Attributes.MAX_HEALTH);
        if (max != null) {
            max.removeModifier(MODIFIER_ID);
        }
        if (entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }
}
