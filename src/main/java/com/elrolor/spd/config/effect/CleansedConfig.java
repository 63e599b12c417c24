/*
 * Decides which mob effects the Cleansed effect may remove, using two configurable id lists cached
 * as sets. onConfigEvent copies the lists into volatile sets when it sees this file's SPEC.
 * shouldAffect then checks never-remove first and always-remove second, and otherwise falls back
 * to the HARMFUL category. Three spd ids are kept on every path, even when the cache failed to
 * load or the list was edited.
 */
package com.elrolor.spd.config.effect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class CleansedConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ALWAYS_REMOVE =
            BUILDER.comment(
                            "Extra effect ids always removed even if not HARMFUL (mis-typed negatives).",
                            "All MobEffectCategory.HARMFUL are removed by default.")
                    .defineListAllowEmpty("alwaysRemove",
                            List.of("minecraft:bad_omen", "minecraft:trial_omen", "minecraft:raid_omen"),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec.ConfigValue<List<? extends String>> NEVER_REMOVE =
            BUILDER.comment(
                            "Effect ids Cleansed must never remove or block.",
                            "spd:corrupted, spd:doomed and spd:deferred_damage are always kept.")
                    .defineListAllowEmpty("neverRemove",
                            List.of("spd:corrupted", "spd:doomed", "spd:deferred_damage"),
                            () -> "",
                            o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Both sets start empty until the first config event, so until then only the hardcoded keep
     * ids and the HARMFUL category decide anything.
     */
    private static volatile Set<String> alwaysRemove = Set.of();
    private static volatile Set<String> neverRemove = Set.of();

    private CleansedConfig() {
    }

    public static void onConfigEvent(ModConfigEvent event) {
        // Only events for this SPEC trigger a reload; events for other configs leave the cached
        // sets untouched.
        if (event.getConfig().getSpec() != SPEC) return;
        reloadCache();
    }

    private static void reloadCache() {
        try {
            alwaysRemove = new HashSet<>(ALWAYS_REMOVE.get());
            neverRemove = new HashSet<>(NEVER_REMOVE.get());
            // The protected ids are re-added after copying, so deleting them from neverRemove in
            // the config file has no effect.
            neverRemove.add("spd:corrupted");
            neverRemove.add("spd:doomed");
            neverRemove.add("spd:deferred_damage");
        } catch (Exception ignored) {
            // If a read throws, alwaysRemove keeps whichever value it last received, and
            // neverRemove falls back to just the protected ids.
            neverRemove = Set.of("spd:corrupted", "spd:doomed", "spd:deferred_damage");
        }
    }

    public static boolean isNeverRemove(Holder<MobEffect> holder) {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(holder.value());
        String key = id != null ? id.toString() : "";
        // The explicit comparisons repeat the protected ids, so they hold even while the cached
        // set is still empty.
        return neverRemove.contains(key)
                || "spd:corrupted".equals(key)
                || "spd:doomed".equals(key)
                || "spd:deferred_damage".equals(key);
    }

    public static boolean isAlwaysRemove(Holder<MobEffect> holder) {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(holder.value());
        return id != null && alwaysRemove.contains(id.toString());
    }

    /** True if Cleansed may remove this effect. */
    public static boolean shouldAffect(Holder<MobEffect> holder) {
        // Never-remove wins over always-remove: if spd:doomed were added to alwaysRemove, it would
        // still be kept.
        if (isNeverRemove(holder)) {
            return false;
        }
        if (isAlwaysRemove(holder)) {
            return true;
        }
        // Otherwise only HARMFUL effects are removed; BENEFICIAL and NEUTRAL effects stay.
        return holder.value().getCategory() == MobEffectCategory.HARMFUL;
    }
}
