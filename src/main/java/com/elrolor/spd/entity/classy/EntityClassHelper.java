/*
 * Decides whether an entity belongs to one of ten SPD classes, and turns that membership into
 * immunity flags and damage multipliers. Each is* method passes a tag key and a config key to one
 * membership check. That check tries three sources in order: the datapack tag on the entity's
 * type, the ids listed under that key in EntityClassesConfig, and a fixed list of vanilla ids. A
 * yes from any source is enough, so config and fallback can only add members, never take away one
 * the tag includes. The policy and factor methods are combinations of these checks and hold no
 * state.
 */
package com.elrolor.spd.entity.classy;

import com.elrolor.spd.config.entity.EntityClassesConfig;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The single place where an entity's SPD "class" is resolved. A class is defined by a datapack
 * tag ({@link SpdEntityTypeTags}) OR a custom config id list (merged additively on top of the
 * tag), with a small hard-coded fallback list behind both.
 */
public final class EntityClassHelper {

    /**
     * Private so the class is used only through its static checks.
     */
    private EntityClassHelper() {}

    /**
     * Each predicate pairs a tag with a key string. That string must match a case in hardcoded or
     * the fallback returns false for the class, and it is also the name the config lookup
     * receives.
     */
    public static boolean isFiery(Entity e)      { return inClass(e, SpdEntityTypeTags.FIERY,     "fiery"); }
    public static boolean isIcy(Entity e)        { return inClass(e, SpdEntityTypeTags.ICY,       "icy"); }
    public static boolean isAcidic(Entity e)     { return inClass(e, SpdEntityTypeTags.ACIDIC,    "acidic"); }
    public static boolean isElectric(Entity e)   { return inClass(e, SpdEntityTypeTags.ELECTRIC,  "electric"); }
    public static boolean isInorganic(Entity e)  { return inClass(e, SpdEntityTypeTags.INORGANIC, "inorganic"); }
    public static boolean isDemonic(Entity e)    { return inClass(e, SpdEntityTypeTags.DEMONIC,   "demonic"); }
    public static boolean isImmovable(Entity e)  { return inClass(e, SpdEntityTypeTags.IMMOVABLE, "immovable"); }
    public static boolean isStatic(Entity e)     { return inClass(e, SpdEntityTypeTags.STATIC,    "static"); }
    public static boolean isMiniboss(Entity e)   { return inClass(e, SpdEntityTypeTags.MINIBOSS,  "miniboss"); }
    public static boolean isBoss(Entity e)       { return inClass(e, SpdEntityTypeTags.BOSS,      "boss"); }

    /** Boss or mini-boss. */
    public static boolean isBossOrMini(Entity e) { return isBoss(e) || isMiniboss(e); }

    // ---- core membership check ----
    private static boolean inClass(Entity e, TagKey<EntityType<?>> tag, String configKey) {
        // A null entity belongs to no class, so every policy reports no immunity and every factor
        // returns 1.0 for it.
        if (e == null) return false;
        EntityType<?> type = e.getType();

        // 1) The datapack tag; any lookup failure falls through to the other sources.
        try {
            // The type is wrapped as a registry holder so the tag can be tested. Any throwable
            // here is swallowed, and config and fallback still decide.
            Holder<EntityType<?>> holder = BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type);
            if (holder.is(tag)) return true;
        } catch (Throwable ignored) {}

        // 2) Custom config ids (additive).
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // A type with no registry key can't match the config or the fallback, so only the tag test
        // above can include it.
        if (id == null) return false;
        // Ids are compared as lower-cased namespace:path strings such as minecraft:blaze. The
        // config set is checked for this exact string.
        String s = id.toString().toLowerCase();
        if (EntityClassesConfig.configIds(configKey).contains(s)) return true;

        // 3) Hard-coded vanilla fallback.
        return hardcoded(configKey, s);
    }

    /**
     * Maps a key to a built-in id list. One type may sit in several lists: minecraft:stray is icy
     * and inorganic, and minecraft:end_crystal is inorganic, static and miniboss.
     */
    private static boolean hardcoded(String key, String s) {
        return switch (key) {
            case "fiery"     -> s.equals("minecraft:blaze") || s.equals("minecraft:magma_cube");
            case "icy"       -> s.equals("minecraft:snow_golem") || s.equals("minecraft:stray");
            case "inorganic" -> s.equals("minecraft:skeleton") || s.equals("minecraft:stray")
                    || s.equals("minecraft:wither_skeleton") || s.equals("minecraft:bogged")
                    || s.equals("minecraft:vex") || s.equals("minecraft:iron_golem")
                    || s.equals("minecraft:snow_golem") || s.equals("minecraft:end_crystal")
                    || s.equals("minecraft:phantom") || s.equals("minecraft:ghast")
                    || s.equals("minecraft:blaze") || s.equals("minecraft:creaking")
                    || s.equals("minecraft:breeze") || s.equals("minecraft:wither")
                    || s.equals("minecraft:armor_stand") || s.equals("minecraft:item_frame")
                    || s.equals("minecraft:glow_item_frame");
            case "demonic"   -> s.equals("minecraft:wither_skeleton") || s.equals("minecraft:wither")
                    || s.equals("minecraft:vex");
            case "immovable" -> s.equals("minecraft:shulker") || s.equals("minecraft:creaking");
            case "static"    -> s.equals("minecraft:end_crystal");
            case "miniboss"  -> s.equals("minecraft:elder_guardian") || s.equals("minecraft:end_crystal");
            case "boss"      -> s.equals("minecraft:warden") || s.equals("minecraft:wither")
                    || s.equals("minecraft:ender_dragon");
            default -> false; // acidic and electric have no vanilla fallback mobs
        };
    }

    // ---- trap / weapon policies (thin wrappers so call sites stay intent-revealing) ----

    /** Fiery entities shrug off Burning. */
    public static boolean immuneToBurning(LivingEntity e)   { return isFiery(e); }
    /** Fiery entities can't be afflicted by a Blazing (flame) enchant. */
    public static boolean immuneToBlazingEnchant(LivingEntity e) { return isFiery(e); }

    /** Icy and Static entities are immune to Chill/Frozen. */
    public static boolean immuneToChillFrozen(LivingEntity e) { return isIcy(e) || isStatic(e); }

    /** Inorganic entities are immune to Bleeding. */
    public static boolean immuneToBleeding(LivingEntity e)  { return isInorganic(e); }
    /** Inorganic entities are immune to Toxic Gas. */
    public static boolean immuneToToxicGas(LivingEntity e)  { return isInorganic(e); }
    /** Acidic entities resist Caustic Ooze. */
    public static boolean immuneToCausticOoze(LivingEntity e) { return isAcidic(e); }

    /** Boss, mini-boss and static entities shrug off Corruption. */
    public static boolean immuneToCorruption(LivingEntity e)   { return isBossOrMini(e) || isStatic(e); }
    /** Boss, mini-boss and static entities shrug off Dread (fear). */
    public static boolean immuneToDread(LivingEntity e)        { return isBossOrMini(e) || isStatic(e); }
    /** Boss, mini-boss and static entities can't be enthralled. */
    public static boolean immuneToEnthralled(LivingEntity e)   { return isBossOrMini(e) || isStatic(e); }

    /** Immovable and boss entities resist repulsion knockback. */
    public static boolean resistsRepulsionKnockback(LivingEntity e) { return isImmovable(e) || isBoss(e); }

    // ---- elemental / tier flat damage modifiers ----

    /** Grim trap damage is halved against boss entities. */
    public static float grimDamageFactor(LivingEntity target) {
        // Example: 10 grim damage on a boss becomes 10 × 0.5 = 5 and stays 10 on anything else.
        // Minibosses are not halved, since only isBoss is checked.
        return isBoss(target) ? 0.5f : 1.0f;
    }

    /** Electric enchants deal half damage against electric entities. */
    public static float electricDamageFactor(LivingEntity target) {
        // The factor is meant to multiply enchant damage, so 8 becomes 4 on an electric target.
        return isElectric(target) ? 0.5f : 1.0f;
    }

    /** Corrosion enchants deal half damage against acidic entities. */
    public static float corrosiveDamageFactor(LivingEntity target) {
        // Same shape as the electric factor, keyed on the acidic class.
        return isAcidic(target) ? 0.5f : 1.0f;
    }
}
