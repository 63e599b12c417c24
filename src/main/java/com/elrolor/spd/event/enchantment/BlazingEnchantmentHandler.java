/*
 * Adds fire to hits from a bow shot or a melee swing whose weapon carries the blazing enchantment.
 * onDamage filters the hit and finds the level from the projectile or the attacker's main hand. It
 * then rolls a proc chance and sets or refreshes BURNING, and when power is left over it adds
 * bonus damage to the event. The two lookup helpers resolve the enchantment holder from the server
 * registry and fall back to 0 on any failure.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.ProcPower;
import com.elrolor.spd.util.SpdProgression;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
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
public final class BlazingEnchantmentHandler {
    public static final ResourceKey<Enchantment> BLAZING_KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "blazing")
    );
    private static final ThreadLocal<Boolean> APPLYING_BONUS = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private BlazingEnchantmentHandler() {
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (Boolean.TRUE.equals(APPLYING_BONUS.get())) {
            return;
        }

        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }

        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // The hit needs a living credited attacker and some direct entity; environment damage and
        // hits with no direct entity stop here.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) {
            return;
        }

        if (attacker == target) {
            return;
        }

        // Weak swings, and hits that AttackChargeHelper rules out for weapon procs, never trigger.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) {
            return;
        }

        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) {
            return;
        }

        // A target already imbued with fire gets no blazing proc.
        if (target.hasEffect(ModEffects.IMBUED_WITH_FIRE)) {
            return;
        }

        int level;

        // The level source depends on the direct entity: a projectile reads its own items and then
        // its owner, a melee hit reads the main hand, and any other direct entity ends the
        // handler.
        if (direct instanceof Projectile projectile && direct != attacker) {
            level = getBlazingLevelFromProjectile(server, projectile);
        } else if (direct == attacker) {
            level = getBlazingLevel(server, attacker.getMainHandItem());
        } else {
            return;
        }

        if (level <= 0) {
            return;
        }

        if (EntityClassHelper.immuneToBlazingEnchant(target)) {
            return;
        }

        // The chance grows with level: level 1 gives spdLvl 0 and 1/3, level 2 gives 2/4, and
        // level 3 gives 3/5.
        int spdLvl = Math.max(0, level - 1);
        float baseChance = (spdLvl + 1f) / (spdLvl + 3f);
        float procChance = ProcPower.chance(attacker, baseChance);
        if (attacker.getRandom().nextFloat() >= procChance) {
            return;
        }
        // The multiplier is at least 1, and any chance above 1 carries over as extra power.
        float powerMulti = Math.max(1f, procChance);

        boolean alreadyBurning = target.hasEffect(ModEffects.BURNING);
        // Burning is set to 160 ticks either way. On a target not yet burning, one unit of power
        // pays for the ignition, so at power 1 the first proc only ignites and adds no damage.
        if (!alreadyBurning) {
            target.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0, false, true, true));
            powerMulti -= 1f;
        } else {
            target.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0, false, true, true));
        }

        if (powerMulti > 0f) {
            // The bonus roll widens with depth: depth 8 gives maxRoll 5, so burnDamage is 1 to 5.
            int depth = SpdProgression.depth(attacker);
            int maxRoll = 3 + Math.max(0, depth) / 4;
            int burnDamage = 1 + attacker.getRandom().nextInt(Math.max(1, maxRoll));
            // The scaled bonus is at least 1: burnDamage 3 at power 1 gives round(2.01) = 2 extra
            // damage.
            float scaled = Math.max(1f, Math.round(burnDamage * 0.67f * powerMulti));
            event.setAmount(event.getAmount() + scaled);

            // Heavier flame and lava bursts mark a proc that added damage, and the flame count
            // grows with level.
            server.sendParticles(
                    ParticleTypes.FLAME,
                    target.getX(),
                    target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(),
                    10 + level * 2,
                    0.3,
                    0.35,
                    0.3,
                    0.04
            );
            server.sendParticles(
                    ParticleTypes.LAVA,
                    target.getX(),
                    target.getY() + 0.2,
                    target.getZ(),
                    4,
                    0.2,
                    0.15,
                    0.2,
                    0.0
            );
        }

        // Every proc, including ignite-only ones, ends with a small flame burst of level + 2
        // particles.
        server.sendParticles(
                ParticleTypes.FLAME,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.5,
                target.getZ(),
                level + 2,
                0.25,
                0.3,
                0.25,
                0.02
        );
    }
    /**
     * Reads the blazing level from one stack; an empty stack, or a registry without the key,
     * yields 0.
     */
    private static int getBlazingLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        try {
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(BLAZING_KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * An arrow's level comes first from the firing weapon, then from the stack it would drop on
     * pickup. Any other projectile, or an arrow with neither, falls back to the owner's main hand
     * and then the off hand.
     */
    private static int getBlazingLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(BLAZING_KEY);

            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int fromWeapon = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                    if (fromWeapon > 0) {
                        return fromWeapon;
                    }
                }

                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int fromPickup = EnchantmentHelper.getItemEnchantmentLevel(holder, pickup);
                    if (fromPickup > 0) {
                        return fromPickup;
                    }
                }
                return 0;
            }

            // Without a living owner there is nothing else to read, so the level is 0.
            if (!(projectile.getOwner() instanceof LivingEntity living)) {
                return 0;
            }

            int main = getBlazingLevel(level, living.getMainHandItem());
            if (main > 0) {
                return main;
            }

            return getBlazingLevel(level, living.getOffhandItem());
        } catch (Exception ignored) {
            return 0;
        }
    }
}
