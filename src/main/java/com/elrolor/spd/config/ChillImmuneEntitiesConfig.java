/*
 * Keeps a set of entity type IDs that are immune to Chilled and Frozen, read from a NeoForge
 * config list and cached for quick lookup. onConfigEvent must be registered for config load and
 * reload events, and it refreshes the cache only when the event is for this spec. isChillImmune
 * resolves the entity's registry key, treats the built-in ID as immune whatever the config says,
 * and otherwise checks the cache. Until the first event arrives, the cache holds only the default
 * entry.
 */
package com.elrolor.spd.config;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Entity type IDs that cannot be Chilled or Frozen by SPD frost sources.
 */
public final class ChillImmuneEntitiesConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Built-in immunity: always applies even if removed from config.
     */
    public static final String ALWAYS_IMMUNE = "minecraft:snow_golem";

    private static final List<String> DEFAULT_EXAMPLE = List.of(ALWAYS_IMMUNE);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> IMMUNE_ENTITIES = BUILDER
            .comment(
                    "Entity type ids immune to Chilled and Frozen from SPD frost sources.",
                    "Example (always immune even if removed): " + ALWAYS_IMMUNE)
            .defineListAllowEmpty("immuneEntities", DEFAULT_EXAMPLE, () -> "", o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Volatile so that game threads see a newly assigned set; the set is replaced whole on reload
     * and never changed in place.
     */
    private static volatile Set<String> cached = new HashSet<>(DEFAULT_EXAMPLE);

    private ChillImmuneEntitiesConfig() {}

    public static void onConfigEvent(ModConfigEvent event) {
        // Every mod config fires this event, so the identity check on the spec skips configs that
        // belong to others.
        if (event.getConfig().getSpec() == SPEC) reloadCache();
    }

    @SuppressWarnings("unchecked")
    private static void reloadCache() {
        try {
            // The cast is sound because the validator admits only Strings; if reading fails, the
            // previous cached set is kept.
            cached = new HashSet<>((Collection<String>) IMMUNE_ENTITIES.get());
        } catch (Exception ignored) {}
    }

    public static boolean isChillImmune(LivingEntity entity) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // An unregistered type yields no key and counts as not immune.
        if (id == null) return false;
        String idString = id.toString();
        if (ALWAYS_IMMUNE.equals(idString)
                || "minecraft:snow_golem".equals(idString)) {
            return true;
        }
        return cached.contains(idString);
    }
}
