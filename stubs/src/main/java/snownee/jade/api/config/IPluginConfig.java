// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api.config;

import net.minecraft.resources.Identifier;

public interface IPluginConfig {
    /** Whether the option (or provider toggle) with this key is on. */
    boolean get(Identifier key);
}
