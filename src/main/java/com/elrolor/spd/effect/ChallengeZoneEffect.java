/*
 * Buff that stops a player's food exhaustion from climbing above a recorded per-player value while
 * it is active. It reads and writes FoodData's private exhaustionLevel field by reflection. The
 * bound is captured either by captureBaseline or on the first effect tick, and is kept in a
 * UUID-keyed concurrent map. It ratchets down whenever exhaustion falls, and entries stay in the
 * map until clearBaseline removes them, so later sessions reuse the old bound until then.
 */
package com.elrolor.spd.effect;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

/**
 * Buff that keeps a player's food exhaustion from rising above a per-player floor,
 * so food and saturation are not drained while the effect is active.
 */
public class ChallengeZoneEffect extends MobEffect {

    /**
     * This is null when the reflective lookup fails. The accessors then read 0 and skip writes, so
     * the clamp has no effect.
     */
    private static final Field EXHAUSTION_FIELD;
    private static final Map<UUID, Float> EXH_FLOOR = new ConcurrentHashMap<>();

    static {
        Field f = null;
        try {
            f = FoodData.class.getDeclaredField("exhaustionLevel");
            f.setAccessible(true);
        } catch (ReflectiveOperationException ignored) {
        }
        EXHAUSTION_FIELD = f;
    }

    public ChallengeZoneEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFAA00);
    }

    /** Snapshot the current exhaustion level as the upper bound for this player's zone session. */
    public static void captureBaseline(Player player) {
        // Overwrites any existing bound for this UUID with the player's current exhaustion.
        EXH_FLOOR.put(player.getUUID(), getExhaustion(player.getFoodData()));
    }

    /** Clear the baseline so the next entry recaptures. */
    public static void clearBaseline(Player player) {
        EXH_FLOOR.remove(player.getUUID());
    }

    /** True iff a baseline is recorded for the player. */
    public static boolean hasBaseline(Player player) {
        return EXH_FLOOR.containsKey(player.getUUID());
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    /**
     * Clamp the player's exhaustion to never exceed the recorded baseline, written directly
     * through the reflected field.
     */
    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Non-player entities have no FoodData, so the tick does nothing for them but still
        // returns true.
        if (entity instanceof Player player) {
            FoodData food = player.getFoodData();
            java.util.UUID id = player.getUUID();
            float cur = getExhaustion(food);
            Float floor = EXH_FLOOR.get(id);
            if (floor == null) {
                // No baseline yet: capture the current level.
                EXH_FLOOR.put(id, cur);
                return true;
            }
            // Example: with a bound of 1.5, exhaustion that rises to 2.0 is written back to 1.5.
            // If exhaustion had fallen to 0.4 instead, 0.4 becomes the new bound. Equal values
            // also take the else branch, which leaves the bound unchanged.
            if (cur > floor) {
                setExhaustion(food, floor);
            } else {
                // Exhaustion dropped; lower the baseline to match.
                EXH_FLOOR.put(id, cur);
            }
        }
        return true;
    }

    private static float getExhaustion(FoodData food) {
        // Callers cannot tell a failed read from a genuine zero, so a missing field makes every
        // captured bound 0.
        if (EXHAUSTION_FIELD == null) return 0f;
        try { return EXHAUSTION_FIELD.getFloat(food); }
        catch (IllegalAccessException e) { return 0f; }
    }

    private static void setExhaustion(FoodData food, float value) {
        if (EXHAUSTION_FIELD == null) return;
        // Negative bounds are clamped to 0 before writing.
        try { EXHAUSTION_FIELD.setFloat(food, Math.max(0f, value)); }
        catch (IllegalAccessException ignored) { }
    }
}
