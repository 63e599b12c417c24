/*
 * On the server, reacts to damage dealt by a living attacker to some other entity. When the weapon
 * or projectile carries chilling and a ProcPower roll succeeds, it adds Chilled to the target.
 * Fiery or fire-immune targets get extra damage instead. The level comes from the main hand for
 * melee, and for projectiles from the arrow's launcher, its pickup stack, then the shooter's
 * hands. Chilled time adds up per proc until it reaches a cap that grows with the proc bonus.
 * Targets already Frozen or Imbued With Frost are skipped.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.ProcPower;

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
    /**
     * Resolved against the server's enchantment registry on every lookup by both level helpers.
     */
    public static final ResourceKey<Enchantment> CHILLING_KEY =
            ResourceKey.create(Registries.ENCHANTMENT,
                    Identifier.fromNamespaceAndPath("spd", "chilling"));

    // Base durations
    public static final float BASE_CHILL_SECONDS = 3.0f;

    /**
     * Ceiling on total remaining Chilled seconds before the proc multiplier; onDamage scales it
     * with powerMulti.
     */
    public static final float BASE_MAX_CHILL_SECONDS = 6.0f;

    private ChillingEnchantmentHandler() {}

    // Apply chill
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;

        LivingEntity target   = event.getEntity();
        Entity attackerEnt    = event.getSource().getEntity();
        Entity direct         = event.getSource().getDirectEntity();

        // Damage with no living attacker or no direct entity never procs.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null)  return;
        if (attacker == target) return; // don't proc against ourselves

        // If this strike requires a charged swing AND that swing wasn't charged, bail.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;
        // Per-source policy
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;

        // Determine chilling level from either a projectile or the attacker's main hand
        int level = 0;
        // A projectile counts only when it is not the attacker. Melee counts only when the direct
        // entity is the attacker, so any other direct entity leaves the level at 0.
        if (direct instanceof Projectile p && direct != attacker) {
            level = getChillingLevelFromProjectile(server, p);
        } else if (direct == attacker) {
            // Melee reads only the main hand, while the projectile path can also fall back to the
            // shooter's off hand.
            level = getChillingLevel(server, attacker.getMainHandItem());
        }
        if (level <= 0) return;

        // Weapon/projectile proc chance.
        float procChance = ProcPower.standardWeaponProc(attacker, level);
        // nextFloat returns a value in [0, 1), so a procChance of 1 or more always procs and one
        // of 0 or less never does.
        if (attacker.getRandom().nextFloat() >= procChance) return;

        // Duration scaled only by bonus (procChance > 1.0 if bonused, else 1.0).
        float powerMulti = Math.max(1f, procChance);

        // Fiery or fire-immune targets are not chilled; they take (1 + level) * power
        // bonus damage instead.
        if (EntityClassHelper.isFiery(target) || target.fireImmune()) {
            // At level 2 with no bonus this adds 3 damage; with procChance 1.5 it adds 4.5.
            float bonus = (1f + level) * powerMulti;
            event.setAmount(event.getAmount() + bonus);
            return;
        }

        // Config-blacklisted mobs can't be chilled at all — apply nothing.
        if (ChillImmuneEntitiesConfig.isChillImmune(target)) return;

        // Don’t re-apply while Frozen / Imbued With Frost is present
        if (target.hasEffect(ModEffects.FROZEN)
                || target.hasEffect(ModEffects.IMBUED_WITH_FROST)) return;

        // Compute how much to add this proc
        float durationToAddSec = BASE_CHILL_SECONDS * powerMulti;

        // Current remaining chill duration
        MobEffectInstance cur = target.getEffect(ModEffects.CHILLED);
        // Remaining ticks become seconds, and an absent effect counts as zero.
        float currentSec = (cur == null) ? 0f : cur.getDuration() / 20f;

        // Cap the total by this proc's effective max
        float maxSec = BASE_MAX_CHILL_SECONDS * powerMulti;
        // With powerMulti 1, a proc adds 3 s and the cap is 6 s. If 4 s remain, only 2 s are
        // added, for 6 s in total. At 6 s or more, addSec is zero or negative and nothing is
        // applied.
        float addSec = Math.min(durationToAddSec, maxSec - currentSec);
        if (addSec <= 0f) return;

        // The new instance carries the whole summed time, current plus added, not just the
        // increment.
        int nextTicks = Math.round((currentSec + addSec) * 20f);
        target.addEffect(new MobEffectInstance(ModEffects.CHILLED, nextTicks, 0, false, true, true));
    }

    // Level lookups
    private static int getChillingLevel(ServerLevel level, ItemStack stack) {
        // A null or empty stack returns 0 before the registry is touched.
        if (stack == null || stack.isEmpty()) return 0;
        try {
            // lookupOrThrow and getOrThrow throw if the enchantment is not registered; the catch
            // turns that into level 0, so the hit goes on unchilled.
            Holder<Enchantment> holder =
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(CHILLING_KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * For arrows, check the launcher weapon first, then the arrow's origin pickup stack;
     * otherwise fall back to the owner's main hand, then off hand.
     */
    private static int getChillingLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> holder =
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(CHILLING_KEY);

            // Non-arrow projectiles skip the stack checks and go straight to the owner's hands.
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int fromWeapon = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                    // The first source with a positive level wins; later sources are checked only
                    // when earlier ones give 0.
                    if (fromWeapon > 0) return fromWeapon;
                }

                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int fromPickup = EnchantmentHelper.getItemEnchantmentLevel(holder, pickup);
                    if (fromPickup > 0) return fromPickup;
                }
                return 0;
            }

            Entity owner = projectile.getOwner();
            // A projectile with no owner, or with a non-living owner, gives 0.
            if (!(owner instanceof LivingEntity shooter)) return 0;

            int main = getChillingLevel(level, shooter.getMainHandItem());
            if (main > 0) return main;
            // The off hand is read only when the main hand gives no level.
            return getChillingLevel(level, shooter.getOffhandItem());
        } catch (Exception ignored) {}
        return 0;
    }
}
