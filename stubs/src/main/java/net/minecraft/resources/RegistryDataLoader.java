// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Loads the data the server reads at start: data/&lt;ns&gt;/damage_type/*.json, data/&lt;ns&gt;/enchantment/*.json and
 * data/&lt;ns&gt;/tags/&lt;registry&gt;/**.json from the classpath, on top of the vanilla entries and tags (written here in code,
 * as the game's own data pack ships them). Tags are bound on the data registries and on the built-in ones.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() { }

    /** What a load produced: the registries and the problems met (missing tag entries, unreadable files). */
    public record Result(RegistryAccess.Frozen registryAccess, List<String> problems) { }

    public static RegistryAccess.Frozen load() {
        // The problem list is dropped here, so registries come back even when a file failed; the
        // game instead stops the whole registry load with an exception when any entry fails to
        // parse.
        return load(Thread.currentThread().getContextClassLoader()).registryAccess();
    }

    public static Result load(ClassLoader classLoader) {
        List<String> problems = new ArrayList<>();
        ResourceScan scan = new ResourceScan(classLoader, problems);

        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        Map<Identifier, DamageType> damageEntries = new LinkedHashMap<>();
        DamageTypes.bootstrap((key, value) -> damageEntries.put(key.identifier(), value));
        scan.list(Registries.elementsDirPath(Registries.DAMAGE_TYPE)).forEach((id, json) -> {
            try {
                damageEntries.put(id, parseDamageType(json.getAsJsonObject()));
            } catch (RuntimeException e) {
                problems.add("damage_type " + id + ": " + e);
            }
        });
        damageEntries.forEach((id, value) -> damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), value));

        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Map<Identifier, JsonElement> enchantmentJson = new LinkedHashMap<>();
        new TreeMap<>(VanillaData.ENCHANTMENTS).forEach((path, text) -> enchantmentJson.put(Identifier.withDefaultNamespace(path), JsonParser.parseString(text)));
        enchantmentJson.putAll(scan.list(Registries.elementsDirPath(Registries.ENCHANTMENT)));
        enchantmentJson.forEach((id, json) -> {
            try {
                enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id), parseEnchantment(id, json.getAsJsonObject(), enchantments));
            } catch (RuntimeException | LinkageError e) {
                problems.add("enchantment " + id + ": " + e);
            }
        });

        List<Registry<?>> data = List.of(damageTypes, enchantments);
        // The vanilla blocks, items, fluids and potions are in their registries before tags bind, as the game's Bootstrap has them.
        for (Object vanilla : new Object[] { net.minecraft.world.level.block.Blocks.AIR, net.minecraft.world.item.Items.AIR,
                net.minecraft.world.level.material.Fluids.EMPTY, net.minecraft.world.item.alchemy.Potions.WATER }) java.util.Objects.requireNonNull(vanilla);
        List<Registry<?>> all = new ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) all.add(r);
        all.addAll(data);
        for (Registry<?> registry : all) loadTags(registry, scan, problems);

        return new Result(RegistryAccess.withBuiltIns(data), List.copyOf(problems));
    }

    // ---- tags ----

    /** One tag file's entries: "id", "#tag" or {"id": ..., "required": false}. */
    private record TagEntry(String id, boolean required) { }

    private static <T> void loadTags(Registry<T> registry, ResourceScan scan, List<String> problems) {
        Map<Identifier, List<TagEntry>> raw = new TreeMap<>();
        VanillaData.tags(registry.key()).forEach((path, values) -> {
            List<TagEntry> entries = raw.computeIfAbsent(Identifier.parse(path), k -> new ArrayList<>());
            // These code-written vanilla entries are added as not required, so a missing one is
            // skipped without a problem; in the game's own tag files a plain string entry is
            // required.
            for (String v : values) entries.add(new TagEntry(v.contains(":") ? v : (v.startsWith("#") ? "#minecraft:" + v.substring(1) : "minecraft:" + v), false));
        });
        scan.list(Registries.tagsDirPath(registry.key())).forEach((id, json) -> {
            try {
                JsonObject obj = json.getAsJsonObject();
                List<TagEntry> entries = raw.computeIfAbsent(id, k -> new ArrayList<>());
                if (obj.has("replace") && obj.get("replace").getAsBoolean()) entries.clear();
                for (JsonElement e : obj.getAsJsonArray("values")) {
                    if (e.isJsonObject()) {
                        JsonObject o = e.getAsJsonObject();
                        entries.add(new TagEntry(o.get("id").getAsString(), !o.has("required") || o.get("required").getAsBoolean()));
                    } else {
                        entries.add(new TagEntry(e.getAsString(), true));
                    }
                }
            } catch (RuntimeException e) {
                problems.add("tag " + registry.key().identifier() + " " + id + ": " + e);
            }
        });

        registry.resetTags();
        Map<Identifier, List<Holder<T>>> resolved = new LinkedHashMap<>();
        for (Identifier tagId : raw.keySet()) resolveTag(registry, tagId, raw, resolved, new HashSet<>(), problems);
        resolved.forEach((tagId, holders) -> registry.bindTag(TagKey.create(registry.key(), tagId), holders));
    }

    private static <T> List<Holder<T>> resolveTag(Registry<T> registry, Identifier tagId, Map<Identifier, List<TagEntry>> raw,
                                                  Map<Identifier, List<Holder<T>>> resolved, Set<Identifier> visiting, List<String> problems) {
        List<Holder<T>> done = resolved.get(tagId);
        if (done != null) return done;
        if (!visiting.add(tagId)) {
            problems.add("tag " + registry.key().identifier() + " #" + tagId + ": cycle");
            return List.of();
        }
        List<Holder<T>> out = new ArrayList<>();
        // A missing required element or tag reference is only recorded here, and the tag is still
        // bound with its other members; the game logs such a tag and leaves it unbound.
        for (TagEntry entry : raw.getOrDefault(tagId, List.of())) {
            if (entry.id().startsWith("#")) {
                Identifier ref = Identifier.parse(entry.id().substring(1));
                if (!raw.containsKey(ref)) {
                    if (entry.required()) problems.add("tag " + registry.key().identifier() + " #" + tagId + ": missing tag #" + ref);
                    continue;
                }
                for (Holder<T> h : resolveTag(registry, ref, raw, resolved, visiting, problems)) if (!out.contains(h)) out.add(h);
            } else {
                Optional<Holder.Reference<T>> h = registry.get(Identifier.parse(entry.id()));
                if (h.isPresent()) {
                    if (!out.contains(h.get())) out.add(h.get());
                } else if (entry.required()) {
                    problems.add("tag " + registry.key().identifier() + " #" + tagId + ": missing element " + entry.id());
                }
            }
        }
        visiting.remove(tagId);
        resolved.put(tagId, out);
        return out;
    }

    /** The named set of a tag, created empty when the tag is not bound yet (tags load after the entries that name them). */
    private static <T> HolderSet.Named<T> namedSet(Registry<T> registry, TagKey<T> tag) {
        return registry.get(tag).orElseGet(() -> {
            registry.bindTag(tag, List.of());
            return registry.get(tag).orElseThrow();
        });
    }

    /** A holder set field: "id", "#tag" or a list of ids. Ids are looked up when the set is used. */
    private static <T> HolderSet<T> holderSet(Registry<T> registry, JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#"))
            return namedSet(registry, TagKey.create(registry.key(), Identifier.parse(json.getAsString().substring(1))));
        List<Identifier> ids = new ArrayList<>();
        if (json.isJsonArray()) for (JsonElement e : json.getAsJsonArray()) ids.add(Identifier.parse(e.getAsString()));
        else ids.add(Identifier.parse(json.getAsString()));
        return new LazyHolderSet<>(registry, ids);
    }

    private record LazyHolderSet<T>(Registry<T> registry, List<Identifier> ids) implements HolderSet<T> {
        @Override public Stream<Holder<T>> stream() {
            // Unknown ids drop out of the set here without any error; the game resolves the ids
            // while decoding and fails the entry on an unknown one.
            return ids.stream().map(registry::get).flatMap(Optional::stream).map(h -> (Holder<T>) h);
        }
        @Override public int size() { return (int) stream().count(); }
        @Override public boolean contains(Holder<T> holder) { return stream().anyMatch(h -> h == holder || h.is(holder)); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
    }

    // ---- elements ----

    private static DamageType parseDamageType(JsonObject json) {
        // Only message_id and exhaustion are read here; the game's codec also requires scaling and
        // reads the optional effects and death_message_type, which are ignored here.
        return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
    }

    private static Enchantment parseEnchantment(Identifier id, JsonObject json, Registry<Enchantment> enchantments) {
        HolderSet<Item> supported = holderSet(BuiltInRegistries.ITEM, json.get("supported_items"));
        // A missing weight or max_level defaults to 1, and neither is range-checked; the game
        // requires both, with weight in 1 to 1024 and max_level in 1 to 255, and also requires
        // min_cost, max_cost and anvil_cost, which are not read here.
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        int maxLevel = json.has("max_level") ? json.get("max_level").getAsInt() : 1;
        List<EquipmentSlotGroup> slots = new ArrayList<>();
        if (json.has("slots")) for (JsonElement e : json.getAsJsonArray("slots")) slots.add(EquipmentSlotGroup.bySerializedName(e.getAsString()));
        // A missing description becomes a translatable key built from the id, so minecraft:loyalty
        // gives enchantment.minecraft.loyalty and a path a/b gives enchantment.<ns>.a.b; the
        // game's codec requires the description field.
        return Enchantment.create(component(json.get("description"), "enchantment." + id.getNamespace() + "." + id.getPath().replace('/', '.')),
                supported, weight, maxLevel, slots);
    }

    /** A text component field: a plain string, {"text": ...} or {"translate": ..., "fallback": ...}. */
    private static Component component(JsonElement json, String defaultKey) {
        if (json == null) return Component.translatable(defaultKey);
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        if (o.has("translate")) {
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            return fallback != null ? Component.translatableWithFallback(o.get("translate").getAsString(), fallback) : Component.translatable(o.get("translate").getAsString());
        }
        // Translate arguments ("with") and style fields such as color are not read here, though
        // the game's text codec reads them.
        return Component.literal(o.has("text") ? o.get("text").getAsString() : "");
    }

    // ---- classpath ----

    /** Lists data/<ns>/<dir>/**.json on the classpath as id (ns:relative path without .json) -> parsed JSON. */
    private static final class ResourceScan {
        private final ClassLoader classLoader;
        private final List<String> problems;

        ResourceScan(ClassLoader classLoader, List<String> problems) {
            this.classLoader = classLoader;
            this.problems = problems;
        }

        Map<Identifier, JsonElement> list(String dir) {
            Map<Identifier, JsonElement> out = new TreeMap<>();
            try {
                Enumeration<URL> roots = classLoader.getResources("data");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if ("file".equals(root.getProtocol())) scanDirectory(Paths.get(root.toURI()), dir, out);
                    else if ("jar".equals(root.getProtocol())) scanJar(root, dir, out);
                }
            } catch (IOException | java.net.URISyntaxException e) {
                problems.add("scanning data/*/" + dir + ": " + e);
            }
            return out;
        }

        private void scanDirectory(Path data, String dir, Map<Identifier, JsonElement> out) throws IOException {
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String rel = base.relativize(f).toString().replace('\\', '/');
                            add(ns.getFileName().toString(), rel, Files.readString(f, StandardCharsets.UTF_8), out);
                        }
                    }
                }
            }
        }

        private void scanJar(URL root, String dir, Map<Identifier, JsonElement> out) throws IOException {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : jar.stream().toList()) {
                    String name = entry.getName();
                    if (!name.startsWith("data/") || !name.endsWith(".json")) continue;
                    String[] parts = name.substring(5).split("/", 2);
                    if (parts.length < 2 || !parts[1].startsWith(dir + "/")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        add(parts[0], parts[1].substring(dir.length() + 1), new String(in.readAllBytes(), StandardCharsets.UTF_8), out);
                    }
                }
            }
        }

        private void add(String namespace, String relPath, String text, Map<Identifier, JsonElement> out) {
            String path = relPath.substring(0, relPath.length() - ".json".length());
            try {
                out.put(Identifier.fromNamespaceAndPath(namespace, path), JsonParser.parseString(text));
            } catch (RuntimeException e) {
                problems.add("data/" + namespace + "/" + relPath + ": " + e);
            }
        }
    }

    /** The vanilla entries and tags the game ships in its own data pack (the ones the mod relies on). */
    private static final class VanillaData {
        static final Map<String, String> ENCHANTMENTS = Map.of(
                "loyalty", "{\"supported_items\":\"#minecraft:enchantable/trident\",\"weight\":5,\"max_level\":3,\"min_cost\":{\"base\":12,\"per_level_above_first\":7},\"max_cost\":{\"base\":50,\"per_level_above_first\":0},\"anvil_cost\":2,\"slots\":[\"mainhand\"]}",
                "flame", "{\"supported_items\":\"#minecraft:enchantable/bow\",\"weight\":2,\"max_level\":1,\"min_cost\":{\"base\":20,\"per_level_above_first\":0},\"max_cost\":{\"base\":50,\"per_level_above_first\":0},\"anvil_cost\":4,\"slots\":[\"mainhand\"]}",
                "binding_curse", "{\"supported_items\":\"#minecraft:enchantable/equippable\",\"weight\":1,\"max_level\":1,\"min_cost\":{\"base\":25,\"per_level_above_first\":0},\"max_cost\":{\"base\":50,\"per_level_above_first\":0},\"anvil_cost\":8,\"slots\":[\"armor\"]}",
                "vanishing_curse", "{\"supported_items\":\"#minecraft:enchantable/vanishing\",\"weight\":1,\"max_level\":1,\"min_cost\":{\"base\":25,\"per_level_above_first\":0},\"max_cost\":{\"base\":50,\"per_level_above_first\":0},\"anvil_cost\":8,\"slots\":[\"any\"]}");

        static final List<String> NO_KNOCKBACK = List.of("explosion", "player_explosion", "bad_respawn_point", "in_fire", "lightning_bolt", "on_fire", "lava",
                "hot_floor", "in_wall", "cramming", "drown", "starve", "cactus", "fall", "ender_pearl", "fly_into_wall", "out_of_world", "generic", "magic",
                "wither", "dragon_breath", "dry_out", "sweet_berry_bush", "freeze", "stalagmite", "outside_border", "generic_kill", "campfire");

        static final Map<String, List<String>> DAMAGE_TYPE_TAGS = Map.ofEntries(
                Map.entry("is_fire", List.of("in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball")),
                Map.entry("is_projectile", List.of("arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown", "wind_charge", "spit")),
                Map.entry("is_explosion", List.of("fireworks", "explosion", "player_explosion", "bad_respawn_point")),
                Map.entry("is_fall", List.of("fall", "ender_pearl", "stalagmite")),
                Map.entry("is_drowning", List.of("drown")),
                Map.entry("is_freezing", List.of("freeze")),
                Map.entry("is_lightning", List.of("lightning_bolt")),
                Map.entry("is_player_attack", List.of("player_attack", "mace_smash")),
                Map.entry("no_knockback", NO_KNOCKBACK),
                Map.entry("witch_resistant_to", List.of("magic", "indirect_magic", "sonic_boom", "thorns")),
                Map.entry("bypasses_armor", List.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve",
                        "fall", "ender_pearl", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border")),
                Map.entry("bypasses_shield", List.of("#bypasses_armor", "falling_anvil", "falling_stalactite")),
                Map.entry("bypasses_invulnerability", List.of("out_of_world", "generic_kill")),
                Map.entry("bypasses_effects", List.of("starve")),
                Map.entry("bypasses_resistance", List.of("out_of_world", "generic_kill")),
                Map.entry("bypasses_enchantments", List.of("sonic_boom")),
                Map.entry("no_impact", List.of("drown")),
                Map.entry("no_anger", List.of("mob_attack_no_aggro")),
                Map.entry("c:is_poison", List.of()),
                Map.entry("c:is_wither", List.of("wither", "wither_skull")),
                Map.entry("c:is_magic", List.of("magic", "indirect_magic", "thorns", "#c:is_poison", "#c:is_wither")),
                Map.entry("c:is_physical", List.of("in_wall", "cramming", "fly_into_wall", "mob_attack", "mob_attack_no_aggro", "player_attack", "falling_anvil",
                        "falling_block", "falling_stalactite", "stalagmite", "sting", "cactus", "sweet_berry_bush", "fall", "mace_smash")),
                Map.entry("c:is_technical", List.of("generic", "generic_kill", "out_of_world")));

        static final List<String> SMALL_FLOWERS = List.of("dandelion", "open_eyeblossom", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
                "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower", "closed_eyeblossom");
        static final List<String> FLOWERS = List.of("#small_flowers", "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves",
                "flowering_azalea", "mangrove_propagule", "cherry_leaves", "pink_petals", "wildflowers", "chorus_flower", "spore_blossom", "cactus_flower");
        static final List<String> CANDLES = List.of("candle", "white_candle", "orange_candle", "magenta_candle", "light_blue_candle", "yellow_candle", "lime_candle",
                "pink_candle", "gray_candle", "light_gray_candle", "cyan_candle", "purple_candle", "blue_candle", "brown_candle", "green_candle", "red_candle", "black_candle");
        static final List<String> SAPLINGS = List.of("oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling", "dark_oak_sapling",
                "pale_oak_sapling", "azalea", "flowering_azalea", "mangrove_propagule", "cherry_sapling");
        static final List<String> LEAVES = List.of("jungle_leaves", "oak_leaves", "spruce_leaves", "pale_oak_leaves", "dark_oak_leaves", "acacia_leaves",
                "birch_leaves", "azalea_leaves", "flowering_azalea_leaves", "mangrove_leaves", "cherry_leaves");

        static final Map<String, List<String>> BLOCK_TAGS = Map.of(
                "small_flowers", SMALL_FLOWERS,
                "flowers", FLOWERS,
                "candles", CANDLES,
                "candle_cakes", CANDLES.stream().map(c -> c + "_cake").toList(),
                "crops", List.of("beetroots", "carrots", "potatoes", "wheat", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop"),
                "saplings", SAPLINGS,
                "leaves", LEAVES,
                "replaceable", List.of("air", "water", "lava", "short_grass", "fern", "dead_bush", "bush", "seagrass", "tall_seagrass", "fire", "soul_fire", "snow",
                        "vine", "glow_lichen", "resin_clump", "light", "tall_grass", "large_fern", "structure_void", "void_air", "cave_air", "bubble_column",
                        "warped_roots", "nether_sprouts", "crimson_roots", "leaf_litter", "short_dry_grass", "tall_dry_grass"));

        static final Map<String, List<String>> ITEM_TAGS = Map.ofEntries(
                Map.entry("small_flowers", SMALL_FLOWERS),
                Map.entry("flowers", FLOWERS),
                Map.entry("bee_food", List.of("#flowers")),
                Map.entry("saplings", SAPLINGS),
                Map.entry("leaves", LEAVES),
                Map.entry("candles", CANDLES),
                Map.entry("swords", tiers("sword")),
                Map.entry("axes", tiers("axe")),
                Map.entry("spears", tiers("spear")),
                Map.entry("enchantable/bow", List.of("bow")),
                Map.entry("enchantable/crossbow", List.of("crossbow")),
                Map.entry("enchantable/mace", List.of("mace")),
                Map.entry("enchantable/trident", List.of("trident")),
                Map.entry("enchantable/sharp_weapon", List.of("#swords", "#axes", "#spears")),
                Map.entry("enchantable/weapon", List.of("#enchantable/sharp_weapon", "mace")),
                Map.entry("enchantable/armor", armour()),
                Map.entry("enchantable/equippable", List.of("leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots", "iron_helmet",
                        "iron_chestplate", "iron_leggings", "iron_boots", "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots",
                        "netherite_helmet", "netherite_chestplate", "netherite_leggings", "netherite_boots", "turtle_helmet", "elytra", "carved_pumpkin")),
                Map.entry("enchantable/vanishing", List.of("#enchantable/equippable", "#swords", "#axes", "#spears", "bow", "crossbow", "trident", "mace",
                        "fishing_rod", "shears", "shield", "compass", "recovery_compass", "brush", "flint_and_steel", "carrot_on_a_stick", "warped_fungus_on_a_stick")));

        static final Map<String, List<String>> FLUID_TAGS = Map.of(
                "water", List.of("water", "flowing_water"),
                "lava", List.of("lava", "flowing_lava"));

        static final Map<String, List<String>> ENCHANTMENT_TAGS = Map.of(
                "curse", List.of("binding_curse", "vanishing_curse"));

        private static List<String> tiers(String tool) {
            return Stream.of("wooden", "stone", "copper", "iron", "golden", "diamond", "netherite").map(t -> t + "_" + tool).toList();
        }

        /** The humanoid armour pieces of every material, and the turtle shell. */
        private static List<String> armour() {
            return Stream.concat(Stream.of("helmet", "chestplate", "leggings", "boots").flatMap(piece -> Stream.of("leather", "chainmail", "copper", "iron",
                    "golden", "diamond", "netherite").map(m -> m + "_" + piece)), Stream.of("turtle_helmet")).toList();
        }

        static Map<String, List<String>> tags(net.minecraft.resources.ResourceKey<? extends Registry<?>> registry) {
            if (registry == Registries.DAMAGE_TYPE) return DAMAGE_TYPE_TAGS;
            if (registry == Registries.BLOCK) return BLOCK_TAGS;
            if (registry == Registries.ITEM) return ITEM_TAGS;
            if (registry == Registries.FLUID) return FLUID_TAGS;
            if (registry == Registries.ENCHANTMENT) return ENCHANTMENT_TAGS;
            return Map.of();
        }
    }
}
