/*
 * Handles server-side incoming damage from a charged attack. It resolves the attacker's Blocking
 * level with the same weapon, pickup, main-hand and offhand order as the Blazing lookup. On a roll
 * scaled by the attacker's max health, it gives the attacker a shield of 2 plus that level through
 * BlockingEffect.apply. When the Blocking effect is removed or expires, both effect listeners call
 * BlockingEffect.clearAbsorptionContribution to withdraw what the shield added. No damage is dealt
 * here, so no re-entry guard is needed.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.BlockingEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;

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
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class BlockingEnchantmentHandler {
    /**
     * Looked up in the level's registry on every call; a missing entry makes the lookup throw,
     * which is caught as level 0.
     */
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "blocking"));

    private BlockingEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;
        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // Needs a living attacker and a direct entity, and ignores self-inflicted damage.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null || attacker == target) return;

        // Only a sufficiently charged attack can roll for Blocking.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;

        // The level belongs to the attacker's weapon, and the shield goes to the attacker, not to
        // the target.
        int level = resolveLevel(server, attacker, direct);
        if (level <= 0) return;

        // Base 1/20 at 15 max HP or less, rising with each 5 HP above that.
        float chance = procChance(attacker.getMaxHealth());
        // Example: at 15 max HP or less the chance is 1/20, or 5%; a 20 HP attacker gets 2/21,
        // about 9.5%.
        if (attacker.getRandom().nextFloat() >= chance) return;

        // Shield of 2 plus 1 per enchantment level.
        int shield = 2 + level;
        BlockingEffect.apply(attacker, shield);

        // Six particles at 60% of the attacker's height show the proc.
        server.sendParticles(ParticleTypes.END_ROD,
                attacker.getX(), attacker.getY() + attacker.getBbHeight() * 0.6, attacker.getZ(),
                6, 0.25, 0.3, 0.25, 0.02);
    }

    /** Effect-side cleanup: when Blocking is removed, strip the contributed absorption. */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // Guards against an event that carries no effect instance.
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().getEffect().is(ModEffects.BLOCKING)) return;
        BlockingEffect.clearAbsorptionContribution(event.getEntity());
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // Expiry comes as a separate event from removal, so cleanup is registered for both.
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().getEffect().is(ModEffects.BLOCKING)) return;
        BlockingEffect.clearAbsorptionContribution(event.getEntity());
    }

    /** Per-hit proc chance, shallowly scaled by the wielder's max health. */
    public static float procChance(float maxHp) {
        // t counts 5-HP steps above 15, including fractions, and is clamped at 0. Example: 40 HP
        // gives t = 5 and a chance of 6/25, or 24%; the chance nears 1 only for very large health.
        float t = (maxHp - 15f) / 5f;
        if (t < 0f) t = 0f;
        return (t + 1f) / (t + 20f);
    }

    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        // A projectile whose direct entity is the attacker itself falls through to the melee
        // check.
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        // Melee reads only the main hand; any other direct entity gives 0.
        if (direct == attacker) return getLevel(level, attacker.getMainHandItem());
        return 0;
    }

    /**
     * Returns 0 for a null or empty stack, or when the registry lookup throws.
     */
    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception e) { return 0; }
    }

    /**
     * Returns the first positive level among the arrow's weapon, the arrow's pickup stack, the
     * owner's main hand and the owner's offhand; any exception gives 0.
     */
    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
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
            }
            Entity owner = projectile.getOwner();
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getLevel(level, living.getOffhandItem());
        } catch (Exception e) { return 0; }
    }
}
