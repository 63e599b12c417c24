/*
 * Raises the damage of a charged hit, on the server, so that it finishes the target, when the
 * attacker's item carries the Grim enchantment. The chance grows with enchant level and with the
 * square of the fraction of max health missing after the hit. resolveLevel picks where the level
 * is read: the main hand for melee, and for projectiles the arrow's weapon, then its pickup stack,
 * then the owner's main and off hand. isBoss decides whether the bonus is all or half of the
 * remaining health. At low priority, it reads getNewDamage after higher-priority listeners have
 * run.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.util.AttackChargeHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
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
 * Implements the Grim enchantment: a charged hit has a chance to finish the
 * target outright, scaled by how much of its HP would be missing after the
 * hit and by enchant level. Bosses take only 50% of the remaining HP instead.
 */
@EventBusSubscriber(modid = "spd")
public final class GrimEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
        Registries.ENCHANTMENT,
        Identifier.fromNamespaceAndPath("spd", "grim"));

    /**
     * isBoss checks this tag first and falls back to a fixed list of entity paths.
     */
    private static final TagKey<EntityType<?>> BOSSES = TagKey.create(
        Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("c", "bosses"));

    private GrimEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) return;
        // Self-inflicted damage never triggers.
        if (attacker == target) return;
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;

        int level = resolveLevel(server, attacker, direct);
        if (level <= 0) return;

        float amount = event.getNewDamage();
        if (amount <= 0f) return;

        float hp = target.getHealth();
        // Clamped to at least 1 so the ratio below never divides by zero.
        float maxHp = Math.max(1f, target.getMaxHealth());

        float afterHit = Math.max(0f, hp - amount);

        // For example, with maxHp 20, hp 20 and a hit of 10: afterHit is 10 and missingRatio is
        // 0.5.
        float missingRatio = 1f - afterHit / maxHp;
        if (missingRatio <= 0f) return;
        float maxChance = 0.5f + 0.05f * level;
        // Continuing the example at level 2: maxChance is 0.6, and chance is 0.6 × 0.25 = 0.15.
        float chance = maxChance * missingRatio * missingRatio;

        if (attacker.getRandom().nextFloat() >= chance) return;

        boolean boss = isBoss(target);
        float killHp = afterHit;
        // Non-bosses get the remaining health added, so amount + extra equals current health (20
        // in the example). Bosses get half, which is 5 there.
        float extra = boss ? killHp * 0.5f : killHp;
        // A hit that already brings health to zero has afterHit 0 and gets no bonus.
        if (extra <= 0f) return;

        event.setNewDamage(amount + extra);

        server.sendParticles(ParticleTypes.SMOKE,
            target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
            12, 0.3, 0.35, 0.3, 0.01);
    }

    private static boolean isBoss(LivingEntity target) {
        var type = target.getType();
        try {
            if (type.builtInRegistryHolder().is(BOSSES)) return true;
        } catch (Exception ignored) {}
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null) return false;
        String path = id.getPath();
        return path.equals("ender_dragon") || path.equals("wither")
            || path.equals("warden") || path.equals("elder_guardian")
            || path.equals("ravager");
    }

    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        // Projectile damage reads the projectile path, and direct melee reads the attacker's main
        // hand. Any other direct entity gives level 0.
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        if (direct == attacker) {
            return getLevel(level, attacker.getMainHandItem());
        }
        return 0;
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            // Any lookup failure, such as the enchantment missing from the registry, reads as
            // level 0.
            var h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            var h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (l > 0) return l;
                }
                // The weapon item is checked before the pickup stack, and the first positive level
                // wins.
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (l > 0) return l;
                }
            }
            // Non-arrow projectiles, and arrows with no level on either stack, fall back to the
            // owner's held items, main hand first.
            Entity owner = projectile.getOwner();
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getLevel(level, living.getOffhandItem());
        } catch (Exception e) {
            return 0;
        }
    }
}
