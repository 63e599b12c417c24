// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    EntityReference<LivingEntity> getOwnerReference();

    @Nullable
    LivingEntity getOwner();
}
