// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<StoredEntityType> {
    private final UUID uuid;

    public EntityReference(UUID uuid) { this.uuid = uuid; }

    public UUID getUUID() { return uuid; }
}
