/*
 * Cancels incoming damage whose source carries the witch-resistant tag or the IS_MAGIC tag, as
 * long as the entity has Anti-Magic.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * While Anti-Magic is active, incoming damage tagged
 * {@link DamageTypeTags#WITCH_RESISTANT_TO} or {@code Tags.DamageTypes.IS_MAGIC}
 * is cancelled.
 */
@EventBusSubscriber(modid = "spd")
public final class AntiMagicHandlers {

    private AntiMagicHandlers() {}

    /**
     * HIGH priority lets the cancellation run before normal-priority listeners see this damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        if (!e.hasEffect(ModEffects.ANTI_MAGIC)) return;
        if (event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO)) {
            event.setCanceled(true);
            return;
        }
        // Defensive: if Neo's IS_MAGIC tag covers the source, block it too.
        try {
            if (event.getSource().is(Tags.DamageTypes.IS_MAGIC)) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) { /* failures here are ignored */ }
    }
}
