// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.ProblemReporter;

/** Writes the values into a CompoundTag. */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag output;

    TagValueOutput(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag output) {
        this.problemReporter = problemReporter;
        this.lookup = lookup;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter problemReporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(problemReporter, lookup, new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter problemReporter) {
        return new TagValueOutput(problemReporter, null, new CompoundTag());
    }

    @Override public <T> void store(String key, Codec<T> codec, T value) {
        var result = codec.encodeToTag(value);
        if (result.isSuccess()) output.put(key, result.getOrThrow());
        else problemReporter.forChild(new ProblemReporter.FieldPathElement(key)).report(() -> "Failed to encode value '" + value + "': " + result.errorMessage().orElse(""));
    }

    @Override public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }

    @Override public void putBoolean(String key, boolean v) { output.putBoolean(key, v); }
    @Override public void putByte(String key, byte v) { output.putByte(key, v); }
    @Override public void putShort(String key, short v) { output.putShort(key, v); }
    @Override public void putInt(String key, int v) { output.putInt(key, v); }
    @Override public void putLong(String key, long v) { output.putLong(key, v); }
    @Override public void putFloat(String key, float v) { output.putFloat(key, v); }
    @Override public void putDouble(String key, double v) { output.putDouble(key, v); }
    @Override public void putString(String key, String v) { output.putString(key, v); }
    @Override public void putIntArray(String key, int[] v) { output.putIntArray(key, v); }

    @Override public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(problemReporter.forChild(new ProblemReporter.FieldPathElement(key)), lookup, child);
    }

    @Override public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        ProblemReporter reporter = problemReporter.forChild(new ProblemReporter.FieldPathElement(key));
        return new ValueOutputList() {
            @Override public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(reporter, lookup, child);
            }
            @Override public void discardLast() { list.remove(list.size() - 1); }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            // A value the codec cannot encode is dropped without reaching the problem reporter,
            // while the game's TagValueOutput reports the failure for the list field.
            @Override public void add(T value) { codec.encodeToTag(value).result().ifPresent(list::add); }
            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override public void discard(String key) { output.remove(key); }

    @Override public boolean isEmpty() { return output.isEmpty(); }

    public CompoundTag buildResult() { return output; }
}
