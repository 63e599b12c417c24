/*
 * Copies the duration and amplifier of four custom effects into the entity's persistent data when
 * one is applied on the server, and deletes that effect's stored keys when it is removed. The two
 * handlers share state only through these string keys, so the names in each branch must match
 * those used by any other code that reads or writes them. When an effect's just_converted flag is
 * true, both handlers skip that effect.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class PotionPoolEvents {

    private PotionPoolEvents() {}

    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null) return;

        LivingEntity entity = event.getEntity();
        // Only additions on the server are recorded; the removal handler below has no such side
        // check.
        if (entity.level().isClientSide()) return;

        CompoundTag data = entity.getPersistentData();

        // The else-if chain ends without a fallback, so any effect outside these four is ignored.
        if (effect.is(ModEffects.REGENERATIVE_HEALING)) {
            // While the flag is set, the added instance is not recorded and any earlier stored
            // pair is kept; a missing flag reads as false.
            if (data.getBooleanOr("spd_regen_just_converted", false)) return;
            // Each add overwrites the stored pair, so a re-applied effect keeps only the latest
            // values. For example, duration 200 with amplifier 1 replaces an earlier 600 with
            // amplifier 0.
            data.putInt("spd_regen_incoming_duration", effect.getDuration());
            data.putInt("spd_regen_incoming_amp", effect.getAmplifier());
        } else if (effect.is(ModEffects.HONEYED_HEALING)) {
            if (data.getBooleanOr("spd_honeyed_just_converted", false)) return;
            data.putInt("spd_honeyed_incoming_duration", effect.getDuration());
            data.putInt("spd_honeyed_incoming_amp", effect.getAmplifier());
        } else if (effect.is(ModEffects.AQUATIC_HEALING)) {
            if (data.getBooleanOr("spd_aquatic_just_converted", false)) return;
            data.putInt("spd_aquatic_incoming_duration", effect.getDuration());
            data.putInt("spd_aquatic_incoming_amp", effect.getAmplifier());
        } else if (effect.is(ModEffects.BARRIER)) {
            if (data.getBooleanOr("spd_barrier_just_converted", false)) return;
            data.putInt("spd_barrier_incoming_duration", effect.getDuration());
            data.putInt("spd_barrier_incoming_amp", effect.getAmplifier());
        }
    }

    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove event) {
        MobEffectInstance effect = event.getEffectInstance();
        if (effect == null) return;

        LivingEntity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();

        // Removal also clears healing_left and rate_mult, which this class never writes, so a
        // later add starts again from only the incoming pair.
        if (effect.is(ModEffects.REGENERATIVE_HEALING)) {
            if (data.getBooleanOr("spd_regen_just_converted", false)) return;
            data.remove("spd_regen_healing_left");
            data.remove("spd_regen_incoming_duration");
            data.remove("spd_regen_incoming_amp");
            data.remove("spd_regen_rate_mult");
        } else if (effect.is(ModEffects.HONEYED_HEALING)) {
            if (data.getBooleanOr("spd_honeyed_just_converted", false)) return;
            data.remove("spd_honeyed_healing_left");
            data.remove("spd_honeyed_incoming_duration");
            data.remove("spd_honeyed_incoming_amp");
            data.remove("spd_honeyed_rate_mult");
        } else if (effect.is(ModEffects.AQUATIC_HEALING)) {
            if (data.getBooleanOr("spd_aquatic_just_converted", false)) return;
            data.remove("spd_aquatic_healing_left");
            data.remove("spd_aquatic_incoming_duration");
            data.remove("spd_aquatic_incoming_amp");
            data.remove("spd_aquatic_rate_mult");
        } else if (effect.is(ModEffects.BARRIER)) {
            // Barrier keeps four more keys than the healing effects. A new key used for an effect
            // must be removed in its branch here, or it outlives the effect.
            if (data.getBooleanOr("spd_barrier_just_converted", false)) return;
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
