/*
 * Loads three sets of identifiers from JSON files in the mod config folder and uses them to decide
 * which entities may enter a Golden Nest and which hive blocks the Golden Bee may enter. Every
 * public query calls ensureLoaded first, so the files are read lazily on the first query and only
 * once, until reload empties the sets and the loaded flag. Each file is a JSON object whose "ids"
 * array holds identifier strings; other keys such as "_comment" are only for readers. Hard-coded
 * rules in the query methods override the lists: vanilla beehives and bee nests are always
 * refused, the golden beehive is always accepted, and bees and golden bees are admitted unless
 * blacklisted.
 */
package com.elrolor.spd.config.goldenbee;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Optional JSON id lists for Golden Nest behaviour (not a full TOML tree).
 * Files live under the mod config dir:
 * {@code config/spd/goldenbee/hive_entity_blacklist.json},
 * {@code hive_entity_whitelist.json}, {@code hive_block_whitelist.json}.
 */
public final class GoldenBeeConfig {

    /**
     * Pretty printing keeps the written default files readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Shared static sets that only loadIdSet fills and only reload empties; loadIdSet adds to
     * whatever is already present, so the sets must be cleared before a second load.
     */
    private static final Set<Identifier> ENTITY_BLACKLIST = new HashSet<>();
    private static final Set<Identifier> ENTITY_WHITELIST = new HashSet<>();
    private static final Set<Identifier> BLOCK_WHITELIST = new HashSet<>();

    private static boolean loaded;

    private GoldenBeeConfig() {
    }

    /**
     * A failure to create the directory is ignored; the later write and read then fail silently,
     * the sets stay empty, and loaded still becomes true, so nothing retries until reload.
     */
    public static void ensureLoaded() {
        if (loaded) {
            return;
        }
        Path dir = FMLPaths.CONFIGDIR.get().resolve("spd").resolve("goldenbee");
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        loadIdSet(dir.resolve("hive_entity_blacklist.json"), ENTITY_BLACKLIST, defaultEntityBlacklist());
        loadIdSet(dir.resolve("hive_entity_whitelist.json"), ENTITY_WHITELIST, defaultEntityWhitelist());
        loadIdSet(dir.resolve("hive_block_whitelist.json"), BLOCK_WHITELIST, defaultBlockWhitelist());
        loaded = true;
    }

    /** Clears caches and reloads JSON files from disk. */
    public static void reload() {
        // Resetting the flag first is what lets the ensureLoaded call below read the files again
        // instead of returning at once.
        loaded = false;
        ENTITY_BLACKLIST.clear();
        ENTITY_WHITELIST.clear();
        BLOCK_WHITELIST.clear();
        ensureLoaded();
    }

    public static boolean isEntityBlacklisted(Identifier id) {
        ensureLoaded();
        return id != null && ENTITY_BLACKLIST.contains(id);
    }

    /**
     * Looks only at the file's set: unlike canEnterNest, it ignores the blacklist and does not
     * count minecraft:bee or spd:golden_bee unless they are listed.
     */
    public static boolean isEntityWhitelisted(Identifier id) {
        ensureLoaded();
        return id != null && ENTITY_WHITELIST.contains(id);
    }

    /** Hive blocks Golden Bee may enter; vanilla beehives and bee nests are always refused. */
    public static boolean isHiveBlockAllowed(Identifier blockId) {
        ensureLoaded();
        if (blockId == null) {
            return false;
        }
        // These checks come before the whitelist, so listing minecraft:beehive or
        // minecraft:bee_nest in the file has no effect.
        if (blockId.equals(Identifier.parse("minecraft:beehive"))
                || blockId.equals(Identifier.parse("minecraft:bee_nest"))) {
            return false;
        }
        if (blockId.equals(Identifier.parse("spd:golden_beehive"))) {
            return true;
        }
        return BLOCK_WHITELIST.contains(blockId);
    }

    /**
     * Whether this entity type may enter a nest.
     * {@code minecraft:bee} and {@code spd:golden_bee} are allowed unless blacklisted.
     */
    public static boolean canEnterNest(Identifier entityId) {
        ensureLoaded();
        if (entityId == null) {
            return false;
        }
        // The blacklist is checked before the built-in bees, so listing minecraft:bee in the
        // blacklist makes this return false for it.
        if (ENTITY_BLACKLIST.contains(entityId)) {
            return false;
        }
        if (entityId.equals(Identifier.parse("minecraft:bee"))) {
            return true;
        }
        if (entityId.equals(Identifier.parse("spd:golden_bee"))) {
            return true;
        }
        return ENTITY_WHITELIST.contains(entityId);
    }

    /**
     * Content written to a missing blacklist file; only the "ids" array is read back.
     */
    private static JsonObject defaultEntityBlacklist() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "Entity IDs that can NEVER enter a Golden Nest. Example: minecraft:creeper");
        JsonArray a = new JsonArray();
        a.add("minecraft:creeper");
        o.add("ids", a);
        return o;
    }

    private static JsonObject defaultEntityWhitelist() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "Extra entity IDs allowed into Golden Nest (minecraft:bee and spd:golden_bee always allowed). Example: spd:golden_bee");
        JsonArray a = new JsonArray();
        a.add("spd:golden_bee");
        o.add("ids", a);
        return o;
    }

    private static JsonObject defaultBlockWhitelist() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "Blocks Golden Bee may ENTER. spd:golden_beehive is always allowed. Vanilla beehive/bee_nest are hard-blocked in code even if listed.");
        JsonArray a = new JsonArray();
        a.add("spd:golden_beehive");
        o.add("ids", a);
        return o;
    }

    /**
     * Defaults are written only when the file is missing, so edited files are never overwritten,
     * and the file is then read back from disk. Any read or parse failure is swallowed and keeps
     * the entries added before it.
     */
    private static void loadIdSet(Path file, Set<Identifier> target, JsonObject defaults) {
        if (!Files.exists(file)) {
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(defaults, w);
            } catch (IOException ignored) {
            }
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject obj = GSON.fromJson(r, JsonObject.class);
            // An empty file makes fromJson return null; that, or a missing or non-array "ids",
            // leaves the set unchanged without an error.
            if (obj == null || !obj.has("ids") || !obj.get("ids").isJsonArray()) {
                return;
            }
            for (JsonElement el : obj.getAsJsonArray("ids")) {
                // Entries that are objects, arrays or JSON null are skipped, and a string that
                // does not parse as an identifier is dropped on its own without stopping the loop.
                if (el.isJsonPrimitive()) {
                    try {
                        target.add(Identifier.parse(el.getAsString()));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("Failed to read " + file + ", using defaults: " + e);
            for (JsonElement el : defaults.getAsJsonArray("ids")) {
                target.add(Identifier.parse(el.getAsString()));
            }
        }
    }
}
