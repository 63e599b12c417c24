/*
 * Freezes movement with a movement-speed modifier of -1.0 under a fixed id, and does no per-tick
 * work. The static helpers add and remove that same modifier directly. reduceByDamage shortens the
 * remaining duration in proportion to damage taken, and removes both the effect and the modifier
 * once no time is left.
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

public class ParalyzedEffect extends MobEffect {
    /**
     * One id is shared by the effect's own modifier and by applyModifiers and clearModifiers, so
     * every path adds or removes the same entry.
     */
    public static final Identifier SPEED_MOD_ID = Identifier.fromNamespaceAndPath("spd", "paralyzed_speed");
    public static final int DEFAULT_DURATION_TICKS = 200;
    public static final int TICKS_PER_DAMAGE = 10;

    public ParalyzedEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFDB65);
        // ADD_MULTIPLIED_TOTAL scales the final speed by (1 + amount), so -1.0 gives a speed of 0.
        addAttributeModifier(Attributes.MOVEMENT_SPEED,
                SPEED_MOD_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {}

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Always false, so the periodic tick never runs for this effect and the duration alone
        // ends it.
        return false;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    public static void clearModifiers(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(SPEED_MOD_ID);
    }

    public static void applyModifiers(LivingEntity entity) {
        // Removing first leaves exactly one modifier under this id, however many times the method
        // is called.
        clearModifiers(entity);
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addTransientModifier(new AttributeModifier(SPEED_MOD_ID,
                    -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public static void reduceByDamage(LivingEntity entity, float amount) {
        MobEffectInstance inst = entity.getEffect(ModEffects.PARALYZED);
        if (inst == null || amount <= 0f) return;
        // Each point of damage removes 10 ticks, with a minimum of 1. For example, 2.5 damage
        // removes 25 ticks, and 0.04 damage rounds to 0, which is raised to 1.
        int reduce = Math.max(1, Math.round(amount * TICKS_PER_DAMAGE));
        int next = inst.getDuration() - reduce;
        // Example: 150 ticks left and 15 damage gives next = 0, so the effect ends and the speed
        // modifier is cleared.
        if (next <= 0) {
            entity.removeEffect(ModEffects.PARALYZED);
            clearModifiers(entity);
        } else {
            // Adding onto a live instance merges with it instead of replacing it, so the old
            // instance is removed first. The shorter duration is then re-added with the same
            // amplifier and flags.
            entity.removeEffect(ModEffects.PARALYZED);
            entity.addEffect(new MobEffectInstance(ModEffects.PARALYZED,
                    next, inst.getAmplifier(), inst.isAmbient(),
                    inst.isVisible(), inst.showIcon()));
        }
    }
}
