/*
 * Harmful effect that deals periodic damage scaled by the entity's depth from SpdProgression. It
 * is checked every fifth tick of remaining duration, but a shared per-entity timestamp map limits
 * it to one hit per 20 entity ticks. Water or rain ends the effect outright, and a purification
 * barrier suppresses damage without ending it. Each check passes through these gates before any
 * damage is computed.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdProgression;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class CausticOozeEffect extends MobEffect {

    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("spd", "caustic_ooze"));

    /**
     * Holds the entity tickCount at which damage was last dealt or a coin-flip miss was rolled.
     * Weak keys let entities that are no longer referenced drop out without explicit removal.
     */
    private static final Map<LivingEntity, Integer> LAST_DAMAGE_TICK = new WeakHashMap<>();

    public CausticOozeEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF006633);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Tick every 5 ticks.
        return duration % 5 == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Rain is tested at the block above the entity's position. The map entry is dropped too,
        // so a reapplied ooze starts with no cooldown.
        if (entity.isInWater() || level.isRainingAt(entity.blockPosition().above())) {
            // Rain/water neutralizes.
            entity.removeEffect(ModEffects.CAUSTIC_OOZE);
            LAST_DAMAGE_TICK.remove(entity);
            return true;
        }

        // Purification barrier blocks damage during its duration.
        if (entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) return true;

        // Damage at most once per second.
        Integer last = LAST_DAMAGE_TICK.get(entity);
        int now = entity.tickCount;
        if (last != null && now - last < 20) return true;

        int depth = SpdProgression.depth(entity);
        float damage;
        // Example: depth 10 with amplifier 0 gives 1 + 2 + 0 = 3, and depth 7 gives 1 + 1.4 = 2.4.
        if (depth > 5) {
            // Deeper than 5: damage grows with depth / 5.
            damage = 1f + (depth / 5f) + amplifier;
        } else if (depth == 5) {
            // Depth 5: flat 1 plus amplifier.
            damage = 1f + amplifier;
        } else {
            // Shallower: without amplifier, damage only on a coin flip.
            if (amplifier > 0 || entity.getRandom().nextBoolean()) {
                damage = 1f + amplifier;
            } else {
                // A missed coin flip still stamps the tick, so the next roll also waits 20 ticks.
                LAST_DAMAGE_TICK.put(entity, now);
                return true;
            }
        }
        // Keeps every hit at a minimum of 1 whatever the branch produced.
        damage = Math.max(1f, damage);
        entity.hurtServer(level, damageSource(level), damage);
        LAST_DAMAGE_TICK.put(entity, now);
        return true;
    }

    private static DamageSource damageSource(ServerLevel level) {
        Registry<DamageType> reg = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        return new DamageSource(reg.getOrThrow(DAMAGE_TYPE));
    }
}
