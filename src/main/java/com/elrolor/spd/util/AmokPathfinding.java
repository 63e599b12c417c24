/*
 * Keeps a per-mob snapshot of hazard pathfinding maluses, so they can be zeroed while Amok lasts
 * and put back afterwards. apply takes the snapshot only when none exists for the mob's UUID, then
 * zeroes every saved type. restore removes the snapshot and writes its values back, and clear
 * drops a snapshot without touching the mob. Calls must pair apply before restore: restoring with
 * no snapshot does nothing.
 */
package com.elrolor.spd.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * Suppresses hazard pathfinding penalties (fire, lava, damage, danger, powder
 * snow) for a mob while it wears Amok, and restores the exact originals when it
 * sobers up — so the pre-existing values are never clobbered.
 *
 * With every hazard malus at 0 the pathfinder treats that terrain as free ground
 * and routes straight through.
 *
 * Server-side only. Saved values live in an in-memory map keyed by mob UUID, so
 * the originals survive repeated application (we re-suppress but never re-save).
 */
public final class AmokPathfinding {
    private AmokPathfinding() {}

    /**
     * Entries are keyed by UUID rather than by the Mob object. Each inner EnumMap is filled
     * completely before it is put into the concurrent map.
     */
    private static final Map<UUID, EnumMap<PathType, Float>> SAVED = new ConcurrentHashMap<>();

    /** Snapshot originals (first time only) then zero all hazard penalties. */
    public static void apply(Mob mob) {
        // Client-side copies are never tracked, so apply and restore act only on the server.
        if (mob.level().isClientSide()) return;
        UUID id = mob.getUUID();
        EnumMap<PathType, Float> original = SAVED.get(id);
        // An existing snapshot means the mob is already suppressed, and reading now would capture
        // the zeros. Example: a malus of 8.0 is saved once and zeroed, and a second apply leaves
        // the saved 8.0 intact.
        if (original == null) {
            original = new EnumMap<>(PathType.class);
            for (PathType type : PathType.values()) {
                if (isHazardType(type)) original.put(type, mob.getPathfindingMalus(type));
            }
            SAVED.put(id, original);
        }
        // Zero every saved hazard malus so the pathfinder sees it as free passage.
        for (PathType type : original.keySet()) mob.setPathfindingMalus(type, 0.0F);
    }

    /** Put the remembered penalties back exactly as they were. */
    public static void restore(Mob mob) {
        if (mob.level().isClientSide()) return;
        // Removing before writing means a second restore finds nothing and returns, and a later
        // apply takes a fresh snapshot.
        EnumMap<PathType, Float> original = SAVED.remove(mob.getUUID());
        if (original == null) return;
        for (Map.Entry<PathType, Float> e : original.entrySet()) {
            mob.setPathfindingMalus(e.getKey(), e.getValue());
        }
    }

    /**
     * Drops the snapshot without writing anything back to a mob. A later restore for that UUID
     * returns early.
     */
    public static void clear(UUID id) { SAVED.remove(id); }
    /**
     * True between apply and the matching restore or clear.
     */
    public static boolean isTracked(Mob mob) { return SAVED.containsKey(mob.getUUID()); }

    private static boolean isHazardType(PathType type) {
        // Name-based: covers lava, fire, damage, danger and powder snow types.
        String n = type.name();
        // Substring matching selects every PathType whose name contains one of these words. Names
        // that mix several of them still count once.
        return n.contains("FIRE")
            || n.contains("LAVA")
            || n.contains("DAMAGE")
            || n.contains("DANGER")
            || n.contains("POWDER_SNOW");
    }
}
