/*
 * Lowers incoming damage tagged as magic for entities with a positive arcane armor level. It
 * subtracts a roll from ArcaneArmorEffect at high priority, so lower-priority listeners on this
 * event read the reduced amount.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.ArcaneArmorEffect;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class ArcaneArmorHandlers {
    private ArcaneArmorHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (ArcaneArmorEffect.currentLevel(entity) <= 0) return;
        if (event.getAmount() <= 0.0F) return;

        var source = event.getSource();
        if (!source.is(Tags.DamageTypes.IS_MAGIC)) return;

        int roll = ArcaneArmorEffect.rollReduction(entity);
        if (roll <= 0) return;

        // The result is clamped at zero, so a roll of 7 against 5 damage leaves 0, never a
        // negative amount.
        event.setAmount(Math.max(0.0F, event.getAmount() - roll));
    }
}
