// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** What the crosshair is on, as Jade hands it to providers. */
public interface Accessor<T extends HitResult> {
    Level getLevel();

    Player getPlayer();

    /** Data sent by server-data providers (none are registered here, so it is empty). */
    CompoundTag getServerData();
}
