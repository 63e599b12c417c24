/*
 * Pairs itself with a vanilla Invisibility effect for the visuals, and records in a persistent
 * flag when it has placed that effect. On start, it notifies TrueInvisibilityHandlers, syncs the
 * vanilla effect to its own duration, and on the first application clears targeting by nearby
 * mobs. Each tick it re-syncs the vanilla duration. clearVisualSupport removes vanilla
 * invisibility only when the flag is set, so invisibility from other sources is left in place.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.event.effect.TrueInvisibilityHandlers;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class TrueInvisibilityEffect extends MobEffect {
    public static final String KEY_OWNS_VANILLA_VISUAL = "spd_true_invis_owns_vanilla_visual";

    public TrueInvisibilityEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF0F0F0);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        MobEffectInstance self = entity.getEffect(ModEffects.TRUE_INVISIBILITY);
        // Re-syncing every tick keeps the vanilla effect's remaining time matched to this
        // effect's.
        if (self != null) syncVanillaVisual(entity, self.getDuration());
        return true;
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        TrueInvisibilityHandlers.markApplied(entity);

        MobEffectInstance self = entity.getEffect(ModEffects.TRUE_INVISIBILITY);
        // Uses 400 ticks when no instance is found, and maps an infinite duration (-1) to 1200
        // ticks.
        int dur = self != null ? self.getDuration() : 400;
        if (dur == -1) dur = 20 * 60;
        // Read before the sync, because the sync sets this flag; reading it afterwards would
        // always give true and aggro would never be cleared.
        boolean first = !entity.getPersistentData().getBooleanOr(KEY_OWNS_VANILLA_VISUAL, false);
        syncVanillaVisual(entity, dur);

        // Only clear aggro on first apply, not on recast
        if (first) clearAggro(entity);
    }

    public static void syncVanillaVisual(LivingEntity entity, int durationTicks) {
        if (entity.level().isClientSide()) return;
        // Negative durations become 40 ticks, which the per-tick sync keeps renewing.
        if (durationTicks < 0) durationTicks = 40;
        MobEffectInstance existing = entity.getEffect(MobEffects.INVISIBILITY);
        // Example: an Invisibility potion with 3000 ticks left against a 400-tick sync returns
        // here, leaving the flag unset and the potion untouched.
        if (existing != null && existing.getDuration() > durationTicks
                && !entity.getPersistentData().getBooleanOr(KEY_OWNS_VANILLA_VISUAL, false)) return;
        entity.getPersistentData().putBoolean(KEY_OWNS_VANILLA_VISUAL, true);
        // forceAddEffect replaces the current instance, so the duration can also be shortened. The
        // vanilla effect is ambient, with no particles and no icon.
        entity.forceAddEffect(new MobEffectInstance(
                MobEffects.INVISIBILITY, durationTicks, 0, true, false, false
        ), null);
    }

    /**
     * Clear aggro of mobs within 64 blocks of the caster that target it.
     */
    public static void clearAggro(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        AABB box = entity.getBoundingBox().inflate(64.0);
        for (Mob m : entity.level().getEntitiesOfClass(Mob.class, box)) {
            // Only mobs currently targeting this entity inside the 64-block cube lose their
            // target.
            if (m.getTarget() == entity) m.setTarget(null);
        }
    }

    public static void clearVisualSupport(LivingEntity entity) {
        if (!entity.getPersistentData().getBooleanOr(KEY_OWNS_VANILLA_VISUAL, false)) return;
        entity.getPersistentData().remove(KEY_OWNS_VANILLA_VISUAL);
        if (entity.hasEffect(MobEffects.INVISIBILITY)) entity.removeEffect(MobEffects.INVISIBILITY);
    }

    /**
     * Same behaviour as clearVisualSupport.
     */
    public static void clearInvisibleFlag(LivingEntity entity) { clearVisualSupport(entity); }
}
