/*
 * Boosts movement speed through a total-multiplied modifier under a fixed id: +50% at amplifier 0
 * and +100% at amplifier 1 or higher. The modifier is set on start from the amplifier of the live
 * instance, then set again every tick from the ticking instance's amplifier, so it follows
 * whichever instance is active. Removal without re-adding happens only through clearModifier.
 */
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

public class StaminaEffect extends MobEffect {
    public static final Identifier MODIFIER_ID =
            Identifier.fromNamespaceAndPath("spd", "stamina_speed");

    public StaminaEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x33CC66);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // Called on every add with the incoming amplifier; the merge may have kept a stronger one.
        MobEffectInstance live = entity.getEffect(ModEffects.STAMINA);
        // Prefers the live instance's amplifier and falls back to the incoming one when no
        // instance is found.
        applyModifier(entity, live != null ? live.getAmplifier() : amplifier);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return true; }

    // Follows a hidden weaker instance once it takes over.
    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Reapplying every tick means a change of amplifier takes effect within one tick.
        applyModifier(entity, amplifier);
        return true;
    }

    public static void applyModifier(LivingEntity entity, int amplifier) {
        AttributeInstance inst = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst == null) return;
        // Remove-then-add keeps a single modifier under this id, so a change of amplifier replaces
        // the boost instead of stacking it.
        inst.removeModifier(MODIFIER_ID);
        // Example: a base speed of 0.1 becomes 0.15 at amplifier 0 (x1.5) and 0.2 at amplifier 1
        // or higher (x2).
        double amount = amplifier >= 1 ? 1.0 : 0.5;
        inst.addTransientModifier(new AttributeModifier(
                MODIFIER_ID,
                amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }

    public static void clearModifier(LivingEntity entity) {
        AttributeInstance inst = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst != null) inst.removeModifier(MODIFIER_ID);
    }
}
