// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }

    static <T> EntityDataSerializer<T> simple() { return new EntityDataSerializer<T>() {}; }
}
