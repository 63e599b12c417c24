/*
 * Builds one config list of entity type ids per SPD entity class and keeps a normalized copy of
 * each in a shared map keyed by class name. SPEC is declared after every list field, so static
 * initialization defines all lists on the builder before build() runs. onConfigEvent, or a direct
 * call to reload(), refreshes every class entry. configIds then serves lookups using the same key
 * strings that reload uses.
 */
package com.elrolor.spd.config.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Per-class lists of entity type ids that belong to each SPD entity class.
 */
public final class EntityClassesConfig {

    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> FIERY =
            list("fiery", "Fiery: immune fire/burning/blazing; vulnerable storm cloud & aqua brew.",
                    List.of("minecraft:blaze", "minecraft:magma_cube"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ICY =
            list("icy", "Icy: immune freeze damage, chilled, frozen.",
                    List.of("minecraft:snow_golem", "minecraft:stray"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ACIDIC =
            list("acidic", "Acidic: 50% corrosion resist; immune caustic ooze. (empty until first mob)",
                    List.of());

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ELECTRIC =
            list("electric", "Electric: 50% shocking/lightning resist. (empty until first mob)",
                    List.of());

    public static final ModConfigSpec.ConfigValue<List<? extends String>> INORGANIC =
            list("inorganic", "Inorganic: immune bleeding, toxic gas, etc.",
                    List.of(
                            "minecraft:skeleton", "minecraft:stray", "minecraft:wither_skeleton",
                            "minecraft:bogged", "minecraft:vex", "minecraft:iron_golem",
                            "minecraft:snow_golem", "minecraft:end_crystal", "minecraft:phantom",
                            "minecraft:ghast", "minecraft:blaze", "minecraft:creaking",
                            "minecraft:breeze", "minecraft:wither", "minecraft:armor_stand",
                            "minecraft:item_frame", "minecraft:glow_item_frame"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DEMONIC =
            list("demonic", "Demonic: extra sacred damage later.",
                    List.of("minecraft:wither_skeleton", "minecraft:wither", "minecraft:vex"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> IMMOVABLE =
            list("immovable", "Immovable: immune vertigo/ethereal chains/repulsion KB (future).",
                    List.of("minecraft:shulker", "minecraft:creaking"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> STATIC =
            list("static", "Static: immune many control effects.",
                    List.of("minecraft:end_crystal"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> MINIBOSS =
            list("miniboss", "Miniboss: corruption immunities shared with boss.",
                    List.of("minecraft:elder_guardian", "minecraft:end_crystal"));

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BOSS =
            list("boss", "Boss: miniboss immunities + Grim 50% + repulsion KB resist.",
                    List.of("minecraft:warden", "minecraft:wither", "minecraft:ender_dragon"));

    /**
     * Defines one list entry under the given path, carrying the given comment and default. The
     * element check accepts only strings, so any other value fails validation.
     */
    private static ModConfigSpec.ConfigValue<List<? extends String>> list(
            String path, String comment, List<String> def) {
        return B.comment(comment).defineListAllowEmpty(path, def, () -> "", o -> o instanceof String);
    }

    public static final ModConfigSpec SPEC = B.build();

    /**
     * Maps each class key to its set. Because each set is fully built before it is put, a read
     * running during a reload sees either the old or the new set for a key, never a partial one.
     */
    private static final ConcurrentHashMap<String, Set<String>> CACHE = new ConcurrentHashMap<>();

    private EntityClassesConfig() {
    }

    public static void onConfigEvent(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) return;
        reload();
    }

    /**
     * Classes are replaced one at a time, so until the last put has run, lookups may mix old and
     * new sets. These key strings must match those that callers pass to configIds.
     */
    public static void reload() {
        put("fiery", FIERY);
        put("icy", ICY);
        put("acidic", ACIDIC);
        put("electric", ELECTRIC);
        put("inorganic", INORGANIC);
        put("demonic", DEMONIC);
        put("immovable", IMMOVABLE);
        put("static", STATIC);
        put("miniboss", MINIBOSS);
        put("boss", BOSS);
    }

    private static void put(String key, ModConfigSpec.ConfigValue<List<? extends String>> val) {
        try {
            Set<String> set = new HashSet<>();
            for (String s : val.get()) {
                // Null and blank entries are dropped, and the rest are lowercased, so
                // MINECRAFT:BLAZE is stored as minecraft:blaze.
                if (s != null && !s.isBlank()) {
                    set.add(s.toLowerCase(Locale.ROOT));
                }
            }
            // The new set replaces the previous one for this key only.
            CACHE.put(key, set);
        } catch (Exception ignored) {
            // A failed read clears that class instead of keeping stale ids.
            CACHE.put(key, Set.of());
        }
    }

    /** Cached config ids for the given class key; empty if none are loaded. */
    public static Set<String> configIds(String classKey) {
        // A key that reload never writes, or any lookup made before the first reload, yields an
        // empty set.
        return CACHE.getOrDefault(classKey, Set.of());
    }
}
