/*
 * Harmful effect with a one-time payoff at start and a slow drain afterwards. On its first start
 * in a session it fully heals the entity, strips its other harmful effects, plays sounds and
 * spawns a particle burst. Each tick then emits particles and, at most once per 20 ticks, deals 1%
 * of max health as whole-point damage, carrying fractions forward. All state lives in the entity's
 * persistent NBT under the KEY_ constants, and clearSessionFlags resets it.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class CorruptedEffect extends MobEffect {

    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("spd", "corruption"));

    /**
     * Stores fractional damage owed but not yet dealt, which is always below 1 after each drain.
     */
    private static final String KEY_PARTIAL    = "SpdCorruptionPartial";
    /**
     * Stores the tickCount of the last drain. A value of 0 is read as never drained, so the first
     * ticked check always runs a drain step.
     */
    private static final String KEY_LAST_TICK  = "SpdCorruptionLastTick";
    private static final String KEY_HEALED     = "SpdCorruptionHealed";
    private static final String KEY_BURST_UNTIL = "SpdCorruptionBurstUntil";

    public CorruptedEffect() {
        super(MobEffectCategory.HARMFUL, 0x2A0A3A);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();
        // Heal only while the session flag is unset.
        if (data.getBooleanOr(KEY_HEALED, false)) return;
        data.putBoolean(KEY_HEALED, true);
        data.putFloat(KEY_PARTIAL, 0f);
        // Burst visuals for a second, then a calmer ambient trail.
        data.putInt(KEY_BURST_UNTIL, entity.tickCount + 20);
        entity.setHealth(entity.getMaxHealth());

        List<Holder<MobEffect>> toRemove = new ArrayList<>();
        for (MobEffectInstance inst : entity.getActiveEffects()) {
            Holder<MobEffect> holder = inst.getEffect();
            // Corrupted is itself HARMFUL, so skipping it keeps the strip from removing the effect
            // being started.
            if (holder.is(ModEffects.CORRUPTED)) continue; // just-applied effect stays put
            if (holder.value().getCategory() != MobEffectCategory.HARMFUL) continue;
            toRemove.add(holder);
        }
        for (Holder<MobEffect> h : toRemove) {
            entity.removeEffect(h);
        }

        entity.level().playSound(
                null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.HOSTILE,
                0.9f, 0.75f + entity.getRandom().nextFloat() * 0.15f
        );
        entity.level().playSound(
                null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE,
                0.7f, 0.6f
        );
        if (entity.level() instanceof ServerLevel server) {
            // Spawns 24 soul particles, plus 12 smoke and 8 soul-fire flames derived inside
            // spawnBurst.
            spawnBurst(server, entity, 24);
        }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Particles update every tick; damage is gated separately.
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Particle trail: stronger right after corruption starts, then softer.
        if (!entity.isAlive()) return true;
        CompoundTag data = entity.getPersistentData();
        int now = entity.tickCount;
        int burstUntil = data.getInt(KEY_BURST_UNTIL).orElse(0);
        // For the 20 ticks after start, a small burst spawns every tick: 4 souls plus the minimums
        // of 3 smoke and 2 flames. After that, a small trail appears every tenth tick at a random
        // point in the bounding box.
        if (now <= burstUntil && burstUntil - now <= 20) {
            spawnBurst(level, entity, 4);
        } else if ((now % 10) == 0) {
            double x = entity.getX() + (entity.getRandom().nextDouble() - 0.5) * entity.getBbWidth();
            double y = entity.getY() + 0.2 + entity.getRandom().nextDouble() * entity.getBbHeight();
            double z = entity.getZ() + (entity.getRandom().nextDouble() - 0.5) * entity.getBbWidth();
            level.sendParticles(ParticleTypes.SOUL, true, true, x, y, z, 2, 0.08, 0.15, 0.08, 0.02);
            level.sendParticles(ParticleTypes.SMOKE, true, true, x, y, z, 1, 0.06, 0.08, 0.06, 0.0);
        }

        int last = data.getInt(KEY_LAST_TICK).orElse(0);
        if (last != 0 && now >= last && now - last < 20) return true;
        // The stamp is set before the damage is computed, so the next drain waits 20 ticks whether
        // or not this step deals a whole point.
        data.putInt(KEY_LAST_TICK, now);
        float partial = data.getFloat(KEY_PARTIAL).orElse(0f);
        // Drain 1% of max HP per second, carrying the fractional part over.
        partial += entity.getMaxHealth() / 100f;
        int damage = (int) partial;
        partial -= damage;
        data.putFloat(KEY_PARTIAL, partial);
        if (damage > 0) entity.hurtServer(level, damageSource(level), damage);
        return true;
    }

    private static void spawnBurst(ServerLevel level, LivingEntity entity, int count) {
        double cx = entity.getX();
        double cy = entity.getY() + entity.getBbHeight() * 0.5;
        double cz = entity.getZ();
        // Spread and half-height are at least 0.4, so small entities still get a visible cloud.
        double spread = Math.max(0.4, entity.getBbWidth() * 0.7);
        double hy = Math.max(0.4, entity.getBbHeight() * 0.45);
        level.sendParticles(ParticleTypes.SOUL, true, true, cx, cy, cz, count, spread, hy, spread, 0.03);
        level.sendParticles(ParticleTypes.SMOKE, true, true, cx, cy, cz, Math.max(3, count / 2), spread, hy * 0.8, spread, 0.01);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, true, true, cx, cy, cz, Math.max(2, count / 3), spread * 0.5, hy * 0.6, spread * 0.5, 0.015);
    }

    /** Resets the per-session corruption state. */
    public static void clearSessionFlags(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.remove(KEY_HEALED);
        data.remove(KEY_PARTIAL);
        data.remove(KEY_LAST_TICK);
        data.remove(KEY_BURST_UNTIL);
    }

    private static DamageSource damageSource(ServerLevel level) {
        Registry<DamageType> reg = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        return new DamageSource(reg.getOrThrow(DAMAGE_TYPE));
    }
}
