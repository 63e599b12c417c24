// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package snownee.jade.api;

public interface IToggleableProvider extends IJadeProvider {
    default boolean isRequired() {
        return false;
    }

    default boolean enabledByDefault() {
        return true;
    }
}
