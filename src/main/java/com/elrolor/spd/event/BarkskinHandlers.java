/*
 * Lowers incoming physical-tagged damage for entities whose BarkskinEffect reduction is positive,
 * subtracting a random roll at high priority and clamping the result at zero.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.BarkskinEffect;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class BarkskinHandlers {
    private BarkskinHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        int maxReduction = BarkskinEffect.currentReduction(entity);
        if (maxReduction <= 0) return;
        if (event.getAmount() <= 0.0F) return;

        var source = event.getSource();
        if (!source.is(Tags.DamageTypes.IS_PHYSICAL)) return;

        // nextInt(maxReduction + 1) draws uniformly from 0 to maxReduction inclusive; with 4, each
        // of 0 to 4 has a one-in-five chance, and 0 leaves the damage unchanged.
        int roll = entity.getRandom().nextInt(maxReduction + 1);
        if (roll <= 0) return;

        event.setAmount(Math.max(0.0F, event.getAmount() - roll));
    }
}
