/*
 * Declares the ten entity-type tag keys that EntityClassHelper tests first when resolving an
 * entity's class. Each key is built once, when the class loads, in the spd namespace. FIERY
 * therefore names spd:fiery, filled from data/spd/tags/entity_type/fiery.json.
 */
package com.elrolor.spd.entity.classy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * SPD "entity class" tags — data-pack definitions of mob families used to gate trap/weapon
 * interactions (e.g. icy entities are immune to Chill &amp; Frozen). These mirror Shattered
 * Pixel Dungeon's mob traits (Fiery, Icy, Acidic, Electric, Inorganic, Demonic, Immovable,
 * Static) plus MINIBOSS/BOSS.
 *
 * Data packs supply which entities belong to each tag. Tag file paths match the names:
 * data/spd/tags/entity_type/&lt;tag&gt;.json.
 */
public final class SpdEntityTypeTags {

    private SpdEntityTypeTags() {}

    /**
     * Creating a key only names the tag. An absent or empty tag file just makes the holder test
     * false for every type.
     */
    private static TagKey<EntityType<?>> tag(String path) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("spd", path));
    }

    // ---- elemental / taxonomy classes ----
    public static final TagKey<EntityType<?>> FIERY     = tag("fiery");
    public static final TagKey<EntityType<?>> ICY       = tag("icy");
    public static final TagKey<EntityType<?>> ACIDIC    = tag("acidic");
    public static final TagKey<EntityType<?>> ELECTRIC  = tag("electric");
    public static final TagKey<EntityType<?>> INORGANIC = tag("inorganic");
    public static final TagKey<EntityType<?>> DEMONIC   = tag("demonic");
    public static final TagKey<EntityType<?>> IMMOVABLE = tag("immovable");
    public static final TagKey<EntityType<?>> STATIC    = tag("static");

    // ---- combat tiers ----
    public static final TagKey<EntityType<?>> MINIBOSS  = tag("miniboss");
    /**
     * Boss and miniboss are separate tags, and isBossOrMini joins them.
     */
    public static final TagKey<EntityType<?>> BOSS      = tag("boss");
}
