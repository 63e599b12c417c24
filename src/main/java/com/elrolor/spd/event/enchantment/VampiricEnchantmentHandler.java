/*
 * When a living attacker damages another entity with a weapon the enchantment resolves on, this
 * may heal the attacker for part of the hit and shows heart particles. The proc chance grows with
 * the attacker's missing health, and both the chance and the heal strength pass through ProcPower.
 * The level comes from EnchantResolveHelper, which is given the direct entity so projectile hits
 * are covered too. Running at low priority means the amount read is what earlier handlers have
 * left of the hit.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class VampiricEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "vampiric"));

    private VampiricEnchantmentHandler() {
    }

    /**
     * LOW priority runs after HIGH and NORMAL subscribers such as Viscosity and Venomous, so
     * getAmount already includes any reduction they made.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // Both the responsible entity and the direct entity are needed: level resolution and the
        // weapon-proc check take the direct entity, which may be a projectile rather than the
        // attacker.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) {
            return;
        }
        // Self-damage and hits credited to a dead attacker never heal. Only the weapon-proc check
        // follows; this handler does no charge check.
        if (attacker == target || !attacker.isAlive()) {
            return;
        }
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) {
            return;
        }
        int level = resolveLevel(server, attacker, direct);
        if (level <= 0) {
            return;
        }

        // The floor of 1 keeps the division safe when max health is zero. Example: max 20, health
        // 10 gives missing 0.5 and a base chance of 0.05 + 0.125 = 0.175, ranging from 0.05 at
        // full health towards 0.30 near death.
        float maxHp = Math.max(1.0F, attacker.getMaxHealth());
        float missing = (maxHp - attacker.getHealth()) / maxHp;
        float chance = ProcPower.chance(attacker, 0.05F + 0.25F * missing);
        // nextFloat is in [0, 1), so the proc succeeds when the roll is below chance.
        if (attacker.getRandom().nextFloat() >= chance) {
            return;
        }

        float powerMulti = ProcPower.powerMulti(attacker, chance);
        float damage = event.getAmount();
        // The roll is made before the damage check, so a zero-damage hit still consumes a random
        // value.
        if (damage <= 0.0F) {
            return;
        }

        // Half the hit times the power multiplier, then capped to the missing health. Example:
        // damage 8, multiplier 1, attacker missing 3 health gives heal 4 capped to 3.
        float heal = (damage * 0.5F) * powerMulti;
        float room = maxHp - attacker.getHealth();
        if (room <= 0) {
            return;
        }
        heal = Math.min(heal, room);
        attacker.heal(heal);
        // Hearts spawn at 80% of the attacker's height, three particles with a small spread.
        server.sendParticles(ParticleTypes.HEART,
                attacker.getX(),
                attacker.getY() + attacker.getBbHeight() * 0.8,
                attacker.getZ(),
                3, 0.2, 0.15, 0.2, 0.0);
    }

    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        return EnchantResolveHelper.resolveLevel(level, attacker, direct, KEY);
    }

    /**
     * Gives 0 for a null or empty stack, and also when the enchantment registry lookup throws, so
     * a missing registry entry never breaks the calling handler.
     */
    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        try {
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks in order the arrow's weapon item, the arrow's pickup stack, then the owner's main
     * hand and off hand, returning the first positive level. A non-arrow projectile goes straight
     * to the owner, a non-living owner gives 0, and any exception gives 0.
     */
    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                    if (l > 0) {
                        return l;
                    }
                }
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(holder, pickup);
                    if (l > 0) {
                        return l;
                    }
                }
                return 0;
            }
            // The owner's held items are read at impact time, not at launch.
            Entity owner = projectile.getOwner();
            if (!(owner instanceof LivingEntity living)) {
                return 0;
            }
            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) {
                return main;
            }
            return getLevel(level, living.getOffhandItem());
        } catch (Exception e) {
            return 0;
        }
    }
}
