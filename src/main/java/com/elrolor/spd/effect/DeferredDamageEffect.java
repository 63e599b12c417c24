/*
 * Spreads damage over time. addDeferred adds to a per-entity pool kept in persistent data and
 * reapplies this effect. Every effect tick, at most once per 20 entity ticks, a tenth of the pool
 * (at least 1) is dealt as damage of a dedicated damage type. The duration is kept at one second
 * per remaining pool point, rounded up, and both keys are removed once the pool drains.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class DeferredDamageEffect extends MobEffect {
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("spd", "deferred_damage"));

    /**
     * The pool holds damage still owed. KEY_LAST holds the entity tickCount of the last damage
     * step, with 0 meaning there has been none yet.
     */
    private static final String KEY_POOL = "SpdDeferredPool";
    private static final String KEY_LAST = "SpdDeferredLast";

    public DeferredDamageEffect() {
        super(MobEffectCategory.HARMFUL, 0x8844CC);
    }

    public static void addDeferred(LivingEntity entity, int amount) {
        if (amount <= 0 || entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        // Adding onto the stored pool lets calls stack: 2.5 left plus 3 gives 5.5, which sets 6
        // seconds (120 ticks) below.
        float pool = tag.getFloat(KEY_POOL).orElse(0.0f) + amount;
        tag.putFloat(KEY_POOL, pool);

        int seconds = Math.max(1, (int) Math.ceil(pool));
        entity.addEffect(new MobEffectInstance(
                ModEffects.DEFERRED_DAMAGE, seconds * 20, 0, false, true, true));
    }

    public static boolean isDeferredSource(DamageSource source) {
        return source.is(DAMAGE_TYPE);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        CompoundTag tag = entity.getPersistentData();
        int now = entity.tickCount;
        int last = tag.getInt(KEY_LAST).orElse(0);
        // The effect ticks every game tick, so this limits damage to one step per 20 entity ticks,
        // and returning true keeps the effect alive meanwhile.
        if (last != 0 && now >= last && now - last < 20) return true;

        tag.putInt(KEY_LAST, now);

        float pool = tag.getFloat(KEY_POOL).orElse(0.0f);
        if (pool <= 0.01f) {
            tag.remove(KEY_POOL);
            tag.remove(KEY_LAST);
            return false;
        }
        // A leftover fraction under 1 is dropped rather than dealt, and returning false ends the
        // effect.
        if (pool < 1.0f) {
            tag.putFloat(KEY_POOL, 0.0f);
            tag.remove(KEY_LAST);
            return false;
        }

        // The step is ten percent of the pool, floored, but never below 1: a pool of 37 deals 3
        // and a pool of 5 deals 1.
        int tickDmg = Math.max(1, (int) (pool * 0.10f));
        if (tickDmg > pool) tickDmg = (int) pool;

        int inv = entity.getInvulnerableTime();
        // Invulnerability is zeroed so recent hits cannot block this step, then restored from the
        // value saved before the hit but capped at 10.
        entity.setInvulnerableTime(0);
        DamageSource src = damageSource(level);
        boolean hit = entity.hurtServer(level, src, tickDmg);
        entity.setInvulnerableTime(Math.min(inv, 10));

        // tickDmg is at least 1 here, so the pool shrinks whether or not the hit landed.
        if (hit || tickDmg > 0) {
            pool -= tickDmg;
        }
        if (pool <= 0.01f) {
            tag.remove(KEY_POOL);
            tag.remove(KEY_LAST);
            return false;
        }

        tag.putFloat(KEY_POOL, pool);
        // The refreshed duration follows what is left, so a pool going from 37 to 34 leaves 34
        // seconds.
        int seconds = Math.max(1, (int) Math.ceil(pool));
        entity.addEffect(new MobEffectInstance(
                ModEffects.DEFERRED_DAMAGE, seconds * 20, 0, false, true, true));
        return true;
    }

    private static DamageSource damageSource(ServerLevel level) {
        return new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(DAMAGE_TYPE));
    }
}
