// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    Optional<ValueInputList> childrenList(String key);

    ValueInputList childrenListOrEmpty(String key);

    <E> Optional<TypedInputList<E>> list(String key, Codec<E> codec);

    <E> TypedInputList<E> listOrEmpty(String key, Codec<E> codec);

    boolean getBooleanOr(String key, boolean d);

    byte getByteOr(String key, byte d);

    int getShortOr(String key, short d);

    Optional<Integer> getInt(String key);

    int getIntOr(String key, int d);

    long getLongOr(String key, long d);

    Optional<Long> getLong(String key);

    float getFloatOr(String key, float d);

    double getDoubleOr(String key, double d);

    Optional<String> getString(String key);

    String getStringOr(String key, String d);

    Optional<int[]> getIntArray(String key);

    HolderLookup.Provider lookup();

    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();

        Stream<ValueInput> stream();
    }

    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();

        Stream<T> stream();
    }
}
