/*
 * Stops other mob effects from landing on an entity that currently has the Cleansed effect.
 * CleansedEffect.shouldAffect decides which effects are blocked.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.CleansedEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class CleansingHandlers {
    private CleansingHandlers() {}

    // While an entity is Cleansed, blocks incoming effects that CleansedEffect says it should affect.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance instance = event.getEffectInstance();
        // Events without an effect instance are ignored, leaving the default result.
        if (instance == null) return;

        if (!entity.hasEffect(ModEffects.CLEANSED)) return;
        // Cleansed itself is never blocked.
        if (instance.is(ModEffects.CLEANSED)) return;

        if (CleansedEffect.shouldAffect(instance.getEffect())) {
            // Effects that shouldAffect rejects are left with the event's default result and apply
            // normally.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
