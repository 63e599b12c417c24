/*
 * Scales incoming damage by 1.67 for any entity that has the doomed effect.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Doomed: +67% incoming damage.
 */
@EventBusSubscriber(modid = "spd")
public final class DoomedHandlers {
    private DoomedHandlers() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!event.getEntity().hasEffect(ModEffects.DOOMED)) return;
        // Lowest priority applies the scaling after other handlers have adjusted the amount; for
        // example 6 becomes about 10.02, and zero or negative amounts pass through unchanged.
        float amount = event.getAmount();
        if (amount <= 0) return;
        event.setAmount(amount * 1.67F);
    }
}
