// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event where mods set where and when their entity types may spawn; the entries are kept in a map. */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation { REPLACE, OR, AND }

    public record Placement(EntityType<?> type, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {}

    private static final Map<EntityType<?>, Placement> PLACEMENTS = new LinkedHashMap<>();

    public <T extends net.minecraft.world.entity.Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        PLACEMENTS.put(entityType, new Placement(entityType, placementType, heightmap, predicate, operation));
    }

    public static Map<EntityType<?>, Placement> placements() { return Collections.unmodifiableMap(PLACEMENTS); }
}
