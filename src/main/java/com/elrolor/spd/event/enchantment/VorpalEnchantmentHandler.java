/*
 * When a living attacker lands a sufficiently charged hit with a weapon carrying the enchantment,
 * this may make the target bleed through BleedingEffect and shows damage and crit particles.
 * Targets immune to bleeding are skipped before the level is resolved. The level only gates the
 * effect; the bleed strength comes from the hit amount and ProcPower. Running at low priority
 * means it reads the amount left after earlier handlers.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.util.AttackChargeHelper;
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
public final class VorpalEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "vorpal"));

    private VorpalEnchantmentHandler() {
    }

    /**
     * LOW priority places this after Viscosity (HIGH) and Venomous (NORMAL), so the amount used
     * below is already reduced by any deferral.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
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
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) {
            return;
        }
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) {
            return;
        }
        if (EntityClassHelper.immuneToBleeding(target)) {
            return;
        }

        int level = EnchantResolveHelper.resolveLevel(server, attacker, direct, KEY);
        if (level <= 0) {
            return;
        }

        // Base chance is one in four before ProcPower adjusts it for the attacker.
        float procChance = ProcPower.chance(attacker, 0.25F);
        if (attacker.getRandom().nextFloat() >= procChance) {
            return;
        }

        float powerMulti = ProcPower.powerMulti(attacker, procChance);
        float amount = event.getAmount();
        // Example: a 6-damage hit with multiplier 1 gives 1 × (2 + 3) = 5. Even a zero-damage hit
        // gives 2 × multiplier.
        float bleedLevel = powerMulti * (2.0F + amount / 2.0F);
        BleedingEffect.applyOrMax(target, bleedLevel);

        // Damage-indicator particles sit at 60% of the target's height and crits at half height.
        server.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.6,
                target.getZ(),
                8, 0.25, 0.3, 0.25, 0.0);
        server.sendParticles(ParticleTypes.CRIT,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.5,
                target.getZ(),
                6, 0.2, 0.25, 0.2, 0.05);
    }
}
