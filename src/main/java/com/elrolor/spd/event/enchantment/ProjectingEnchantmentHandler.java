/*
 * Applies Projecting on the server in two separate ways. Each player tick works out a reach bonus
 * from the main-hand item and reapplies it as a single transient modifier on entity interaction
 * range. When a projectile joins a level, the level on the weapon that fired it scales the
 * projectile's velocity once, and the projectile is tagged in persistent data. onTick then ages
 * the tag and removes it when the projectile lands, slows down or passes 60 ticks.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Projecting:
 *  - +0.5 player reach per level added to entity_interaction_range with the weapon in main hand.
 *    Applied/removed idempotently via a stable AttributeModifier.
 *  - Projectiles fired from a weapon with Projecting get their horizontal speed and, to a lesser
 *    degree, their vertical speed boosted per level. The projectile is tracked until it lands,
 *    slows down or is older than 60 ticks.
 */
@EventBusSubscriber(modid = "spd")
public final class ProjectingEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "projecting")
    );

    private static final Identifier REACH_MOD_ID = Identifier.fromNamespaceAndPath("spd", "projecting_reach");

    private ProjectingEnchantmentHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        // Only the main hand counts; an enchanted item held in the offhand gives no reach.
        int lvl = getLevel(level, player.getMainHandItem());

        AttributeInstance inst = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (inst == null) return; // should not happen on a living player
        // Removing before re-adding keeps exactly one modifier under REACH_MOD_ID. The bonus
        // therefore follows changes in level and multiplier, and it disappears on the tick the
        // item leaves the main hand.
        inst.removeModifier(REACH_MOD_ID);
        if (lvl > 0) {
            // Example: level 2 with multiplier 1 adds 1.0 to the base range. A transient modifier
            // is not written to saved player data.
            double add = 0.5 * lvl * ProcPower.multiplier(player);
            inst.addTransientModifier(new AttributeModifier(
                    REACH_MOD_ID, add, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // Projectile spawn: boost horizontal + vertical speed; tag for lifetime handling.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Projectile proj)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The age key is written once at the first boost and kept, so re-joins are not boosted again.
        if (proj.getPersistentData().contains("SpdProjectingAge")) return;

        // Only arrows can give a level here, so other projectiles keep their velocity.
        int lvl = levelFromFiredWeapon(level, proj);
        if (lvl <= 0) return;

        float multi = 1.0f;
        // Projectiles without a living owner use multiplier 1.
        if (proj.getOwner() instanceof LivingEntity shooter) multi = ProcPower.multiplier(shooter);

        // The horizontal boost is three times the vertical one. Level 3 with multiplier 1 scales x
        // and z by 1.36 but y by only 1.12, so shots travel flatter as well as faster.
        double vxzMult = 1.0 + 0.12 * lvl * multi;
        double vy      = proj.getDeltaMovement().y * (1.0 + 0.04 * lvl * multi);
        Vec3 v = proj.getDeltaMovement();
        proj.setDeltaMovement(v.x * vxzMult, vy, v.z * vxzMult);
        // The tag stores the level and starts an age counter at 0; onTick reads both.
        proj.getPersistentData().putInt("SpdProjecting", lvl);
        proj.getPersistentData().putInt("SpdProjectingAge", 0);
    }

    // Projectile tick: drop the tag once the projectile lands, slows down or is older than 60 ticks.
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        Entity e = event.getEntity();
        if (e.level().isClientSide()) return;
        if (!(e instanceof Projectile proj)) return;

        // Untagged projectiles, and those whose tag was already dropped, return here without
        // touching their data.
        int lvl = proj.getPersistentData().getInt("SpdProjecting").orElse(0);
        if (lvl <= 0) return;
        // A squared speed below 0.0025 means a speed under 0.05 blocks per tick.
        if (proj.onGround() || proj.getDeltaMovement().lengthSqr() < 0.0025) {
            proj.getPersistentData().remove("SpdProjecting");
            return;
        }

        int age = proj.getPersistentData().getInt("SpdProjectingAge").orElse(0) + 1;
        proj.getPersistentData().putInt("SpdProjectingAge", age);
        // The age increases only on ticks in flight, so the tag is dropped on the 61st such tick
        // after joining.
        if (age > 60) {
            proj.getPersistentData().remove("SpdProjecting");
        }
    }

    /**
     * Reads the weapon item the arrow records and then its pickup origin stack, returning the
     * first positive level. Non-arrows, a missing registry entry or any exception give 0.
     */
    private static int levelFromFiredWeapon(ServerLevel level, Projectile proj) {
        try {
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            if (!(proj instanceof AbstractArrow arrow)) return 0;
            ItemStack weapon = arrow.getWeaponItem();
            if (weapon != null && !weapon.isEmpty()) {
                int l = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                if (l > 0) return l;
            }
            // Fallback: check the arrow's pickup origin stack.
            ItemStack origin = arrow.getPickupItemStackOrigin();
            if (origin != null && !origin.isEmpty()) {
                int l = EnchantmentHelper.getItemEnchantmentLevel(holder, origin);
                if (l > 0) return l;
            }
            return 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Level of this enchantment on one stack; null, empty or a failed lookup all give 0.
     */
    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception ignored) {
            return 0;
        }
    }
}
