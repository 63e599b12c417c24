/*
 * Heals an attacker when a hit it deals carries the spd:vampiric enchantment and a random roll
 * passes, running server-side at low priority on incoming damage. The chance of a heal grows as
 * the attacker's health drops, and the heal is half the damage, capped at the health it is
 * missing. onDamage filters the event, then resolveLevel picks where to read the enchantment: the
 * main hand for a direct hit, or the arrow's items and then the shooter's hands for a projectile.
 * The level only gates the heal and does not scale it.
 */
package com.elrolor.spd.event;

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
            Identifier.fromNamespaceAndPath("spd", "vampiric")
    );

    private VampiricEnchantmentHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Only the server heals and sends particles, so client-side events stop here.
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;

        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        // Damage with no living attacker or no direct entity, such as environmental damage, never
        // heals.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) return;
        if (attacker == target) return;
        if (!attacker.isAlive()) return;

        int level = resolveLevel(server, attacker, direct);
        // A level of 0 means the enchantment was not found on any checked item or the lookup
        // failed.
        if (level <= 0) return;

        // Proc chance grows with the attacker's missing health fraction
        float maxHp = Math.max(1f, attacker.getMaxHealth());
        // Math.max(1f) keeps the division safe for a zero max health.
        float missing = (maxHp - attacker.getHealth()) / maxHp;
        // Example: max 20 and health 10 give missing 0.5 and a chance of 0.05 + 0.125 = 0.175,
        // while full health gives 5% and near-zero health nearly 30%.
        float chance = 0.05f + 0.25f * missing;
        if (attacker.getRandom().nextFloat() >= chance) return;

        float damage = event.getAmount();
        // At LOW priority this reads the amount after NORMAL handlers, so a crystal-boosted hit
        // heals from the boosted damage.
        if (damage <= 0f) return;

        float heal = damage * 0.5f;
        float room = maxHp - attacker.getHealth();
        if (room <= 0f) return;

        // Example: 8 damage gives a heal of 4, but an attacker missing only 3 health heals 3.
        heal = Math.min(heal, room);
        attacker.heal(heal);

        // Three heart particles appear at 80% of the attacker's height.
        server.sendParticles(
                ParticleTypes.HEART,
                attacker.getX(),
                attacker.getY() + attacker.getBbHeight() * 0.8,
                attacker.getZ(),
                3, 0.2, 0.15, 0.2, 0.0
        );
    }

    /**
     * A projectile fired by the attacker is read from the projectile; a direct hit reads the main
     * hand; any other direct entity yields 0.
     */
    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        if (direct instanceof net.minecraft.world.entity.projectile.Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        if (direct == attacker) {
            return getLevel(level, attacker.getMainHandItem());
        }
        return 0;
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        // A failed registry lookup, such as the enchantment not being registered, makes getOrThrow
        // throw and gives 0.
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int getLevelFromProjectile(ServerLevel level, net.minecraft.world.entity.projectile.Projectile projectile) {
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            // For arrows, the launching weapon is checked before the arrow's own pickup item, and
            // the first level above 0 wins.
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (l > 0) return l;
                }
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int l2 = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (l2 > 0) return l2;
                }
            }
            // Fall back to whatever the shooter is holding
            Entity owner = projectile.getOwner();
            // Non-arrow projectiles, and arrows whose items lack the enchantment, fall back to the
            // owner's main hand and then its offhand.
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getLevel(level, living.getOffhandItem());
        } catch (Exception e) {
            return 0;
        }
    }
}
