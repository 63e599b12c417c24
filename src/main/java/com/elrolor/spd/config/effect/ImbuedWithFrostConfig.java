/*
 * Decides which mob effects and damage types are blocked while Imbued with Frost is active. When
 * onConfigEvent sees this SPEC, it copies two configurable id lists into volatile sets. The check
 * methods test hardcoded lists before those sets, so spd:chilled, spd:frozen and minecraft:freeze
 * stay blocked whatever the config holds.
 */
package com.elrolor.spd.config.effect;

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

public final class ImbuedWithFrostConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Always blocked even if config lists are cleared. */
    public static final List<String> HARDCODED_BLOCKED_EFFECTS = List.of("spd:chilled", "spd:frozen");

    /** Always blocked (vanilla powdered snow / freezing). */
    public static final List<String> HARDCODED_BLOCKED_DAMAGE = List.of("minecraft:freeze");

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_EFFECTS =
            BUILDER.comment(
                            "Mob effect ids blocked while Imbued with Frost is active.",
                            "Always blocked (even if removed): spd:chilled, spd:frozen.",
                            "Examples / defaults below — add mod effects as needed.")
                    .defineListAllowEmpty("blockedEffects",
                            List.of("spd:chilled", "spd:frozen"),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_DAMAGE_TYPES =
            BUILDER.comment(
                            "Damage type ids blocked while Imbued with Frost is active.",
                            "Always blocked (even if removed): minecraft:freeze (powder snow / freeze).",
                            "Examples of related cold damage you may also want to block:")
                    .defineListAllowEmpty("blockedDamageTypes",
                            List.of("minecraft:freeze"),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Both sets are empty until the first reload; until then only the hardcoded ids and the freeze
     * path rule block anything.
     */
    private static volatile Set<String> cachedEffects = Set.of();
    private static volatile Set<String> cachedDamage = Set.of();

    private ImbuedWithFrostConfig() {
    }

    public static void onConfigEvent(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) return;
        reloadCache();
    }

    private static void reloadCache() {
        // If a read throws, any set not yet reassigned keeps its previous contents; no fallback is
        // needed because the hardcoded lists are checked separately.
        try {
            cachedEffects = new HashSet<>(BLOCKED_EFFECTS.get());
            cachedDamage = new HashSet<>(BLOCKED_DAMAGE_TYPES.get());
        } catch (Exception ignored) {
        }
    }

    public static boolean isExtraBlockedEffect(Identifier effectId) {
        String s = effectId.toString();
        // The hardcoded ids are checked first, so clearing blockedEffects cannot unblock chilled
        // or frozen.
        if (HARDCODED_BLOCKED_EFFECTS.contains(s)) {
            return true;
        }
        return cachedEffects.contains(s);
    }

    public static boolean isFreezeOrBlockedDamage(DamageSource source) {
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // Damage types without a registry key are never blocked.
        if (key.isEmpty()) {
            return false;
        }
        Identifier id = key.get().identifier();
        String s = id.toString();
        // Any damage type whose path contains freeze is blocked whatever its namespace, so an id
        // such as mymod:deep_freeze matches without appearing in the config.
        if (HARDCODED_BLOCKED_DAMAGE.contains(s) || id.getPath().contains("freeze")) {
            return true;
        }
        // Remaining ids are blocked only if listed in blockedDamageTypes.
        return cachedDamage.contains(s);
    }
}
