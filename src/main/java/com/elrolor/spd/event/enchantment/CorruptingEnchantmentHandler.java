/*
 * Listens to incoming damage at lowest priority, so changes made by earlier listeners are already
 * in the amount. If a living attacker's weapon or projectile carries corrupting and the hit would
 * kill a mob, a proc chance is rolled. On success it cancels the hit and leaves the mob at 1
 * health. It then clears CorruptedEffect's session flags and applies CORRUPTED with no end.
 * Finally it moves the mob to the attacker's team through AllyTeamHelper and sends particles. The
 * level lookup tries the projectile's sources before the attacker's hands.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.CorruptedEffect;
import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AllyTeamHelper;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
 * <p>Corrupting full implementation:</p>
 * <ul>
 *   <li>On a lethal hit against a mob with a {@code corrupting} weapon, on a successful proc
 *       prevent death and apply {@link ModEffects#CORRUPTED} with infinite duration.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "spd")
public final class CorruptingEnchantmentHandler {

    /**
     * Resolved against the server registry on each call to getLevel and getLevelFromProjectile.
     */
    public static final ResourceKey<Enchantment> KEY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "corrupting"));

    // Duration is infinite.
    private static final int INFINITE = -1;

    private CorruptingEnchantmentHandler() {}

    // ------------------------------------------------------------------
    // 1) Prevent lethal hit and apply Corrupted
    // ------------------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        LivingEntity dying = event.getEntity();
        // Only Mob instances can be corrupted, so players and other non-mob living entities die
        // normally.
        if (!(dying instanceof Mob)) return;
        // A mob that is already corrupted is skipped, so a second lethal hit kills it.
        if (dying.hasEffect(ModEffects.CORRUPTED)) return;
        if (EntityClassHelper.immuneToCorruption(dying)) return;

        Entity direct = event.getSource().getDirectEntity();
        Entity cause = event.getSource().getEntity();
        LivingEntity attacker = (cause instanceof LivingEntity le) ? le : null;
        if (attacker == null) return;
        // Unlike the chilling and crystal handlers, there is no isChargedEnough check; only the
        // per-source policy gates the proc.
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;

        int lvl = resolveLevel(level, attacker, direct);
        if (lvl <= 0) return;

        float amount = event.getAmount();
        // The hit is lethal when health minus the amount is zero or below, so 4 health taking 4
        // damage qualifies.
        if (dying.getHealth() - amount > 0f) return; // not lethal

        // Roll the proc chance
        int spdLvl = Math.max(0, lvl - 1);
        // Level 1 gives spdLvl 0 and a base chance of 5/20 = 25%. Level 3 gives 7/22 ≈ 31.8%. The
        // base chance rises with level but always stays below 100%.
        float baseChance = (spdLvl + 5f) / (spdLvl + 20f);
        float procChance = ProcPower.chance(attacker, baseChance);
        if (attacker.getRandom().nextFloat() >= procChance) return;
        float powerMulti = Math.max(1f, procChance);
        // Cancel death and set HP to 1
        event.setCanceled(true);
        dying.setHealth(1.0F);

        // Reset session flags so a fresh application starts from a clean state
        CorruptedEffect.clearSessionFlags(dying);
        // The attacker is passed as the effect's source entity, and -1 is the vanilla infinite
        // effect duration.
        dying.addEffect(new MobEffectInstance(ModEffects.CORRUPTED, INFINITE, 0, false, true, true), attacker);
        if (powerMulti > 1.1F) {
            int bonusTicks = Math.round(5.0F * (powerMulti - 1.0F) * 20.0F);
        }

        // Corrupted mobs join the attacker's team.
        LivingEntity leader = attacker;
        // The attacker becomes the leader even when the killing blow came from a projectile.
        AllyTeamHelper.assignAllyToLeaderTeam(level, leader, dying);

        // VFX: dark soul puff
        level.sendParticles(ParticleTypes.SOUL, dying.getX(), dying.getY() + dying.getBbHeight() * 0.5, dying.getZ(), 20, 0.35, 0.4, 0.35, 0.02);
        // Soul particles are centred at mid-height and smoke near the feet, both sent through the
        // server level.
        level.sendParticles(ParticleTypes.SMOKE, dying.getX(), dying.getY() + 0.2, dying.getZ(), 12, 0.3, 0.2, 0.3, 0.01);
    }

    // ------------------------------------------------------------------
    // Level helpers
    // ------------------------------------------------------------------
    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        // The direct entity counts as a projectile only when it is not the attacker. Melee here
        // falls back to the off hand, unlike chilling.
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        int main = getLevel(level, attacker.getMainHandItem());
        if (main > 0) return main;
        return getLevel(level, attacker.getOffhandItem());
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        // A null or empty stack gives 0 without any registry lookup.
        if (stack == null || stack.isEmpty()) return 0;
        try {
            // If the key is not registered, the lookup throws, and the catch returns 0.
            Holder<Enchantment> h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception ignored) {}
        return 0;
    }

    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> h = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            // For arrows, the launcher is checked first and then the pickup stack; the first
            // positive level wins.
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
            Entity owner = projectile.getOwner();
            // A projectile with no owner, or with a non-living owner, gives 0; otherwise the main
            // hand is read, then the off hand.
            if (!(owner instanceof LivingEntity shooter)) return 0;
            int main = getLevel(level, shooter.getMainHandItem());
            if (main > 0) return main;
            return getLevel(level, shooter.getOffhandItem());
        } catch (Exception ignored) {}
        return 0;
    }
}
