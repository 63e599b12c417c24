/*
 * Removes a flat, randomly rolled amount from IS_MAGIC damage taken by an entity with Arcane
 * Armor. ArcaneArmorEffect gives both the level and the roll.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.ArcaneArmorEffect;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Reduces incoming {@code Tags.DamageTypes.IS_MAGIC} damage by a flat number
 * rolled at the moment of impact from {@link ArcaneArmorEffect}.
 */
@EventBusSubscriber(modid = "spd")
public final class ArcaneArmorHandlers {

    private ArcaneArmorHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // The roll is taken only after the level, amount and tag checks pass, so it never happens
        // for damage that would not be reduced.
        if (ArcaneArmorEffect.currentLevel(entity) <= 0) return;
        if (event.getAmount() <= 0f) return;
        if (!event.getSource().is(Tags.DamageTypes.IS_MAGIC)) return;

        int roll = ArcaneArmorEffect.rollReduction(entity);
        if (roll <= 0) return;
        // The amount is held at zero at the lowest; 3 damage with a roll of 5 becomes 0, not -2.
        event.setAmount(Math.max(0f, event.getAmount() - roll));
    }
}
