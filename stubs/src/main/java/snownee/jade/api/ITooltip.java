// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/** The tooltip lines being built (JadeStandIn.Tooltip keeps them in a list). */
public interface ITooltip {
    void add(Component component);

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }
}
