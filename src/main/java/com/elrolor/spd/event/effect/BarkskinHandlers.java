/*
 * Lowers physical-tagged damage to a Barkskin holder by a random amount from 0 up to the level
 * given by BarkskinEffect.currentReduction.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.BarkskinEffect;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * SPD Barkskin subtracts {@code [0..level]} from each incoming physical hit,
 * rolled at {@code LivingIncomingDamageEvent} time.
 */
@EventBusSubscriber(modid = "spd")
public final class BarkskinHandlers {

    private BarkskinHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        int maxReduction = BarkskinEffect.currentReduction(entity);
        if (maxReduction <= 0) return;
        if (event.getAmount() <= 0f) return;

        // Only physical-tagged damage is reduced.
        if (!event.getSource().is(Tags.DamageTypes.IS_PHYSICAL)) return;

        // nextInt is exclusive, so adding 1 makes the top value possible; a maxReduction of 3
        // rolls from 0 to 3.
        int roll = entity.getRandom().nextInt(maxReduction + 1); // inclusive of max
        if (roll <= 0) return;
        // A roll of 3 against 2 damage leaves 0, never a negative amount.
        event.setAmount(Math.max(0f, event.getAmount() - roll));
    }
}
