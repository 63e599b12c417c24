// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.bee.Bee;

/** Vanilla entity types the mod names through this class; the same registered instances as in EntityType. */
public final class EntityTypes {
    public static final EntityType<Bee> BEE = EntityType.BEE;

    private EntityTypes() {}
}
