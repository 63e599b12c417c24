/*
 * Scales incoming damage by 0.67 when the attacking living entity has this mod's Weakness effect.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class WeaknessSpdHandlers {
    private WeaknessSpdHandlers() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity atk)) {
            return;
        }
        if (!atk.hasEffect(ModEffects.WEAKNESS_SPD)) {
            return;
        }
        // For example, a 9-point hit becomes 6.03. High priority applies this before
        // normal-priority listeners adjust the amount.
        event.setAmount(event.getAmount() * 0.67f);
    }
}
