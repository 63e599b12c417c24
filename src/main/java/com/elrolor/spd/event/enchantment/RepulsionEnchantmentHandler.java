/*
 * Pushes attackers away from an entity whose armor has Repulsion. On each incoming hit it skips
 * deferred damage, projectile hits, self-damage, attackers that resist repulsion knockback (bosses
 * and immovable mobs) and attackers farther than 3.5 blocks. It then
 * rolls a level-based chance and adds an outward push to the attacker's current velocity.
 */
package com.elrolor.spd.event.enchantment;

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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Repulsion: when the wearer is hit by a non-projectile attacker, there is a chance to push
 * the attacker away.
 * Requires attacker within ~3.5 blocks.
 */
@SuppressWarnings({"null"})
@EventBusSubscriber(modid = "spd")
public final class RepulsionEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "repulsion")
    );

    private RepulsionEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity defender = event.getEntity();

        if (DeferredDamageEffect.isDeferredSource(event.getSource())) return;

        Entity direct = event.getSource().getDirectEntity();
        Entity attackerEnt = event.getSource().getEntity();
        // A hit whose direct entity is a projectile is ignored, even when a living shooter stands
        // within range.
        if (!(direct instanceof Projectile)) {
            if (!(attackerEnt instanceof LivingEntity attacker)) return;
            if (attacker == defender) return;
            if (EntityClassHelper.resistsRepulsionKnockback(attacker)) return;
            if (attacker.distanceTo(defender) > 3.5) return;

            int pLevel = ArmorEnchantHelper.getAnyArmorLevel(level, defender, KEY);
            if (pLevel <= 0) return;

            int s = EnchantLevels.spd(pLevel);
            // s = 2 gives base odds of 3/7, before ProcPower.chance adjusts them for the defender.
            float chance = ProcPower.chance(defender, (s + 1f) / (s + 5f));
            if (defender.getRandom().nextFloat() >= chance) return;
            float power = ProcPower.powerMulti(defender, chance);
            double strength = 1.1 * power;
            Vec3 away = attacker.position().subtract(defender.position());
            // When both stand at the same spot the offset has no direction, so a random horizontal
            // one is drawn before normalizing.
            if (away.lengthSqr() < 1.0e-6)
                away = new Vec3(defender.getRandom().nextGaussian(), 0, defender.getRandom().nextGaussian());
            away = away.normalize().scale(strength);
            // The push adds to the attacker's existing velocity. x and z come from the 3D unit
            // vector scaled by 1.1 × power, so a height difference shortens the horizontal push.
            // The upward lift is always 0.35 × power.
            attacker.setDeltaMovement(attacker.getDeltaMovement().add(away.x, 0.35 * power, away.z));
            attacker.hurtMarked = true;
        }
    }
}
