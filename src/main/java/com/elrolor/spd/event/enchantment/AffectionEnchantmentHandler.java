/*
 * Turns hits on an armor wearer into a chance to charm the attacker, then keeps that charm in
 * force through three more hooks. onHit rolls the charm and records the wearer as charmer via
 * CharmedEffect. onCharmedTarget stops a charmed mob from picking its charmer as a target, and
 * onCharmedMelee zeroes and cancels a charmed entity's direct hits on its charmer.
 * onCharmedDamaged trims the charm each time the charmed entity takes a real hit. On one damage
 * event the priorities run the melee block first, then the charm roll, then the trim, and a
 * cancelled event skips the later two.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class AffectionEnchantmentHandler {
    /**
     * Registry key looked up on the wearer's armor through ArmorEnchantHelper;
     * ArmorEnchantmentHandlers re-exports it.
     */
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "affection")
    );

    private AffectionEnchantmentHandler() {
    }

    // Armor triggers charm when the wearer is hit by any attacker.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity defender = event.getEntity();
        // Deferred damage ticks are not new hits, so they never roll a charm.
        if (DeferredDamageEffect.isDeferredSource(event.getSource())) {
            return;
        }
        Entity attackerEnt = event.getSource().getEntity();
        if (!(attackerEnt instanceof LivingEntity attacker) || attacker == defender) {
            return;
        }

        // The level comes from any armor piece; zero or less means no piece carries the
        // enchantment.
        int aff = ArmorEnchantHelper.getAnyArmorLevel(server, defender, KEY);
        if (aff <= 0) {
            return;
        }

        int spd = EnchantLevels.spd(aff);
        // The base chance rises with level toward 1: with spd 1 it is 4/21, about 0.19, before
        // ProcPower adjusts it for the defender.
        float procChance = ProcPower.chance(defender, (spd + 3.0f) / (spd + 20.0f));
        if (defender.getRandom().nextFloat() >= procChance) {
            return;
        }

        float powerMulti = ProcPower.powerMulti(defender, procChance);
        // The charm lasts 200 ticks scaled by the power multiplier, so a multiplier of 1.5 gives
        // 300 ticks.
        int charmTicks = Math.round(200f * powerMulti);
        attacker.addEffect(new MobEffectInstance(ModEffects.CHARMED, charmTicks, 0, false, true, true));
        // The charmer is recorded after the effect is added; the other handlers test against it
        // with isCharmedBy.
        CharmedEffect.setCharmer(attacker, defender);
        // A mob already aimed at the wearer drops that target now, because onCharmedTarget only
        // blocks later target changes.
        if (attacker instanceof Mob mob && mob.getTarget() == defender) {
            mob.setTarget(null);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCharmedDamaged(LivingIncomingDamageEvent event) {
        LivingEntity defender = event.getEntity();
        if (!defender.hasEffect(ModEffects.CHARMED)) {
            return;
        }
        // Don't shorten the charm when our own deferred tick damage hits -- only real hits.
        if (DeferredDamageEffect.isDeferredSource(event.getSource())) {
            return;
        }
        MobEffectInstance inst = defender.getEffect(ModEffects.CHARMED);
        if (inst == null) {
            return;
        }
        // Each real hit cuts 100 ticks: 250 left becomes 150, while 80 left becomes 0 and the
        // charm ends without being re-added.
        int neu = Math.max(0, inst.getDuration() - 100);
        // The duration is changed by removing the effect and adding a fresh instance, not by
        // editing the existing one.
        defender.removeEffect(ModEffects.CHARMED);
        if (neu > 0) {
            defender.addEffect(new MobEffectInstance(ModEffects.CHARMED, neu, 0, false, true, true));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onCharmedTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        LivingEntity neu = event.getNewAboutToBeSetTarget();
        if (neu == null) {
            return;
        }

        // Only a switch to the recorded charmer is cancelled; other targets and a cleared target
        // pass through.
        if (entity.hasEffect(ModEffects.CHARMED) && CharmedEffect.isCharmedBy(entity, neu)) {
            event.setCanceled(true);
        }
    }

    // Blocks the actual melee damage so the charmer doesn't take the hits.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onCharmedMelee(LivingIncomingDamageEvent event) {
        Entity atk = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (!(atk instanceof LivingEntity attacker)) {
            return;
        }
        if (!attacker.hasEffect(ModEffects.CHARMED)) {
            return;
        }

        // Only a hit with no direct entity, or with the attacker itself as the direct entity, is
        // blocked, so a charmed attacker's projectiles still land on the charmer.
        if (direct != null && direct != attacker) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (CharmedEffect.isCharmedBy(attacker, target)) {
            // The amount is zeroed as well as cancelled; with default subscriptions, cancelling
            // here keeps the LOW and LOWEST handlers from running for this hit.
            event.setAmount(0f);
            event.setCanceled(true);
        }
    }
}
