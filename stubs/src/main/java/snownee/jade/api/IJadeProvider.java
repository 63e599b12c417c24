// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
