/*
 * Tracks persistent-data state for four pool effects: Regenerative, Honeyed and Aquatic Healing,
 * and Barrier. When one is added, its incoming duration and amplifier are stored under keys with
 * that effect's prefix. When one is removed, every key with that prefix is deleted, including keys
 * this class never writes, such as the remaining amount and the rate multiplier. Each pool has a
 * just_converted flag. While the flag is set, both handlers return early, so adding or removing
 * that effect during a conversion leaves its stored data untouched. The key strings must match
 * those used by the code that reads them.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.BarrierEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Listens for {@link MobEffectEvent.Added} and {@link MobEffectEvent.Remove} for each
 * potion pool effect. When a pool effect is added, its incoming duration and amplifier are
 * recorded in the entity's persistent data; when it is removed, the stored pool data is
 * cleared. Both are skipped while that pool's conversion flag is set.
 */
@EventBusSubscriber(modid = "spd")
public final class PotionPoolEvents {

    private PotionPoolEvents() {}

    /* Added */

    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;
        LivingEntity entity = event.getEntity();
        // Stats are recorded on the server only; client-side copies of the entity get no entries.
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();

        // Any pool effect: skip while a conversion is in progress,
        // otherwise record the incoming stats.
        if (inst.is(ModEffects.REGENERATIVE_HEALING)) {
            // For example, adding Regenerative Healing at 600 ticks and amplifier 1 stores 600 and
            // 1 under the spd_regen_incoming keys. A later add overwrites them, and effects
            // outside the four pools write nothing.
            if (data.getBooleanOr("spd_regen_just_converted", false)) return;
            data.putInt("spd_regen_incoming_duration", inst.getDuration());
            data.putInt("spd_regen_incoming_amp", inst.getAmplifier());
        } else if (inst.is(ModEffects.HONEYED_HEALING)) {
            if (data.getBooleanOr("spd_honeyed_just_converted", false)) return;
            data.putInt("spd_honeyed_incoming_duration", inst.getDuration());
            data.putInt("spd_honeyed_incoming_amp", inst.getAmplifier());
        } else if (inst.is(ModEffects.AQUATIC_HEALING)) {
            if (data.getBooleanOr("spd_aquatic_just_converted", false)) return;
            data.putInt("spd_aquatic_incoming_duration", inst.getDuration());
            data.putInt("spd_aquatic_incoming_amp", inst.getAmplifier());
        } else if (inst.is(ModEffects.BARRIER)) {
            if (data.getBooleanOr("spd_barrier_just_converted", false)) return;
            data.putInt("spd_barrier_incoming_duration", inst.getDuration());
            data.putInt("spd_barrier_incoming_amp", inst.getAmplifier());
        }
    }

    /* Removed */

    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;
        LivingEntity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();

        // Any pool effect: skip while a conversion is in progress,
        // otherwise clear the stored pool data.
        if (inst.is(ModEffects.REGENERATIVE_HEALING)) {
            // This uses the same per-pool conversion gate as onAdded, so a removal that happens
            // mid-conversion keeps the stored values.
            if (data.getBooleanOr("spd_regen_just_converted", false)) return;
            // The remaining healing and rate multiplier are cleared along with the incoming stats,
            // so a later application of the same pool starts with no leftover entries.
            data.remove("spd_regen_healing_left");
            data.remove("spd_regen_incoming_duration");
            data.remove("spd_regen_incoming_amp");
            data.remove("spd_regen_rate_mult");
        } else if (inst.is(ModEffects.HONEYED_HEALING)) {
            if (data.getBooleanOr("spd_honeyed_just_converted", false)) return;
            data.remove("spd_honeyed_healing_left");
            data.remove("spd_honeyed_incoming_duration");
            data.remove("spd_honeyed_incoming_amp");
            data.remove("spd_honeyed_rate_mult");
        } else if (inst.is(ModEffects.AQUATIC_HEALING)) {
            if (data.getBooleanOr("spd_aquatic_just_converted", false)) return;
            data.remove("spd_aquatic_healing_left");
            data.remove("spd_aquatic_incoming_duration");
            data.remove("spd_aquatic_incoming_amp");
            data.remove("spd_aquatic_rate_mult");
        } else if (inst.is(ModEffects.BARRIER)) {
            if (data.getBooleanOr("spd_barrier_just_converted", false)) return;
            // Barrier keeps extra keys for its partial amount, initial duration, last absorption
            // and maximum. All of them are dropped, with its max-absorption modifier, so a new
            // barrier starts from nothing.
            BarrierEffect.removeOurMaxModifier(entity);
            data.remove("spd_barrier_left");
            data.remove("spd_barrier_incoming_duration");
            data.remove("spd_barrier_incoming_amp");
            data.remove("spd_barrier_rate_mult");
            data.remove("spd_barrier_partial");
            data.remove("spd_barrier_init_dur");
            data.remove("spd_barrier_last_abs");
            data.remove("spd_barrier_our_max");
        }
    }
}
