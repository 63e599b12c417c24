/*
 * Applies the spd:chilling enchantment when a living entity is about to take damage on the server.
 * It reads the enchantment level from the attacker's main hand for melee, or through the
 * projectile for ranged hits, then rolls procChance. On a proc, fire-immune targets take bonus
 * damage instead of being chilled. Other targets that are not blocklisted, frozen or frost-imbued
 * get CHILLED, which stacks in PROC_DURATION_TICKS steps up to MAX_STACK_TICKS.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.config.ChillImmuneEntitiesConfig;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;

import net.minecraft.core.Holder;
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
public final class ChillingEnchantmentHandler {

    private ChillingEnchantmentHandler() {
    }

    public static final ResourceKey<Enchantment> CHILLING_KEY =
        ResourceKey.create(Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "chilling"));

    /** Duration (in ticks) added per proc. */
    public static final int PROC_DURATION_TICKS = 60; // 3s

    /** Max stackable chill duration (in ticks) from Chilling procs. */
    public static final int MAX_STACK_TICKS = 120; // 2 procs max

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Client-side damage is ignored; the bound ServerLevel is needed for the registry lookups
        // below.
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // Damage without a living source entity stops here, whatever the direct entity is.
        if (!(attackerEnt instanceof LivingEntity attacker)) {
            return;
        }
        if (direct == null) {
            return;
        }

        // Self-hit guard
        if (attacker == target) {
            return;
        }

        // Charge gate uses hit-resolved direct entity
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) {
            return;
        }

        int lvl = 0;

        // If the direct entity is neither a projectile nor the attacker itself, lvl stays 0 and
        // the handler returns below.
        if (direct instanceof Projectile proj && direct != attacker) {
            lvl = getChillingLevelFromProjectile(level, proj);
        } else if (direct == attacker) {
            lvl = getChillingLevel(level, attacker.getMainHandItem());
        }

        if (lvl <= 0) {
            return;
        }

        // ---- TUNABLE chance formula ----
        float chance = procChance(lvl);
        // nextFloat is in [0,1), so the proc happens when the roll falls below chance; at level 1
        // that is 25% of hits.
        if (attacker.getRandom().nextFloat() >= chance) {
            return;
        }

        // ---- Interactions ----
        // Fire/HOT: boost damage instead of chill.
        if (isFiery(target)) {
            // Consolation damage: +1, then +1 per level.
            float boost = 1.0f + (float) lvl;
            // The boss is added on top of the current amount, e.g. level 2 adds 3 damage; no chill
            // is applied on this path.
            event.setAmount(event.getAmount() + boost);
            return;
        }

        // Frost-immune / specific blocklist: chill does nothing.
        if (ChillImmuneEntitiesConfig.isChillImmune(target)) {
            return;
        }

        // Frozen or frost-imbued targets are not chilled further.
        if (target.hasEffect(ModEffects.FROZEN) || target.hasEffect(ModEffects.IMBUED_WITH_FROST)) {
            return;
        }

        // Stack duration up to MAX_STACK_TICKS.
        MobEffectInstance cur = target.getEffect(ModEffects.CHILLED);
        int current = (cur != null) ? cur.getDuration() : 0;
        // Worked example: with no chill, next = 60; with 80 ticks left, min(120, 140) = 120; with
        // 120 left, next is 120 again.
        int next = Math.min(MAX_STACK_TICKS, current + PROC_DURATION_TICKS);
        // This returns when the target already has MAX_STACK_TICKS or more, so an equal or longer
        // chill from any source is kept as it is.
        if (next <= current) {
            return;
        }

        // The effect is applied at amplifier 0, non-ambient, with particles and icon shown.
        target.addEffect(new MobEffectInstance(ModEffects.CHILLED, next, 0, false, true, true));
    }

    /**
     * Chilling chance:
     * L1: 25%
     * L2: 40%
     * L3: 50%
     */
    public static float procChance(int level) {
        // Levels below 1 clamp to the level-1 result. Worked values: level 1 gives 1/4 = 0.25,
        // level 3 gives 3/6 = 0.5, and level 5 gives 5/8; the chance rises toward 1 but never
        // reaches it.
        int spdLvl = Math.max(0, level - 1);
        return (1.0f + spdLvl) / (4.0f + spdLvl);
    }

    /**
     * Fire immunity is the only test for counting as fiery.
     */
    private static boolean isFiery(LivingEntity entity) {
        // Fire-immune entities count as fiery.
        return entity.fireImmune();
    }

    private static int getChillingLevel(ServerLevel level, ItemStack stack) {
        // An empty or null stack gives 0 without a registry lookup.
        if (stack == null || stack.isEmpty()) return 0;
        try {
            Holder<Enchantment> holder =
                level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(CHILLING_KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int getChillingLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> holder =
                level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(CHILLING_KEY);

            // For arrows, the launching weapon is checked first and then the pickup stack; the
            // owner's hands are never consulted, because this branch returns 0.
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int lvl = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                    if (lvl > 0) return lvl;
                }

                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int lvl = EnchantmentHelper.getItemEnchantmentLevel(holder, pickup);
                    if (lvl > 0) return lvl;
                }
                return 0;
            }

            // Non-arrow projectiles fall back on the owner's main hand, then the offhand.
            Entity owner = projectile.getOwner();
            if (!(owner instanceof LivingEntity living)) return 0;

            int main = getChillingLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getChillingLevel(level, living.getOffhandItem());
        } catch (Exception e) {
            return 0;
        }
    }
}
