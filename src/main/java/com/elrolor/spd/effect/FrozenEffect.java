/*
 * Keeps a living entity frozen in place and decides whether it comes out of the freeze chilled. On
 * start it puts out fire, removes Burning and Chilled, and opens a short damage grace window. Each
 * tick it either ends the effect because the entity is near heat, or holds the vanilla freeze
 * counter at full and flags a pending water chill during the final ticks in water. Entity
 * persistent data carries the shared flags between calls: skip-chill is set by melting and
 * consumed by finish, and pending-chill is set by the tick or by finish and consumed by
 * applyPendingWaterChill. applyOrExtend and extendSilent only ever lengthen the effect.
 */
package com.elrolor.spd.effect;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.event.effect.ImmobilizeHandlers;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class FrozenEffect extends MobEffect {
    public static final int DEFAULT_DURATION_TICKS = 200;
    /**
     * Size of the closing window of a Frozen effect. Inside it, Chilled is allowed and a pending
     * water chill can be flagged.
     */
    public static final int ALLOW_CHILL_TICKS = 10;
    public static final String TAG_SKIP_WATER_CHILL = "spd_frozen_skip_water_chill";
    public static final String TAG_PENDING_WATER_CHILL = "spd_frozen_pending_water_chill";
    public static final String TAG_DAMAGE_GRACE_UNTIL = "spd_frozen_dmg_grace_until";
    /**
     * Grace length in game ticks, measured from the moment grantDamageGrace runs.
     */
    public static final int DAMAGE_GRACE_TICKS = 10;

    public FrozenEffect() {
        super(MobEffectCategory.HARMFUL, 0xB0E0E6);
    }

    public static void applyModifiers(LivingEntity entity) {
        ImmobilizeHandlers.applySpeedLock(entity);
    }

    public static void clearModifiers(LivingEntity entity) {
        ImmobilizeHandlers.clearModifiers(entity);
    }

    /**
     * Counts as melting when the entity is in lava or burning, or when its own block, the block
     * above or the block below holds fire, lava or a lit campfire. Horizontal neighbours are never
     * checked.
     */
    public static boolean isMelting(LivingEntity entity) {
        if (entity.isInLava() || entity.isOnFire() || entity.getRemainingFireTicks() > 0) return true;

        net.minecraft.core.BlockPos pos = entity.blockPosition();
        net.minecraft.core.BlockPos[] check = new net.minecraft.core.BlockPos[]{pos, pos.above(), pos.below()};
        for (net.minecraft.core.BlockPos p : check) {
            net.minecraft.world.level.block.state.BlockState st = entity.level().getBlockState(p);

            if (st.getBlock() instanceof net.minecraft.world.level.block.BaseFireBlock) return true; // fire + soul fire
            if (st.is(net.minecraft.world.level.block.Blocks.LAVA)) return true;
            if (st.is(net.minecraft.world.level.block.Blocks.FIRE)) return true;
            if (st.is(net.minecraft.world.level.block.Blocks.SOUL_FIRE)) return true;

            if (st.getBlock() instanceof net.minecraft.world.level.block.CampfireBlock) {
                // The LIT value is read only after hasProperty confirms the state has it, so an
                // unlit campfire never counts as melting.
                if (st.hasProperty(net.minecraft.world.level.block.CampfireBlock.LIT)
                        && Boolean.TRUE.equals(st.getValue(net.minecraft.world.level.block.CampfireBlock.LIT))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any water-tagged fluid at the feet, in the block below or at eye height counts. An entity
     * standing directly above water is therefore treated as wet.
     */
    public static boolean isWet(LivingEntity entity) {
        if (entity.isInWater() || entity.isUnderWater()) return true;
        net.minecraft.core.BlockPos pos = entity.blockPosition();
        net.minecraft.world.level.material.FluidState feet = entity.level().getFluidState(pos);

        net.minecraft.world.level.material.FluidState below = entity.level().getFluidState(pos.below());
        // also cover head submersion
        net.minecraft.world.level.material.FluidState eyes =
                entity.level().getFluidState(net.minecraft.core.BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ()));
        return feet.is(net.minecraft.tags.FluidTags.WATER)
                || below.is(net.minecraft.tags.FluidTags.WATER)
                || eyes.is(net.minecraft.tags.FluidTags.WATER);
    }

    public static void markSkipWaterChill(net.minecraft.world.entity.LivingEntity entity) {
        entity.getPersistentData().putBoolean(TAG_SKIP_WATER_CHILL, true);
        // Melting overrides an earlier queued chill, so any pending flag is dropped together with
        // setting the skip flag.
        entity.getPersistentData().remove(TAG_PENDING_WATER_CHILL);
    }
    public static void grantDamageGrace(net.minecraft.world.entity.LivingEntity entity) {
        // The deadline is absolute game time. Granted at time 1000, it stores 1010, and
        // hasDamageGrace is true from 1000 through 1009.
        final long until = entity.level().getGameTime() + DAMAGE_GRACE_TICKS;
        entity.getPersistentData().putLong(TAG_DAMAGE_GRACE_UNTIL, until);
    }

    /** Is the per-target damage grace window currently active? (no FX) */
    public static boolean hasDamageGrace(net.minecraft.world.entity.LivingEntity entity) {
        // A missing tag reads as 0, so an entity that was never granted grace is not in grace once
        // game time is non-negative.
        final long until = entity.getPersistentData().getLongOr(TAG_DAMAGE_GRACE_UNTIL, 0L);
        return entity.level().getGameTime() < until;
    }

    /**
     * Read-and-clear: returns true only once for each markSkipWaterChill.
     */
    public static boolean consumeSkipWaterChill(net.minecraft.world.entity.LivingEntity entity) {
        final net.minecraft.nbt.CompoundTag tag = entity.getPersistentData();
        final boolean skip = tag.getBooleanOr(TAG_SKIP_WATER_CHILL, false);
        if (skip) tag.remove(TAG_SKIP_WATER_CHILL);
        return skip;
    }

    /**
     * True when there is no Frozen effect, when Frozen has at most 10 ticks left, or when a water
     * chill is pending. For example, Frozen with 25 ticks left and no pending flag gives false.
     */
    public static boolean allowsChilled(net.minecraft.world.entity.LivingEntity entity) {
        final MobEffectInstance frozen = entity.getEffect(ModEffects.FROZEN);
        if (frozen == null) return true;
        return frozen.getDuration() <= ALLOW_CHILL_TICKS
                || entity.getPersistentData().getBooleanOr(TAG_PENDING_WATER_CHILL, false);
    }

    public static void finish(LivingEntity entity, boolean naturalExpire) {
        // Skip is consumed here so a melt flag cannot leak into the next freeze. Wetness is
        // sampled before the modifiers are cleared.
        final boolean skip = consumeSkipWaterChill(entity);
        final boolean wet = isWet(entity);
        clearModifiers(entity);
        // Resets the vanilla freeze counter that applyEffectTick kept at full. Any failure is
        // swallowed so the rest of the cleanup still runs.
        try { entity.setTicksFrozen(0); } catch (Throwable ignored) {}
        // A chill is queued only on natural expiry, without a melt, while wet. Every other ending
        // drops the pending flag.
        if (naturalExpire && !skip && wet) {
            entity.getPersistentData().putBoolean(TAG_PENDING_WATER_CHILL, true);
            if (entity.level() instanceof ServerLevel server) {
                // Runs on the server's task queue rather than inline. Outside a ServerLevel the
                // flag is set but nothing is scheduled.
                server.getServer().execute(() -> applyPendingWaterChill(entity));
            }
        } else {
            entity.getPersistentData().remove(TAG_PENDING_WATER_CHILL);
        }
    }

    /**
     * Turns the pending flag into a 100-tick Chilled effect at amplifier 0, but only if the entity
     * is still wet and not near heat. Both outcomes remove the flag.
     */
    public static void applyPendingWaterChill(LivingEntity entity) {
        final net.minecraft.nbt.CompoundTag tag = entity.getPersistentData();
        if (!tag.getBooleanOr(TAG_PENDING_WATER_CHILL, false)) return;
        if (!entity.isAlive()) { tag.remove(TAG_PENDING_WATER_CHILL); return; }

        final MobEffectInstance frozen = entity.getEffect(ModEffects.FROZEN);
        // If a new Frozen with more than 10 ticks left exists, this returns with the flag still
        // set. The new effect's onEffectStarted removes that flag.
        if (frozen != null && frozen.getDuration() > ALLOW_CHILL_TICKS) return;

        if (!isMelting(entity) && isWet(entity)) {
            tag.remove(TAG_PENDING_WATER_CHILL);
            entity.addEffect(new MobEffectInstance(ModEffects.CHILLED, 100, 0, false, true, true));
        } else {
            tag.remove(TAG_PENDING_WATER_CHILL);
        }
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        entity.clearFire();
        entity.setRemainingFireTicks(0);
        if (entity.hasEffect(ModEffects.BURNING)) {
            entity.removeEffect(ModEffects.BURNING);
        }
        if (entity.hasEffect(ModEffects.CHILLED)) {
            // The Chilled modifier is cleared explicitly before the effect itself is removed.
            ChilledEffect.clearModifier(entity);
            entity.removeEffect(ModEffects.CHILLED);
        }
        // A pending chill left by an earlier freeze is discarded, so re-freezing never ends in a
        // stale chill.
        entity.getPersistentData().remove(TAG_PENDING_WATER_CHILL);
        grantDamageGrace(entity);
    }

    @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return true; }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Near heat the effect ends at once. The skip mark stops finish from queuing a chill, and
        // returning false tells the effect system to drop the effect.
        if (isMelting(entity)) {
            markSkipWaterChill(entity);
            clearModifiers(entity);
            return false;
        }

        try {
            // The counter is held at the freeze threshold on every tick, so the vanilla frozen
            // state stays saturated for the whole effect.
            // Plus the 2 the game thaws later in the same tick outside powder snow.
            final int need = entity.getTicksRequiredToFreeze();
            entity.setTicksFrozen(need + 2);
        } catch (Throwable ignored) {}
        final MobEffectInstance self = entity.getEffect(ModEffects.FROZEN);
        // For example, with 8 ticks left while standing in water, the pending flag is set, and
        // from then on allowsChilled reports true.
        if (self != null && self.getDuration() <= ALLOW_CHILL_TICKS && isWet(entity)) {
            entity.getPersistentData().putBoolean(TAG_PENDING_WATER_CHILL, true);
        }

        return true;
    }

    public static final String TAG_SILENT_FX = "spd_frozen_silent_fx";
    public static void markSilentFx(net.minecraft.world.entity.LivingEntity entity) {
        entity.getPersistentData().putBoolean(TAG_SILENT_FX, true);
    }
    /**
     * Read-and-clear, like consumeSkipWaterChill. Each markSilentFx is observed once.
     */
    public static boolean consumeSilentFx(net.minecraft.world.entity.LivingEntity entity) {
        final net.minecraft.nbt.CompoundTag data = entity.getPersistentData();
        if (data.getBooleanOr(TAG_SILENT_FX, false)) {
            data.remove(TAG_SILENT_FX);
            return true;
        }
        return false;
    }

    /**
     * Entities immune to chill are ignored, and so is the client side. An existing Frozen with 150
     * ticks left is replaced by a 200-tick request, while a 100-tick request changes nothing.
     */
    public static void applyOrExtend(net.minecraft.world.entity.LivingEntity entity, int ticks) {
        if (EntityClassHelper.immuneToChillFrozen(entity)) {
            return;
        }
        if (entity.level().isClientSide()) return;
        final MobEffectInstance existing = entity.getEffect(ModEffects.FROZEN);
        final boolean was = existing != null;
        if (was && existing.getDuration() >= ticks) return; // already longer/equal
        if (was) entity.getPersistentData().remove(TAG_PENDING_WATER_CHILL);
        markSilentFx(entity);
        entity.forceAddEffect(new MobEffectInstance(ModEffects.FROZEN, ticks, 0, false, true, true), null);
        // Sound and particles play only for a fresh freeze, not for an extension. playApplyFx adds
        // its own cooldown on top of this.
        if (!was) playApplyFx(entity);

    }
    /**
     * Same lengthen-only rule as applyOrExtend, but without the immunity check and without
     * effects.
     */
    public static void extendSilent(net.minecraft.world.entity.LivingEntity entity, int ticks) {
        if (entity.level().isClientSide()) return;
        final MobEffectInstance existing = entity.getEffect(ModEffects.FROZEN);
        if (existing != null && existing.getDuration() >= ticks) return;
        if (existing != null) entity.getPersistentData().remove(TAG_PENDING_WATER_CHILL);
        markSilentFx(entity);
        entity.forceAddEffect(new MobEffectInstance(ModEffects.FROZEN, ticks, 0, false, true, true), null);
    }
    public static void playApplyFx(net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        final long now = level.getGameTime();
        final long last = entity.getPersistentData().getLongOr("SpdFrozenApplyFxAt", 0L);
        // 40-tick cooldown kept in a timestamp tag. If the last effect played at 1000, a call at
        // 1030 is skipped and a call at 1040 plays.
        if (now - last < 40) return;
        entity.getPersistentData().putLong("SpdFrozenApplyFxAt", now);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_HURT_FREEZE,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.9f);
        // Snowflakes spread around half the body height, and snowball bits slightly lower at 40
        // percent.
        level.sendParticles(ParticleTypes.SNOWFLAKE,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                24, 0.35, 0.50, 0.35, 0.02);
        level.sendParticles(ParticleTypes.ITEM_SNOWBALL,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.40, entity.getZ(),
                8, 0.25, 0.35, 0.25, 0.05);
    }

    /**
     * Only sound, particles and a freeze-counter reset. This does not remove the Frozen effect.
     */
    public static void playShatterFx(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.85f, 1.15f);
        level.sendParticles(ParticleTypes.ITEM_SNOWBALL, entity.getX(), entity.getY()+entity.getBbHeight()*0.5, entity.getZ(),
                16, 0.30,0.40,0.30, 0.08);
        level.sendParticles(ParticleTypes.SNOWFLAKE, entity.getX(), entity.getY()+entity.getBbHeight()*0.5, entity.getZ(),
                12, 0.30,0.40,0.30, 0.02);

        try { entity.setTicksFrozen(0); } catch (Throwable ignored) {}
    }
}
