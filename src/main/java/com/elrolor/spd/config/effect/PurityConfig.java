/*
 * Decides which damage types and environmental harmful effects the Purification Barrier blocks,
 * using three configurable id lists. When onConfigEvent sees this SPEC, it copies each list into a
 * volatile set. isDamageBlocked consults the never-block set before the block set.
 * isEnvironmentalEffectBlocked treats an empty list as block everything. Unlike the other effect
 * configs here, no ids are hardcoded, so every decision follows the cached config.
 */
package com.elrolor.spd.config.effect;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class PurityConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_DAMAGE_TYPES =
            BUILDER.comment(
                            "Damage type ids blocked while Purification Barrier is active.",
                            "Also blocked via #spd:purification_blocked tag when present.")
                    .defineListAllowEmpty("blockedDamageTypes",
                            List.of(
                                    "minecraft:on_fire", "minecraft:in_fire", "minecraft:hot_floor",
                                    "minecraft:campfire", "minecraft:freeze", "minecraft:lightning_bolt",
                                    "minecraft:drown", "minecraft:stalagmite", "minecraft:sweet_berry_bush",
                                    "minecraft:cactus"),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> NEVER_BLOCKED_DAMAGE_TYPES =
            BUILDER.comment(
                            "Damage type ids that Purification Barrier must never block",
                            "(examples: lava, fall, player/mob attacks).")
                    .defineListAllowEmpty("neverBlockedDamageTypes",
                            List.of(
                                    "minecraft:lava", "minecraft:fall", "minecraft:fly_into_wall",
                                    "minecraft:player_attack", "minecraft:mob_attack",
                                    "minecraft:arrow", "minecraft:trident",
                                    "minecraft:explosion", "minecraft:player_explosion"),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_ENVIRONMENTAL_EFFECTS =
            BUILDER.comment(
                            "Extra harmful effect ids blocked when the source is splash/lingering/environmental.",
                            "Empty = all harmful effects from those sources are blocked.")
                    .defineListAllowEmpty("blockedEnvironmentalEffects",
                            List.of(),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * All three sets start empty, so before the first reload no damage is blocked, and every
     * effect passed to isEnvironmentalEffectBlocked is blocked.
     */
    private static volatile Set<String> blockedDamage = Set.of();
    private static volatile Set<String> neverDamage = Set.of();
    private static volatile Set<String> blockedEffects = Set.of();

    private PurityConfig() {
    }

    public static void onConfigEvent(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) return;
        reloadCache();
    }

    private static void reloadCache() {
        // If a read throws, sets not yet reassigned keep their previous contents.
        try {
            blockedDamage = new HashSet<>(BLOCKED_DAMAGE_TYPES.get());
            neverDamage = new HashSet<>(NEVER_BLOCKED_DAMAGE_TYPES.get());
            blockedEffects = new HashSet<>(BLOCKED_ENVIRONMENTAL_EFFECTS.get());
        } catch (Exception ignored) {
        }
    }

    public static boolean isDamageBlocked(DamageSource source) {
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // Damage types without a registry key are never blocked.
        if (key.isEmpty()) {
            return false;
        }
        String id = key.get().identifier().toString();
        // The never-block list takes priority: minecraft:freeze placed in both lists would be let
        // through.
        if (neverDamage.contains(id)) {
            return false;
        }
        // Only listed ids are blocked; with the default lists minecraft:lava is let through, and
        // minecraft:cactus is blocked.
        return blockedDamage.contains(id);
    }

    public static boolean isEnvironmentalEffectBlocked(MobEffect effect) {
        // An empty list means every effect reaching this check is blocked, which is the default.
        // Adding a single id narrows blocking to only the listed ids.
        if (blockedEffects.isEmpty()) {
            return true;
        }
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
        // Once the list is non-empty, effects without a registry id are not blocked.
        return id != null && blockedEffects.contains(id.toString());
    }
}
