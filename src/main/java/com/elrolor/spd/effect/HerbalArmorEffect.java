/*
 * Gives a living entity a damage-absorbing pool stored in persistent data. An infinite, hidden
 * HERBAL_ARMOR marker effect goes with it, along with a timed HERBAL_ARMOR_GUI effect whose length
 * reflects the remaining pool. apply raises the pool and opens a 20-tick grace window, absorb
 * drains the pool hit by hit up to a per-hit cap, and the tick clears everything once the pool is
 * empty.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdProgression;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class HerbalArmorEffect extends MobEffect {
    private static final String KEY_POOL = "SpdHerbalPool";
    private static final String KEY_GRACE_UNTIL = "SpdHerbalGraceUntil";

    public HerbalArmorEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x663300);
    }

    public static float maxBlockPerHit(LivingEntity entity) {
        return SpdProgression.herbalArmorMaxBlock(entity);
    }

    public static boolean inGrace(LivingEntity entity) {
        // A missing deadline reads as 0, meaning not in grace.
        long until = entity.getPersistentData().getLong(KEY_GRACE_UNTIL).orElse(0L);
        return entity.level().getGameTime() < until;
    }

    public static void apply(LivingEntity entity, float pool) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();
        float existing = data.getFloat(KEY_POOL).orElse(0f);
        // Pools do not stack: with 5 already stored, applying 3 keeps 5.
        float neu = Math.max(existing, pool);
        data.putFloat(KEY_POOL, neu);
        data.putLong(KEY_GRACE_UNTIL, entity.level().getGameTime() + 20L);
        entity.forceAddEffect(new MobEffectInstance(ModEffects.HERBAL_ARMOR, -1, 0, true, false, false), null);
        applyVisual(entity, neu);
    }

    public static float absorb(LivingEntity entity, float incoming) {
        // Without the marker effect nothing is absorbed, whatever pool value is stored.
        if (!entity.hasEffect(ModEffects.HERBAL_ARMOR)) return 0f;

        CompoundTag data = entity.getPersistentData();
        float pool = data.getFloat(KEY_POOL).orElse(0f);
        if (pool <= 0f) {
            clear(entity);
            return 0f;
        }

        float cap = maxBlockPerHit(entity);
        // Blocked is the smallest of the cap, the pool and the incoming damage. With cap 4, pool
        // 10 and incoming 6, it blocks 4 and leaves 6.
        float blocked = Math.min(cap, Math.min(pool, incoming));
        float remaining = pool - blocked;

        // Leftovers of 0.01 or less count as empty, so float residue does not keep the armor
        // alive.
        if (remaining <= 0.01f) {
            clear(entity);
        } else {
            data.putFloat(KEY_POOL, remaining);
            entity.forceAddEffect(new MobEffectInstance(ModEffects.HERBAL_ARMOR, -1, 0, true, false, false), null);
            applyVisual(entity, remaining);
        }
        return blocked;
    }

    public static float getPool(LivingEntity entity) {
        return entity.getPersistentData().getFloat(KEY_POOL).orElse(0f);
    }

    public static void applyVisual(LivingEntity entity, float pool) {
        // One second per point of pool plus one second, never less than 20 ticks. A pool of 2.4
        // rounds to 2 and gives 60 ticks.
        int visualTicks = Math.max(20, (Math.round(pool) + 1) * 20);
        entity.forceAddEffect(new MobEffectInstance(ModEffects.HERBAL_ARMOR_GUI, visualTicks, 0, false, true, true), null);
    }

    public static void clear(LivingEntity entity) {
        entity.getPersistentData().remove(KEY_POOL);
        entity.removeEffect(ModEffects.HERBAL_ARMOR);
        entity.removeEffect(ModEffects.HERBAL_ARMOR_GUI);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        float pool = getPool(entity);
        if (pool <= 0.01f) {
            clear(entity);
            return false;
        }
        // Refreshes the display once a second so it follows the draining pool.
        if (entity.tickCount % 20 == 0) {
            applyVisual(entity, pool);
        }
        return true;
    }
}
