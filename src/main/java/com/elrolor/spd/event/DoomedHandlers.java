/*
 * Raises incoming damage by 67% for entities with the DOOMED effect. It runs at LOWEST priority,
 * so it scales the amount left by higher-priority handlers; for example, 6 becomes about 10.02.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Doomed:
 * +67% incoming damage
 */
@EventBusSubscriber(modid = "spd")
public final class DoomedHandlers {

    private DoomedHandlers() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!event.getEntity().hasEffect(ModEffects.DOOMED)) return;

        float amt = event.getAmount();
        // Zero or negative amounts are left unchanged.
        if (amt <= 0.0f) return;

        event.setAmount(amt * 1.67f);
    }
}
