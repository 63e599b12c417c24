/*
 * Decides whether a living entity ignores Chilled and Frozen from frost sources. isChillImmune
 * asks EntityClassHelper first. It then matches the entity type id against the snow golem constant
 * and against a set cached from the immuneEntities list, which is reloaded on this SPEC's config
 * event.
 */
package com.elrolor.spd.config.entity;

import com.elrolor.spd.entity.classy.EntityClassHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ChillImmuneEntitiesConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Always immune even if removed from config (safety guarantee). */
    public static final String ALWAYS_IMMUNE = "minecraft:snow_golem";

    private static final List<String> DEFAULT_EXAMPLE = List.of(
            "minecraft:snow_golem",
            "minecraft:stray"
    );

    public static final ModConfigSpec.ConfigValue<List<? extends String>> IMMUNE_ENTITIES =
            BUILDER.comment(
                            "Entity type ids immune to Chilled and Frozen from SPD frost sources.",
                            "Always immune even if removed: minecraft:snow_golem.",
                            "Defaults also list Icy-class examples (stray). Will merge into #spd:icy later.")
                    .defineListAllowEmpty("immuneEntities", DEFAULT_EXAMPLE, () -> "", o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The set starts filled with the defaults rather than empty, so strays are immune even before
     * the first reload.
     */
    private static volatile Set<String> cached = new HashSet<>(DEFAULT_EXAMPLE);

    private ChillImmuneEntitiesConfig() {
    }

    public static void onConfigEvent(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) return;
        reloadCache();
    }

    private static void reloadCache() {
        try {
            // On failure the previous set stays in place.
            cached = new HashSet<>(IMMUNE_ENTITIES.get());
        } catch (Exception ignored) {
        }
    }

    public static boolean isChillImmune(LivingEntity entity) {
        // The class helper is consulted before any id lookup and can grant immunity to entities
        // missing from the list.
        if (EntityClassHelper.immuneToChillFrozen(entity)) {
            return true;
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Types without a registry id can only be immune through the class helper.
        if (id == null) {
            return false;
        }
        String s = id.toString();
        // Both comparisons test the same id, and either one keeps snow golems immune when the
        // cached set lacks them.
        if (ALWAYS_IMMUNE.equals(s) || "minecraft:snow_golem".equals(s)) {
            return true;
        }
        return cached.contains(s);
    }
}
