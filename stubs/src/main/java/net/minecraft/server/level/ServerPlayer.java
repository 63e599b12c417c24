// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;

/** A player on the server. Tests build one from a level and a name (offline-mode UUID from the name). */
public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    public ServerPlayer(ServerLevel level, String name) {
        this(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public StatsCounter getStats() { return stats; }
}
