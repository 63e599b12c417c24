// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.scores;

import java.util.Collection;
import org.jetbrains.annotations.Nullable;

public abstract class Team {
    public boolean isAlliedTo(@Nullable Team other) { return other != null && this == other; }

    public abstract String getName();

    public abstract boolean isAllowFriendlyFire();

    public abstract Collection<String> getPlayers();
}
