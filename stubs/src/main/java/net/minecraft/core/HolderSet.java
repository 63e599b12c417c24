// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    Optional<TagKey<T>> unwrapKey();

    /**
     * Past the end this gives NoSuchElementException, and a negative index gives
     * IllegalArgumentException from skip. The game's list-backed sets throw
     * IndexOutOfBoundsException instead.
     */
    default Holder<T> get(int index) { return stream().skip(index).findFirst().orElseThrow(); }

    @Override default Iterator<Holder<T>> iterator() { return stream().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    static <T> HolderSet<T> empty() { return new Direct<>(List.of()); }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
        @Override public Stream<Holder<T>> stream() { return contents.stream(); }
        @Override public int size() { return contents.size(); }
        @Override public boolean contains(Holder<T> holder) {
            for (Holder<T> h : contents) if (h == holder || h.is(holder)) return true;
            return false;
        }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
    }

    /** A tag's contents; the registry rebinds them when tags load. Membership follows the holders' bound tags. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * Starting from an empty list means an unbound tag reads as empty here, where the game
         * throws on access before bind.
         */
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) { this.key = key; }

        public TagKey<T> key() { return key; }

        public void bind(List<Holder<T>> holders) { this.contents = List.copyOf(new ArrayList<>(holders)); }

        @Override public Stream<Holder<T>> stream() { return contents.stream(); }
        @Override public int size() { return contents.size(); }
        @Override public boolean contains(Holder<T> holder) { return holder.is(key); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
