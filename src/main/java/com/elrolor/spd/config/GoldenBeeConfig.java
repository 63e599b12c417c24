/*
 * Loads three identifier sets from JSON files under config/spd/goldenbee, writing a default file
 * for each one that is missing. It then decides which entities may enter a Golden Nest and which
 * hive blocks a Golden Bee may enter. Loading is lazy: every query first calls ensureLoaded, which
 * reads the files once, and reload clears the sets and reads them again. Rules hard-coded in the
 * query methods take precedence over the files: vanilla beehive and bee_nest are always refused,
 * spd:golden_nest is always allowed, and the entity blacklist overrides the built-in bee
 * allowances.
 */
package com.elrolor.spd.config;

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

public final class GoldenBeeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Set<Identifier> ENTITY_BLACKLIST = new HashSet<>();
    private static final Set<Identifier> ENTITY_WHITELIST = new HashSet<>();
    private static final Set<Identifier> BLOCK_WHITELIST = new HashSet<>();

    /**
     * False until the first load finishes; reload resets it so that ensureLoaded reads the files
     * again.
     */
    private static boolean loaded;

    private GoldenBeeConfig() {
    }

    public static void ensureLoaded() {
        if (loaded) return;

        Path dir = FMLPaths.CONFIGDIR.get().resolve("spd").resolve("goldenbee");
        try {
            // If the directory cannot be created, writing the defaults also fails, reading the
            // missing file then throws, and loadIdSet falls back to the in-memory defaults.
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }

        loadIdSet(dir.resolve("hive_entity_blacklist.json"), ENTITY_BLACKLIST, defaultEntityBlacklist());
        loadIdSet(dir.resolve("hive_entity_whitelist.json"), ENTITY_WHITELIST, defaultEntityWhitelist());
        loadIdSet(dir.resolve("hive_block_whitelist.json"), BLOCK_WHITELIST, defaultBlockWhitelist());

        // Set even when a file fell back to defaults, so a bad file is not read again until reload
        // is called.
        loaded = true;
    }

    public static void reload() {
        // The sets must be cleared because loadIdSet only adds entries; without this, IDs removed
        // from a file would stay in effect.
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

    public static boolean isEntityWhitelisted(Identifier id) {
        ensureLoaded();
        return id != null && ENTITY_WHITELIST.contains(id);
    }

    public static boolean isHiveBlockAllowed(Identifier id) {
        ensureLoaded();
        if (id == null) return false;
        // Checked before the whitelist, so listing these blocks in hive_block_whitelist.json has
        // no effect.
        if (id.equals(Identifier.parse("minecraft:beehive")) || id.equals(Identifier.parse("minecraft:bee_nest"))) {
            return false; // vanilla hive hard block
        }
        if (id.equals(Identifier.parse("spd:golden_nest"))) {
            return true;
        }
        return BLOCK_WHITELIST.contains(id);
    }

    // blacklist always denies; otherwise bee and golden bee are always allowed, plus the whitelist.
    public static boolean canEnterNest(Identifier entityId) {
        ensureLoaded();
        if (entityId == null) return false;
        // Checked before the built-in allowances, so putting minecraft:bee in the blacklist keeps
        // bees out as well.
        if (ENTITY_BLACKLIST.contains(entityId)) return false;

        if (entityId.equals(Identifier.parse("minecraft:bee"))) return true;
        if (entityId.equals(Identifier.parse("spd:golden_bee"))) return true;
        return ENTITY_WHITELIST.contains(entityId);
    }

    private static JsonObject defaultEntityBlacklist() {
        JsonObject json = new JsonObject();
        json.addProperty("_comment", "Entity IDs that can NEVER enter a Golden Nest. Example: minecraft:creeper");
        JsonArray ids = new JsonArray();
        ids.add("minecraft:creeper");
        json.add("ids", ids);
        return json;
    }

    private static JsonObject defaultEntityWhitelist() {
        JsonObject json = new JsonObject();
        json.addProperty("_comment", "Extra entity IDs allowed into Golden Nest (minecraft:bee and spd:golden_bee always allowed). Example: spd:golden_bee");
        JsonArray ids = new JsonArray();
        ids.add("spd:golden_bee");
        json.add("ids", ids);
        return json;
    }

    private static JsonObject defaultBlockWhitelist() {
        JsonObject json = new JsonObject();
        json.addProperty("_comment", "Blocks Golden Bee may ENTER. spd:golden_nest is always allowed. Vanilla beehive/bee_nest are hard-blocked in code even if listed.");
        JsonArray ids = new JsonArray();
        ids.add("spd:golden_nest");
        json.add("ids", ids);
        return json;
    }

    /**
     * Adds IDs to target without clearing it first. A readable file without an "ids" array leaves
     * the set empty, and its defaults are not used. Only an exception while opening or parsing the
     * file switches to the default IDs.
     */
    private static void loadIdSet(Path file, Set<Identifier> target, JsonObject defaults) {
        if (!Files.exists(file)) {
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(defaults, writer);
            } catch (IOException ignored) {
            }
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject obj = GSON.fromJson(reader, JsonObject.class);
            // For example, a file containing only {} returns at this point, and every lookup
            // against this set fails.
            if (obj == null || !obj.has("ids") || !obj.get("ids").isJsonArray()) return;
            for (JsonElement element : obj.getAsJsonArray("ids")) {
                // Entries that are objects or arrays are skipped, and IDs that fail to parse are
                // dropped one at a time, so the rest of the list still loads.
                if (!element.isJsonPrimitive()) continue;
                try {
                    target.add(Identifier.parse(element.getAsString()));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // Reached when the file is missing, unreadable, or not valid JSON; the defaults passed
            // in by ensureLoaded fill the set instead.
            System.err.println("Failed to read " + file + ", using defaults: " + e);
            for (JsonElement element : defaults.getAsJsonArray("ids")) {
                target.add(Identifier.parse(element.getAsString()));
            }
        }
    }
}
