/*
 * Defines two config lists of extra mob effect IDs and damage type IDs to block while Imbued with
 * Frost is active. On a config event for this spec, it copies them into string sets.
 * isExtraBlockedEffect checks only the effect set. isFreezeOrBlockedDamage treats any damage type
 * whose path contains "freeze" as blocked, and otherwise checks the damage set. Both sets stay
 * empty until the first config event.
 */
package com.elrolor.spd.config;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Extra blocklists while Imbued with Frost is active.
 * Freeze damage is always blocked in code.
 */
public final class ImbuedWithFrostConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_EFFECTS = BUILDER
            .comment(
                    "Extra mob effect ids blocked while Imbued with Frost is active.",
                    "spd:chilled and spd:frozen are always blocked.")
            .defineListAllowEmpty("blockedEffects", List.of(), () -> "", o -> o instanceof String);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_DAMAGE_TYPES = BUILDER
            .comment(
                    "Extra damage type ids blocked while Imbued with Frost is active.",
                    "Freeze damage (powder snow / freeze) is always blocked.")
            .defineListAllowEmpty("blockedDamageTypes", List.of(), () -> "", o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Volatile empty immutable sets until the first reload, which swaps in new HashSets for game
     * threads to read.
     */
    private static volatile Set<String> cachedEffects = Set.of();
    private static volatile Set<String> cachedDamage = Set.of();

    private ImbuedWithFrostConfig() {}

    public static void onConfigEvent(ModConfigEvent event) {
        if (event.getConfig().getSpec() == SPEC) reloadCache();
    }

    @SuppressWarnings("unchecked")
    private static void reloadCache() {
        try {
            // If the second read throws, the effect set is already updated while the damage set
            // keeps its previous contents.
            cachedEffects = new HashSet<>((Collection<String>) BLOCKED_EFFECTS.get());
            cachedDamage = new HashSet<>((Collection<String>) BLOCKED_DAMAGE_TYPES.get());
        } catch (Exception ignored) {}
    }

    public static boolean isExtraBlockedEffect(Identifier effectId) {
        // Matches the full "namespace:path" string, so config entries need the namespace, for
        // example spd:example rather than example.
        return cachedEffects.contains(effectId.toString());
    }

    public static boolean isFreezeOrBlockedDamage(DamageSource source) {
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // A damage type held without a registry key cannot be matched and is not blocked.
        if (key.isEmpty()) return false;
        Identifier id = key.get().identifier();
        // A substring test on the path only, so minecraft:freeze matches, and so does a type from
        // any namespace whose path contains "freeze".
        if (id.getPath().contains("freeze")) {
            return true;
        }
        return cachedDamage.contains(id.toString());
    }
}
