/*
 * Handles server-side incoming damage from a living attacker. It finds the attacker's Blazing
 * level from the main-hand item on a melee hit, or for a projectile from the arrow's weapon, then
 * its pickup stack, then the owner's hands. On a level-based roll it gives the target Burning for
 * 160 ticks. If the target was already burning it also deals 1 or 2 fire damage, while a
 * thread-local flag turns away the damage event that nested hit may raise. Targets under Imbued
 * With Fire are skipped entirely.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;

import net.minecraft.core.Holder;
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

/**
 * Applies the Blazing enchantment's Burning proc. The enchantment is looked up
 * through its registry key.
 */
@EventBusSubscriber(modid = "spd")
public final class BlazingEnchantmentHandler {
    /**
     * Resolved against the level's registry access on every lookup, so a world without this
     * enchantment makes the lookup throw and the level read as 0.
     */
    public static final ResourceKey<Enchantment> BLAZING_KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "blazing"));

    private BlazingEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Set only while the bonus fire damage below is being dealt, so a damage event raised by
        // that nested hit returns here instead of rolling another proc.
        if (APPLYING_BONUS.get()) return;
        // Binds the server level used for registry lookups and particles; client-side events stop
        // here.
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // Damage with no causing entity, with no direct entity, or from a non-living source never
        // procs, and neither does self-inflicted damage.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null || attacker == target) return;

        // Only a sufficiently charged melee swing or projectile can proc Blazing.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;

        // A target with Imbued With Fire never gets Burning or the bonus hit from this proc.
        if (target.hasEffect(ModEffects.IMBUED_WITH_FIRE)) return;

        // Stays 0 when the direct entity is neither the attacker nor a projectile, which ends the
        // handler below.
        int level = 0;
        if (direct instanceof Projectile proj && direct != attacker) {
            level = getBlazingLevelFromProjectile(server, proj);
        } else if (direct == attacker) {
            // Melee reads only the main hand; an enchanted offhand item does not count for a melee
            // hit.
            level = getBlazingLevel(server, attacker.getMainHandItem());
        }
        if (level <= 0) return;

        // Level I starts at 1/3, III at 3/5.
        float chance = procChance(level);
        // nextFloat is in [0, 1), so the proc fires when the roll is below the chance, e.g. about
        // 33% at level I.
        if (attacker.getRandom().nextFloat() >= chance) return;

        // Must be read before addEffect, because after it the target always has Burning and the
        // check would always be true.
        boolean alreadyBurning = target.hasEffect(ModEffects.BURNING);
        // 160 ticks at amplifier 0, not ambient, with particles and an icon shown.
        target.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0, false, true, true));

        if (alreadyBurning) {
            // nextInt(2) yields 0 or 1, so the bonus is 1 or 2.
            int bonus = 1 + attacker.getRandom().nextInt(2);
            // Flag-guard our own fire damage so it doesn't re-enter this handler.
            APPLYING_BONUS.set(true);
            // The finally block resets the flag even if hurtServer throws; a flag left set would
            // make this handler ignore all later damage on this thread.
            try {
                target.hurtServer(server, target.damageSources().onFire(), bonus);
            } finally {
                APPLYING_BONUS.set(false);
            }
        }

        // The particle count grows with level: 3 flames at level I, 5 at level III, centred at
        // half the target's height.
        server.sendParticles(ParticleTypes.FLAME,
                target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                level + 2, 0.25, 0.3, 0.25, 0.02);
    }

    /** Guards against re-entering onDamage when we apply the proc bonus. */
    private static final ThreadLocal<Boolean> APPLYING_BONUS = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Per-hit proc chance, derived from the enchantment level. */
    public static float procChance(int level) {
        // Levels of 1 or less map to the first step: level 1 gives 1/3, level 2 gives 2/4, level 3
        // gives 3/5, and the chance approaches 1 as the level rises.
        int spdLvl = Math.max(0, level - 1);
        return (spdLvl + 1f) / (spdLvl + 3f);
    }

    /**
     * Here level is the server world, not an enchantment level; a null or empty stack, or any
     * lookup failure, gives 0.
     */
    private static int getBlazingLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(BLAZING_KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception e) { return 0; }
    }

    /**
     * Returns the first positive level among the arrow's weapon, the arrow's pickup stack, the
     * owner's main hand and the owner's offhand. Projectiles that are not arrows skip straight to
     * the owner's hands, which are read as held at impact time.
     */
    private static int getBlazingLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(BLAZING_KEY);

            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int fromWeapon = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                    if (fromWeapon > 0) return fromWeapon;
                }
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int fromPickup = EnchantmentHelper.getItemEnchantmentLevel(holder, pickup);
                    if (fromPickup > 0) return fromPickup;
                }
            }

            Entity owner = projectile.getOwner();
            // A missing or non-living owner gives 0.
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = getBlazingLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getBlazingLevel(level, living.getOffhandItem());
        } catch (Exception e) { return 0; }
    }
}
