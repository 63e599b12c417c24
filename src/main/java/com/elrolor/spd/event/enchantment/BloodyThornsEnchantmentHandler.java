/*
 * Lets hits taken by an armor wearer make the attacker bleed. onHit skips deferred damage,
 * self-damage and attackers that EntityClassHelper marks as immune. It then rolls a chance from
 * the armor level and hands a level-scaled bleed amount to BleedingEffect.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class BloodyThornsEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "bloody_thorns")
    );

    private BloodyThornsEnchantmentHandler() {
    }

    // Chance to make the attacker bleed when the wearer is hit.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity defender = event.getEntity();
        // Deferred damage ticks are not new hits and never roll a proc.
        if (DeferredDamageEffect.isDeferredSource(event.getSource())) {
            return;
        }
        Entity attackerEnt = event.getSource().getEntity();
        if (!(attackerEnt instanceof LivingEntity attacker) || attacker == defender) {
            return;
        }
        // Immunity is checked before the armor lookup, so an immune attacker never reaches the
        // roll.
        if (EntityClassHelper.immuneToBleeding(attacker)) {
            return;
        }

        int thorns = ArmorEnchantHelper.getAnyArmorLevel(server, defender, KEY);
        if (thorns <= 0) {
            return;
        }

        int spd = EnchantLevels.spd(thorns);
        // Base chance: spd 1 gives 3/13, about 0.23, and it rises toward 1 as spd grows.
        float procChance = ProcPower.chance(defender, (spd + 2f) / (spd + 12f));
        if (defender.getRandom().nextFloat() >= procChance) {
            return;
        }

        float powerMulti = ProcPower.powerMulti(defender, procChance);
        // Bleed strength: spd 1 at multiplier 1 gives 5, and each further spd adds one before
        // scaling.
        float bleed = (4f + spd) * powerMulti;
        BleedingEffect.applyOrMax(attacker, bleed);
    }
}
