/*
 * When a living attacker lands a sufficiently charged hit with a weapon carrying the enchantment,
 * this may poison the target through PoisonedEffect and shows slime and witch particles. Targets
 * counted as inorganic or immune to toxic gas are skipped before the level is resolved. The base
 * one-in-three chance and the poison strength both pass through ProcPower, and the amount grows
 * with the scaled level.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.particles.ParticleTypes;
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
public final class VenomousEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "venomous"));

    private VenomousEnchantmentHandler() {
    }

    /**
     * NORMAL priority places this after Viscosity (HIGH) and before Vampiric and Vorpal (LOW).
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) {
            return;
        }
        if (attacker == target) {
            return;
        }
        // Both checks must pass: the attack must be charged enough and the direct entity must be
        // allowed to proc weapon enchantments.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) {
            return;
        }
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) {
            return;
        }
        if (EntityClassHelper.isInorganic(target)
                || EntityClassHelper.immuneToToxicGas(target)) {
            return;
        }

        int level = EnchantResolveHelper.resolveLevel(server, attacker, direct, KEY);
        if (level <= 0) {
            return;
        }

        // Base chance is one third before ProcPower adjusts it for the attacker.
        float procChance = ProcPower.chance(attacker, 0.33333334F);
        if (attacker.getRandom().nextFloat() >= procChance) {
            return;
        }

        float powerMulti = ProcPower.powerMulti(attacker, procChance);
        int s = EnchantLevels.spd(level);
        // Float division keeps half steps: scaled level 3 and multiplier 1 give 3 + 1.5 = 4.5.
        float addLeft = powerMulti * (3.0F + s / 2.0F);
        // A remaining amount at or below 0.01 counts as no poison, and only then is 3 passed as
        // the third argument of apply; an already poisoned target gets 0.
        boolean hadNone = PoisonedEffect.getLeft(target) <= 0.01F;
        PoisonedEffect.apply(target, addLeft, hadNone ? 3 : 0);

        // Particles are centred at half the target's height; slime and witch bursts spawn
        // together.
        server.sendParticles(ParticleTypes.ITEM_SLIME,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.5,
                target.getZ(),
                8, 0.25, 0.3, 0.25, 0.02);
        server.sendParticles(ParticleTypes.WITCH,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.5,
                target.getZ(),
                6, 0.2, 0.25, 0.2, 0.01);
    }
}
