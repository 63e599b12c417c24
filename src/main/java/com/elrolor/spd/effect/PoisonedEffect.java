/*
 * SPD-style poison. The amount of poison left, in seconds, is kept in the entity's persistent data
 * and the mob effect shows it, with a duration of one second per point left, rounded up. Every
 * effect tick, at most once per 20 entity ticks, it deals floor(left / 3) + 1 damage of the
 * spd:poison damage type and uses up one point; it ends once nothing is left. The toxic gas cloud
 * hurts with the same damage type, so gas and poison both skip knockback and spare mirror images.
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

public class PoisonedEffect extends MobEffect {
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("spd", "poison"));

    /** Poison left, in seconds; KEY_LAST is the entity tickCount of the last damage step (0 = none yet). */
    private static final String KEY_LEFT = "SpdPoisonLeft";
    private static final String KEY_LAST = "SpdPoisonLast";

    public PoisonedEffect() {
        super(MobEffectCategory.HARMFUL, 0x4E9331);
    }

    /** Poison left (0 when the entity is not poisoned). */
    public static float getLeft(LivingEntity entity) {
        if (entity == null || !entity.hasEffect(ModEffects.POISONED)) return 0.0f;
        return entity.getPersistentData().getFloat(KEY_LEFT).orElse(0.0f);
    }

    /**
     * Adds addLeft poison, plus freshBase when the entity was clean. The stored amount changes only
     * when the effect is accepted (imbued or purified entities refuse it).
     */
    public static void apply(LivingEntity entity, float addLeft, int freshBase) {
        if (entity == null || !entity.isAlive() || entity.level().isClientSide()) return;
        float cur = getLeft(entity);
        float left = cur + Math.max(0.0f, addLeft) + (cur <= 0.01f ? freshBase : 0);
        if (left <= 0.01f) return;
        if (!entity.addEffect(instance(left))) return;
        CompoundTag tag = entity.getPersistentData();
        tag.putFloat(KEY_LEFT, left);
        if (cur <= 0.01f) tag.remove(KEY_LAST);
    }

    /** Drops all poison state and the visible effect; safe when nothing is present. */
    public static void clear(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        tag.remove(KEY_LEFT);
        tag.remove(KEY_LAST);
        if (entity.hasEffect(ModEffects.POISONED)) entity.removeEffect(ModEffects.POISONED);
    }

    /** Damage source of the toxic gas cloud. */
    public static DamageSource toxicSource(ServerLevel level) {
        return new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(DAMAGE_TYPE));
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
        if (last != 0 && now >= last && now - last < 20) return true;
        tag.putInt(KEY_LAST, now);

        float left = tag.getFloat(KEY_LEFT).orElse(0.0f);
        if (left <= 0.01f) {
            tag.remove(KEY_LEFT);
            tag.remove(KEY_LAST);
            return false;
        }

        // 6 left deals 3, 2 left deals 1.
        int dmg = (int) (left / 3.0f) + 1;
        entity.hurtServer(level, toxicSource(level), dmg);

        left -= 1.0f;
        if (left <= 0.01f || !entity.isAlive()) {
            tag.remove(KEY_LEFT);
            tag.remove(KEY_LAST);
            return false;
        }
        tag.putFloat(KEY_LEFT, left);
        return true;
    }

    private static MobEffectInstance instance(float left) {
        int seconds = Math.max(1, (int) Math.ceil(left));
        return new MobEffectInstance(ModEffects.POISONED, seconds * 20, 0, false, true, true);
    }
}
