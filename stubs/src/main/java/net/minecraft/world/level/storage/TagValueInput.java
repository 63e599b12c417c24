// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** Reads the values from a CompoundTag. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.lookup = lookup;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(problemReporter, lookup, input);
    }

    public static ValueInputList create(ProblemReporter problemReporter, HolderLookup.Provider lookup, List<CompoundTag> inputs) {
        List<ValueInput> list = new ArrayList<>();
        for (CompoundTag t : inputs) list.add(new TagValueInput(problemReporter, lookup, t));
        return inputList(list);
    }

    private static ValueInputList inputList(List<ValueInput> list) {
        return new ValueInputList() {
            @Override public boolean isEmpty() { return list.isEmpty(); }
            @Override public Stream<ValueInput> stream() { return list.stream(); }
            @Override public Iterator<ValueInput> iterator() { return list.iterator(); }
        };
    }

    private ProblemReporter reporterFor(String key) { return problemReporter.forChild(new ProblemReporter.FieldPathElement(key)); }

    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = input.get(key);
        if (t == null) return Optional.empty();
        var result = codec.decodeFromTag(t);
        if (result.isError()) reporterFor(key).report(() -> "Failed to decode value '" + t + "': " + result.errorMessage().orElse(""));
        return result.result();
    }

    @Override public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(c -> new TagValueInput(reporterFor(key), lookup, c));
    }

    @Override public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporterFor(key), lookup, new CompoundTag()));
    }

    @Override public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(list -> {
            List<ValueInput> out = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                int idx = i;
                list.getCompound(i).ifPresent(c -> out.add(new TagValueInput(reporterFor(key + "[" + idx + "]"), lookup, c)));
            }
            return inputList(out);
        });
    }

    @Override public ValueInputList childrenListOrEmpty(String key) { return childrenList(key).orElseGet(() -> inputList(List.of())); }

    @Override public <E> Optional<TypedInputList<E>> list(String key, Codec<E> codec) {
        return input.getList(key).map(list -> {
            List<E> out = new ArrayList<>();
            // Elements the codec cannot decode are skipped without a word to the problem reporter
            // here, while the game's TagValueInput reports each such failure with its list index
            // before leaving the element out.
            for (Tag t : list) codec.decodeFromTag(t).result().ifPresent(out::add);
            return typedList(out);
        });
    }

    @Override public <E> TypedInputList<E> listOrEmpty(String key, Codec<E> codec) { return list(key, codec).orElseGet(() -> typedList(List.of())); }

    private static <E> TypedInputList<E> typedList(List<E> list) {
        return new TypedInputList<>() {
            @Override public boolean isEmpty() { return list.isEmpty(); }
            @Override public Stream<E> stream() { return list.stream(); }
            @Override public Iterator<E> iterator() { return list.iterator(); }
        };
    }

    @Override public boolean getBooleanOr(String key, boolean d) { return input.getBooleanOr(key, d); }
    @Override public byte getByteOr(String key, byte d) { return input.getByteOr(key, d); }
    @Override public int getShortOr(String key, short d) { return input.getShortOr(key, d); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int d) { return input.getIntOr(key, d); }
    @Override public long getLongOr(String key, long d) { return input.getLongOr(key, d); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public float getFloatOr(String key, float d) { return input.getFloatOr(key, d); }
    @Override public double getDoubleOr(String key, double d) { return input.getDoubleOr(key, d); }
    @Override public Optional<String> getString(String key) { return input.getString(key); }
    @Override public String getStringOr(String key, String d) { return input.getStringOr(key, d); }
    @Override public Optional<int[]> getIntArray(String key) { return input.getIntArray(key); }
    @Override public HolderLookup.Provider lookup() { return lookup; }
}
