/*
 * Armor carrying the enchantment moves part of each incoming hit into a deferred damage pool kept
 * by DeferredDamageEffect, cutting the immediate damage by the same amount. The fraction grows
 * with the scaled level and ProcPower's multiplier, and if it goes above 1 the whole hit is
 * deferred as a smaller amount. Hits whose source DeferredDamageEffect marks as deferred pass
 * through untouched, so pooled damage is not split again here.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class ViscosityEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "viscosity"));

    private ViscosityEnchantmentHandler() {
    }

    /**
     * HIGH priority runs before the NORMAL and LOW handlers, so later listeners such as Vampiric
     * and Vorpal read the already reduced amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity defender = event.getEntity();
        DamageSource src = event.getSource();
        if (DeferredDamageEffect.isDeferredSource(src)) {
            return;
        }

        int vis = ArmorEnchantHelper.getAnyArmorLevel(server, defender, KEY);
        if (vis <= 0) {
            return;
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }

        int s = EnchantLevels.spd(vis);
        // Examples with multiplier 1: scaled level 0 gives 1/6, level 4 gives 5/10 = 0.5. The
        // fraction only rises above 1 through a multiplier above 1.
        float percent = ((s + 1.0F) / (s + 6.0F)) * ProcPower.multiplier(defender);
        if (percent > 1.0F) {
            // Above 1 the immediate hit becomes zero and the pool gets amount / percent, at least
            // 1. Example: amount 10, percent 1.25 gives 8 deferred.
            float reduced = amount / percent;
            event.setAmount(0.0F);
            int deferred = Math.max(1, Math.round(reduced));
            DeferredDamageEffect.addDeferred(defender, deferred);
        } else {
            // Rounding up means small hits defer at least 1: amount 5 with percent 0.5 defers 3
            // and leaves 2. With amount 0.5 and percent 0.5, 1 is deferred and the immediate
            // damage clamps to 0, so the pool can exceed the hit by under 1.
            int deferred = (int) Math.ceil(amount * percent);
            deferred = Math.min(deferred, (int) Math.ceil(amount));
            if (deferred > 0) {
                event.setAmount(Math.max(0.0F, amount - deferred));
                DeferredDamageEffect.addDeferred(defender, deferred);
            }
        }
    }
}
