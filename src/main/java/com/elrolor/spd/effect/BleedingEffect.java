/*
 * Keeps a fractional bleed level for each entity in static weak maps and uses the mob effect only
 * as an infinite-duration display, whose amplifier is the rounded level minus one. applyOrMax
 * raises the level; the tick method runs every tick but deals damage at most once per 20 of the
 * entity's own ticks, then replaces the level with a random lower value. Because the real level
 * lives only in these maps, an effect present without a map entry reads as level 0 and is cleared
 * on its next tick.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Blood loss: every 20 ticks, deals damage equal to the rounded bleed level.
 *
 * Stacking rules:
 *   - Hits go through {@link #applyOrMax}: stacking keeps whichever bleed is worse (max).
 *   - The per-tick routine replaces the level with a fresh, lowered amount (bleeding decays over time).
 *   - The Regeneration effect or a notable heal clears all bleeding.
 *   - Below 0.5 bleed the effect is not applied.
 *
 * State is keyed per living entity.
 */
public class BleedingEffect extends MobEffect {

    /** Damage type used for bleeding ticks. */
    public static final ResourceKey<DamageType> DAMAGE_TYPE =
            ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("spd", "bleeding"));

    /**
     * Weak keys let entries vanish once an entity is garbage-collected; nothing here saves these
     * maps with the entity.
     */
    private static final Map<LivingEntity, Float> LEVEL = new WeakHashMap<>();
    /**
     * The entity's tickCount at its last bleed damage, used for the 20-tick gate.
     */
    private static final Map<LivingEntity, Integer> LAST_TICK = new WeakHashMap<>();
    /**
     * Health seen on the previous tick, compared to spot heals.
     */
    private static final Map<LivingEntity, Float> LAST_HEALTH = new WeakHashMap<>();

    public BleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFCC0000);
    }

    // ─── API ─────────────────────────────────────────────────────────────────

    /** New bleed = max(existing, incoming). */
    public static void applyOrMax(LivingEntity entity, float level) {
        if (entity == null || !entity.isAlive()) return;
        if (EntityClassHelper.immuneToBleeding(entity)) return;
        float cur = LEVEL.getOrDefault(entity, 0f);
        float next = Math.max(cur, level);
        // With no existing bleed, an incoming level of 0.4 is ignored; 2.6 is stored and shown as
        // amplifier round(2.6) - 1 = 2.
        if (next < 0.5f) return;
        LEVEL.put(entity, next);
        int amp = Math.max(0, Math.round(next) - 1);
        // Duration -1 makes the instance infinite; it ends only through clear or a false tick
        // result.
        entity.addEffect(new MobEffectInstance(ModEffects.BLEEDING, -1, amp, false, true, true));
    }

    /** Current bleed level (0 if none). */
    public static float getLevel(LivingEntity entity) {
        return LEVEL.getOrDefault(entity, 0f);
    }

    /** Remove all bleeding state and the visible effect. */
    public static void clear(LivingEntity entity) {
        LEVEL.remove(entity);
        LAST_TICK.remove(entity);
        LAST_HEALTH.remove(entity);
        // Also drops the timing and health entries, so a later bleed starts its 20-tick gate and
        // heal check from scratch.
        if (entity.hasEffect(ModEffects.BLEEDING)) {
            entity.removeEffect(ModEffects.BLEEDING);
        }
    }

    // ─── Ticking ─────────────────────────────────────────────────────────────

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Kill switch: class is immune.
        if (EntityClassHelper.immuneToBleeding(entity)) {
            // A false result lets the effect be removed for immune entities.
            clear(entity);
            return false;
        }

        // A health increase of more than 2 since the last tick means something healed us.
        Float lastHealth = LAST_HEALTH.get(entity);
        float currentHealth = entity.getHealth();
        // The comparison uses health from before this tick's update: going from 10 to 12.5 clears
        // the bleed, while a heal of 2 or less does not.
        if (lastHealth != null && currentHealth > lastHealth + 2.0f) {
            clear(entity);
            return true;
        }
        LAST_HEALTH.put(entity, currentHealth);

        // Regeneration completely clears bleeding.
        if (entity.hasEffect(MobEffects.REGENERATION)) {
            clear(entity);
            return true;
        }

        float bleed = LEVEL.getOrDefault(entity, 0f);
        // A level below 0.5 means there is no map entry or the level has decayed away.
        if (bleed < 0.5f && Math.round(bleed) <= 0) {
            clear(entity);
            return false;
        }

        // Hurt roughly every 20 ticks.
        int now = entity.tickCount;
        Integer last = LAST_TICK.get(entity);
        // With no stamp the first tick damages at once; after a hit at tickCount 100 the next
        // comes at 120 or later.
        if (last != null && now - last < 20) {
            return true;
        }
        LAST_TICK.put(entity, now);

        // Damage = round(bleedLevel), using bleeding damage type.
        int dmg = Math.round(bleed);
        if (dmg > 0) {
            // Damage uses the spd:bleeding damage type declared above.
            entity.hurtServer(level, damageSource(level), dmg);
        }

        // Decay: new value drawn randomly in [bleed/2, bleed).
        // This means: 10 → [5,10), 5 → [2.5,5), 2.5 → [1.25,2.5), then → <0.5 → removed.
        float lo = bleed / 2f;
        float hi = bleed;
        // For example, bleed 3 gives next in [1.5, 3), which rounds to 2 or 3, so the shown tier
        // may stay the same for a step.
        float next = lo + entity.getRandom().nextFloat() * (hi - lo);

        // Ends once next rounds to 0, which needs next below 0.5 and so can first happen when
        // bleed is under 1. It also ends if this tick's damage killed the entity.
        if (Math.round(next) > 0 && entity.isAlive()) {
            LEVEL.put(entity, next);
            int amp = Math.max(0, Math.round(next) - 1);
            // Update the visible tier to match the decayed level.
            // Forced: the game's merge keeps the higher amplifier of an infinite instance.
            entity.forceAddEffect(new MobEffectInstance(ModEffects.BLEEDING, -1, amp, false, true, true), null);
            return true;
        }

        clear(entity);
        return false;
    }

    private static DamageSource damageSource(ServerLevel level) {
        // Both lookups throw if spd:bleeding is not present in the damage type registry.
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DAMAGE_TYPE));
    }
}
