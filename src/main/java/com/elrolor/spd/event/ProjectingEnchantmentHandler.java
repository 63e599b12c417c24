package com.elrolor.spd.event;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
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
 *  - On the main-hand item: adds an attribute modifier that increases the player's
 *    ENTITY_INTERACTION_RANGE.
 *  - On the fired projectile: speeds it up based on the weapon that launched it, and
 *    tags it in its persistent data.
 */
@EventBusSubscriber(modid = "spd")
public final class ProjectingEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "projecting"));

    private static final Identifier REACH_MOD_ID =
            Identifier.fromNamespaceAndPath("spd", "projecting_reach");

    private ProjectingEnchantmentHandler() {}

    /** Extra interaction reach per level while held in the main hand. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        int lvl = getLevel(level, player.getMainHandItem());

        AttributeInstance attr = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (attr == null) return;

        attr.removeModifier(REACH_MOD_ID);
        if (lvl > 0) {
            double bonus = 0.5 * lvl; // +0.5 blocks per level
            attr.addTransientModifier(new AttributeModifier(
                    REACH_MOD_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * When a projectile enters the world, check whether it was fired from a Projecting
     * weapon and, if so, amplify its speed and tag it.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Projectile projectile)) return;

        if (!(event.getLevel() instanceof ServerLevel level)) return;
        int lvl = levelFromFiredWeapon(level, projectile);
        if (lvl <= 0) return;

        // Accelerate the projectile (generic).
        double mult = 1.0 + 0.12 * lvl;
        Vec3 dm = projectile.getDeltaMovement();
        projectile.setDeltaMovement(
                dm.x * mult,
                dm.y * (1.0 + 0.04 * lvl), // smaller vertical boost so it still arcs
                dm.z * mult);

        projectile.getPersistentData().putInt("SpdProjecting", lvl);
        projectile.getPersistentData().putInt("SpdProjectingAge", 0);
    }

    /**
     * Tracks Projecting-tagged projectiles: the tag is cleared when the projectile is on
     * the ground, nearly stopped, or has been in flight for more than 60 ticks.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Projectile projectile)) return;

        int lvl = projectile.getPersistentData().getInt("SpdProjecting").orElse(0);
        if (lvl <= 0) return; // not a Projecting projectile

        // Clear conditions: hit the ground, or essentially dead-stopped in mid-air.
        if (projectile.onGround() || projectile.getDeltaMovement().lengthSqr() < 0.0025) {
            projectile.getPersistentData().remove("SpdProjecting");
            return;
        }

        int age = projectile.getPersistentData().getInt("SpdProjectingAge").orElse(0) + 1;
        projectile.getPersistentData().putInt("SpdProjectingAge", age);

        if (age > 60) {
            projectile.getPersistentData().remove("SpdProjecting");
        }
    }

    private static int levelFromFiredWeapon(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> ench = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);

            if (!(projectile instanceof AbstractArrow arrow)) return 0;

            // Prefer the weapon that fired the arrow, then fall back to its pickup item.
            ItemStack weapon = arrow.getWeaponItem();
            if (weapon != null && !weapon.isEmpty()) {
                int lvl = EnchantmentHelper.getItemEnchantmentLevel(ench, weapon);
                if (lvl > 0) return lvl;
            }

            ItemStack origin = arrow.getPickupItemStackOrigin();
            if (origin == null || origin.isEmpty()) return 0;
            int lvl = EnchantmentHelper.getItemEnchantmentLevel(ench, origin);
            if (lvl > 0) return lvl;

            return 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            Holder<Enchantment> ench = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(ench, stack);
        } catch (Exception ignored) {
            return 0;
        }
    }
}
