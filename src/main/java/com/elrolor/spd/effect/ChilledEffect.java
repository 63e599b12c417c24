/*
 * Harmful slow whose strength follows the remaining duration. Every tick it recomputes a
 * multiplicative modifier on movement and attack speed, and it drops the effect when the entity is
 * in or beside heat. A remaining duration at or above FREEZE_THRESHOLD_TICKS clears the slow
 * instead and hands off to FrozenEffect. The static helpers are public, so the same modifier IDs
 * can be applied, cleared or melt-tested outside the effect tick.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Chilled: slows movement and attack speed in proportion to the remaining duration.
 *
 * <p>Starting the effect clears burning and fire. A chill of {@code >= 200} ticks converts to
 * Frozen. Standing in or next to fire, lava or a lit campfire melts the chill.</p>
 *
 * <p>Modifiers are applied directly here on every tick and removed by ID on melt or conversion,
 * and by SpeedEffectHandlers on removal or expiry.</p>
 */
public class ChilledEffect extends MobEffect {

    /** Modifier ID for Chilled's slowdown on movement speed. */
    public static final Identifier MOVE_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("spd", "chilled_movement");
    /** Sibling of {@link #MOVE_MODIFIER_ID} — applied to attack speed with the same amount. */
    public static final Identifier ATTACK_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("spd", "chilled_attack");
    /** Alias of {@link #MOVE_MODIFIER_ID}. */
    @Deprecated
    public static final Identifier MODIFIER_ID = MOVE_MODIFIER_ID;

    /**
     * Checked both when the effect starts and on every tick. Conversion happens only at or above
     * this value, so the Frozen duration handed over is always exactly this value.
     */
    public static final int FREEZE_THRESHOLD_TICKS = 200;

    public ChilledEffect() {
        super(MobEffectCategory.HARMFUL, 0x87CEEB);
    }

    /** @return the speed multiplier for the given remaining-ticks duration (0.5 to 1.0). */
    public static double speedFactor(int durationTicks) {
        // Example: 40 ticks is 2 s, giving 1.0 - 0.2 = 0.8. At 100 ticks or more the result
        // reaches the 0.5 floor, and a negative duration counts as 0, giving 1.0.
        double seconds = Math.max(0, durationTicks) / 20.0;
        return Math.max(0.5, 1.0 - 0.10 * seconds);
    }

    /**
     * Apply both chill-driven modifiers (movement + attack speed) for the given remaining
     * duration on the given entity.
     */
    public static void applyModifierForDuration(LivingEntity entity, int durationTicks) {
        double amount = speedFactor(durationTicks) - 1.0; // 0 = no slow, -0.5 = 50% slower

        // Both attributes get the same amount. Under ADD_MULTIPLIED_TOTAL, an amount of -0.2
        // scales each final value by 0.8.
        applyOne(entity, Attributes.MOVEMENT_SPEED, MOVE_MODIFIER_ID, amount);
        applyOne(entity, Attributes.ATTACK_SPEED,   ATTACK_MODIFIER_ID, amount);
    }

    /**
     * Replaces the modifier with the given ID; {@code amount == 0} leaves it removed.
     */
    private static void applyOne(LivingEntity entity, Holder<Attribute> attribute,
                                  Identifier id, double amount) {
        AttributeInstance inst = entity.getAttribute(attribute);
        // Entities lacking the attribute are skipped silently.
        if (inst == null) return;
        // Removing first lets the same ID be re-added each tick with a fresh amount, rather than
        // clashing with or stacking on the previous modifier.
        inst.removeModifier(id);
        if (amount != 0.0) {
            inst.addTransientModifier(new AttributeModifier(
                    id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public static void clearModifier(LivingEntity entity) {
        clearOne(entity, Attributes.MOVEMENT_SPEED, MOVE_MODIFIER_ID);
        clearOne(entity, Attributes.ATTACK_SPEED,   ATTACK_MODIFIER_ID);
    }

    private static void clearOne(LivingEntity entity,
                                  Holder<Attribute> attribute,
                                  Identifier id) {
        AttributeInstance inst = entity.getAttribute(attribute);
        if (inst != null) inst.removeModifier(id);
    }

    /** @return true iff the entity is in a melt context (lava / on fire / fire blocks / lit campfire). */
    public static boolean isMelting(LivingEntity entity) {
        // Any remaining fire ticks count as melting, even when the entity is not visibly burning.
        if (entity.isInLava() || entity.isOnFire() || entity.getRemainingFireTicks() > 0) return true;
        BlockPos pos = entity.blockPosition();
        var level = entity.level();
        // Only the entity's own block and the blocks directly above and below are scanned, not
        // horizontal neighbours.
        for (BlockPos p : new BlockPos[]{pos, pos.above(), pos.below()}) {
            BlockState st = level.getBlockState(p);
            // A campfire counts only when it exposes the LIT property and that property is true,
            // so an unlit campfire does not melt the chill.
            if (st.getBlock() instanceof BaseFireBlock
                    || st.is(Blocks.LAVA) || st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)
                    || (st.getBlock() instanceof CampfireBlock
                        && st.hasProperty(CampfireBlock.LIT)
                        && Boolean.TRUE.equals(st.getValue(CampfireBlock.LIT)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        // Chill and burning are exclusive here. Vanilla fire ticks are zeroed unconditionally
        // below, even when Burning was not present.
        if (entity.hasEffect(ModEffects.BURNING)) {
            entity.clearFire();
            entity.removeEffect(ModEffects.BURNING);
        }
        entity.clearFire();
        entity.setRemainingFireTicks(0);

        MobEffectInstance self = entity.getEffect(ModEffects.CHILLED);
        // If the instance cannot be found, the duration is 0, so the modifier amount is 0 and
        // nothing is added.
        int dur = self != null ? self.getDuration() : 0;
        if (dur >= FREEZE_THRESHOLD_TICKS) {
            convertToFrozen(entity, dur);
            return;
        }
        applyModifierForDuration(entity, dur);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (isMelting(entity)) {
            clearModifier(entity);
            entity.removeEffect(ModEffects.CHILLED);
            // Returning false after removal signals that this instance should end.
            return false;
        }
        MobEffectInstance self = entity.getEffect(ModEffects.CHILLED);
        // With no live instance there is no duration to scale by, so the modifiers are dropped
        // rather than left at their last amount.
        if (self == null) {
            clearModifier(entity);
            return false;
        }
        int dur = self.getDuration();
        if (dur >= FREEZE_THRESHOLD_TICKS) {
            convertToFrozen(entity, dur);
            return false;
        }
        // Recompute the slowdown from the remaining duration every tick.
        applyModifierForDuration(entity, dur);
        return true;
    }

    /**
     * The slow modifiers were added directly rather than registered on the effect, so they are
     * cleared before Chilled is removed and Frozen is applied.
     */
    private static void convertToFrozen(LivingEntity entity, int chillDurationTicks) {
        clearModifier(entity);
        entity.removeEffect(ModEffects.CHILLED);
        // Transfer the chill duration to Frozen, capped at the threshold.
        int frozenTicks = Math.min(chillDurationTicks, FREEZE_THRESHOLD_TICKS);
        FrozenEffect.applyOrExtend(entity, frozenTicks);
    }
}
