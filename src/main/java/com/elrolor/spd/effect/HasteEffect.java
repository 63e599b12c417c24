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
 * Haste potion: a transient MOVEMENT_SPEED modifier, set from the live instance
 * when the effect starts and on every tick, and removed through {@link #clearModifier}.
 */
public class HasteEffect extends MobEffect {

    public static final Identifier MODIFIER_ID =
            Identifier.fromNamespaceAndPath("spd", "haste_speed");

    public HasteEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x57ADFF);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // Called on every add with the incoming amplifier; the merge may have kept a stronger one.
        MobEffectInstance live = entity.getEffect(ModEffects.HASTE);
        applyModifier(entity, live != null ? live.getAmplifier() : amplifier);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    /** Follows a hidden weaker instance once it takes over. */
    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        applyModifier(entity, amplifier);
        return true;
    }

    public static void applyModifier(LivingEntity entity, int amplifier) {
        AttributeInstance inst = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst == null) {
            return;
        }
        // Idempotent: re-apply fresh so an amplifier change updates the value.
        inst.removeModifier(MODIFIER_ID);
        // +200% at amplifier 0, +500% at amplifier >= 1 (ADD_MULTIPLIED_TOTAL).
        double amount = amplifier >= 1 ? 5.0 : 2.0;
        inst.addTransientModifier(new AttributeModifier(MODIFIER_ID, amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    public static void clearModifier(LivingEntity entity) {
        AttributeInstance inst = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst != null) {
            inst.removeModifier(MODIFIER_ID);
        }
    }
}
