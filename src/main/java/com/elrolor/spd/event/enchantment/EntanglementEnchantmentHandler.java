/*
 * Gives defenders wearing the enchantment a damage-absorbing herbal armor pool and removes it when
 * they move. Within one incoming-damage event, the HIGH-priority absorb step runs before the
 * LOW-priority proc step. An existing pool therefore soaks the hit first, and a successful proc
 * then sets a new pool for later hits. Both steps ignore deferred-damage sources. Jumping or
 * sprinting clears the pool unless it is still within its grace period after being applied.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.effect.HerbalArmorEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "spd")
public final class EntanglementEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "entanglement"));

    private EntanglementEnchantmentHandler() {}

    // Runs before onHit (LOW) so the herbal pool can intercept damage.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAbsorb(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel)) return;
        // Deferred damage passes through the pool untouched.
        if (DeferredDamageEffect.isDeferredSource(event.getSource())) return;
        var defender = event.getEntity();
        // Zero or negative amounts return early, so the pool is never consulted for them.
        float amount = event.getAmount();
        if (amount <= 0) return;
        float blocked = HerbalArmorEffect.absorb(defender, amount);
        if (blocked > 0) {
            // Clamped so that a pool larger than the hit leaves zero damage, never a negative
            // amount.
            event.setAmount(Math.max(0, amount - blocked));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        var defender = event.getEntity();
        // Deferred secondary damage must not trigger a pool proc.
        if (DeferredDamageEffect.isDeferredSource(event.getSource())) return;

        // Any armor piece carrying the enchantment counts; without one, the handler stops here.
        int ent = ArmorEnchantHelper.getAnyArmorLevel(level, defender, KEY);
        if (ent <= 0) return;

        // The base chance is 25%, adjusted for the defender by ProcPower.
        float procChance = ProcPower.chance(defender, 0.25f);
        if (defender.getRandom().nextFloat() >= procChance) return;
        float powerMulti = ProcPower.powerMulti(defender, procChance);

        int s = EnchantLevels.spd(ent);
        // The pool grows by 2 per step of EnchantLevels.spd. With s = 3 and a multiplier of 1, (5
        // + 6) * 1 rounds to 11.
        float pool = (float) Math.round((5f + 2f * s) * powerMulti);
        HerbalArmorEffect.apply(defender, pool);
    }

    // Jumping clears the herbal armor.
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        var e = event.getEntity();
        // Only the server side clears the effect.
        if (e.level().isClientSide()) return;
        if (e.hasEffect(ModEffects.HERBAL_ARMOR)) {
            // If in grace period from recent application, don't clear
            if (HerbalArmorEffect.inGrace(e)) return;
            HerbalArmorEffect.clear(e);
        }
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Runs for every entity on every tick, so the cheap effect check gates the grace and
        // sprint checks.
        if (!(event.getEntity() instanceof LivingEntity e)) return;
        if (e.level().isClientSide()) return;
        if (e.hasEffect(ModEffects.HERBAL_ARMOR)) {
            // If in grace period from recent application, don't clear yet
            if (HerbalArmorEffect.inGrace(e)) return;
            // Sprinting only clears (jump already covered by LivingJumpEvent).
            if (e.isSprinting()) HerbalArmorEffect.clear(e);
        }
    }
}
