/*
 * Adds execution damage to charged hits from a weapon or projectile carrying the enchantment. It
 * reads the damage left after armour at LOW priority and predicts the target's health after it. It
 * then rolls a chance that grows with the square of the predicted missing-health share. On success
 * it raises the damage by the predicted leftover health, halved for targets that EntityClassHelper
 * reports as bosses. The enchantment level comes from the melee attacker's main hand or, for
 * projectiles, from the arrow's weapon or pickup item and then the shooter's hands.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * <b>Grim</b>.
 *
 * <p>Attacks have a chance to execute the target, adding the health it would have left after the
 * blow as bonus damage. The chance grows with the share of health the target would be missing.
 * Bosses only take half of that remaining health as bonus damage.
 *
 * <p>Formula:
 * {@code maxProcChance = (0.50 + 0.05 * level) * ProcPower.multiplier}.
 * Actual: {@code procChance = maxProcChance * missingRatio^2}.
 */
@EventBusSubscriber(modid = "spd")
public final class GrimEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "grim"));

    private static final TagKey<EntityType<?>> BOSSES = TagKey.create(
            Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("bosses"));

    private GrimEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // A living attacker and a direct entity are both required; resolveLevel uses the direct
        // entity to tell melee hits from projectile hits.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) return;
        if (attacker == target) return;

        // Charge-gate applies to enchant procs.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;

        int lvl = resolveLevel(level, attacker, direct);
        if (lvl <= 0) return;

        float amount = event.getNewDamage();
        // Because this runs at LOW priority, the amount already includes changes made by
        // higher-priority listeners, such as a damage-absorbing pool.
        if (amount <= 0) return;

        float hp = target.getHealth();
        // Max health is floored at 1 so that the ratio below never divides by zero.
        float maxHp = Math.max(1f, target.getMaxHealth());

        // Expected health after attack (before Grim bonus).
        float after = Math.max(0, hp - amount);
        // Example: with 20 health, 20 max health and 15 damage, after = 5 and missingRatio = 0.75.
        float missingRatio = 1f - (after / maxHp);
        if (missingRatio <= 0) return; // no health missing even after the blow

        // Chance scales with the square of the missing health ratio.
        float maxProcChance = (0.50f + 0.05f * lvl) * ProcPower.multiplier(attacker);
        // At level 2 with a multiplier of 1, maxProcChance is 0.6, so the example's chance is 0.6
        // * 0.5625 = 0.3375. A barely scratched target has almost no chance.
        float procChance = maxProcChance * missingRatio * missingRatio;
        if (attacker.getRandom().nextFloat() >= procChance) return;

        float execute;
        if (EntityClassHelper.isBoss(target)) {
            // Bosses: only half of the remaining health as bonus damage.
            execute = after * 0.5f;
        } else {
            // Non-bosses: bonus equals the remaining health.
            execute = after;
        }
        // A blow that is already lethal leaves after = 0, so no bonus is added even though
        // missingRatio is 1.
        if (execute <= 0) return;

        // In the example, the 15 damage becomes 20, which is exactly the target's health; against
        // a boss it would become 17.5.
        event.setNewDamage(amount + execute);

        double x = target.getX();
        double y = target.getY() + target.getBbHeight() * 0.5;
        double z = target.getZ();
        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 35, 0.45, 0.5, 0.45, 0.02);
        level.sendParticles(ParticleTypes.SQUID_INK, x, y, z, 22, 0.35, 0.4, 0.35, 0.04);
        level.sendParticles(ParticleTypes.CRIT, x, y, z, 18, 0.3, 0.35, 0.3, 0.12);
        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 16, 0.25, 0.3, 0.25, 0.01);
    }

    private static boolean isBoss(LivingEntity target) {
        return EntityClassHelper.isBoss(target);
    }

    /**
     * A projectile that is not the attacker takes its level from the projectile. A direct hit by
     * the attacker reads the main hand. Any other direct entity yields 0.
     */
    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        return direct == attacker ? getLevel(level, attacker.getMainHandItem()) : 0;
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            // getOrThrow fails when the enchantment is missing from the registry, and any
            // exception makes the level 0.
            Holder<Enchantment> h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception e) { return 0; }
    }

    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            // Arrows check the firing weapon first, then the item the arrow would be picked up as;
            // the first positive level wins.
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (l > 0) return l;
                }
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (l > 0) return l;
                }
                return 0;
            }
            // Other projectiles fall back to the owner's main hand and then the off hand. A missing
            // or non-living owner yields 0.
            Entity owner = projectile.getOwner();
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getLevel(level, living.getOffhandItem());
        } catch (Exception e) { return 0; }
    }
}
