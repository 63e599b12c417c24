/*
 * Gives a short shield, through BlockingEffect, to an attacker whose weapon carries the blocking
 * enchantment, and clears that shield's absorption share when the BLOCKING effect ends. onDamage
 * checks the hit like the other weapon handlers and resolves the level through
 * EnchantResolveHelper. It rolls a chance that comes from SpdProgression rather than from the
 * level, then sizes the shield from level and power. The remove and expire hooks both call
 * clearAbsorptionContribution, so both ways the effect can end go through the same cleanup.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.BlockingEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;
import com.elrolor.spd.util.SpdProgression;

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
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class BlockingEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "blocking")
    );

    private BlockingEnchantmentHandler() {
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }

        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // A living credited attacker and a direct entity are both required; the shield goes to the
        // attacker, not to the target.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) {
            return;
        }

        if (attacker == target) {
            return;
        }

        // Weak swings, and hits that AttackChargeHelper rules out for weapon procs, never grant a
        // shield.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) {
            return;
        }

        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) {
            return;
        }

        // One call to EnchantResolveHelper with this enchantment's key covers both melee and
        // projectile hits.
        int level = resolveLevel(server, attacker, direct);

        if (level <= 0) {
            return;
        }

        // The chance does not depend on the level; the level only sizes the shield below.
        float chance = ProcPower.chance(attacker, procChance(attacker));
        if (attacker.getRandom().nextFloat() >= chance) {
            return;
        }

        float powerMulti = ProcPower.powerMulti(attacker, chance);
        // The shield grows with level and power: level 3 at multiplier 1.2 gives round(6.0) = 6.
        int shield = Math.round((2 + level) * powerMulti);
        BlockingEffect.apply(attacker, shield);

        // Particles rise around the attacker, who receives the shield.
        server.sendParticles(
                ParticleTypes.END_ROD,
                attacker.getX(),
                attacker.getY() + attacker.getBbHeight() * 0.6,
                attacker.getZ(),
                6,
                0.25,
                0.3,
                0.25,
                0.02
        );
    }

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // Only the removal of BLOCKING matters; a null instance is skipped.
        if (event.getEffectInstance() == null || !event.getEffectInstance().getEffect().is(ModEffects.BLOCKING)) {
            return;
        }
        BlockingEffect.clearAbsorptionContribution(event.getEntity());
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() == null || !event.getEffectInstance().getEffect().is(ModEffects.BLOCKING)) {
            return;
        }
        BlockingEffect.clearAbsorptionContribution(event.getEntity());
    }

    /**
     * Chance from max health: at 20 max health raw is 1 and the result is 2/21, about 0.095; at 15
     * it is 1/20.
     */
    public static float procChance(float maxHp) {
        float raw = (maxHp - 15f) / 5f;
        return (raw + 1f) / (raw + 20f);
    }

    /**
     * This overload, the one onDamage uses, defers to SpdProgression.blockingProcChance for the
     * attacker.
     */
    public static float procChance(LivingEntity attacker) {
        return SpdProgression.blockingProcChance(attacker);
    }

    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        return EnchantResolveHelper.resolveLevel(level, attacker, direct, KEY);
    }

    /**
     * Reads this enchantment's level from one stack, returning 0 for an empty stack or a failed
     * registry lookup.
     */
    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        try {
            var h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Checks an arrow's weapon, then its pickup stack, then the owner's main hand and off hand,
     * and returns the first positive level found or 0.
     */
    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            var h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);

            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int lvl = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (lvl > 0) {
                        return lvl;
                    }
                }
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int lvl = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (lvl > 0) {
                        return lvl;
                    }
                }
                return 0;
            }

            if (!(projectile.getOwner() instanceof LivingEntity living)) {
                return 0;
            }
            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) {
                return main;
            }
            return getLevel(level, living.getOffhandItem());
        } catch (Exception ignored) {
            return 0;
        }
    }
}
