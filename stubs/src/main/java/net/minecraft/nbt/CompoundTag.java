// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag::copy, t -> t instanceof CompoundTag c ? c.copy() : null);

    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    private CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        Map<String, Tag> m = new HashMap<>();
        tags.forEach((k, v) -> m.put(k, v.copy()));
        return new CompoundTag(m);
    }

    @Override public Optional<CompoundTag> asCompound() { return Optional.of(this); }

    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public Set<String> keySet() { return tags.keySet(); }
    public Set<Map.Entry<String, Tag>> entrySet() { return tags.entrySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Optional<Tag> getOptional(String key) { return Optional.ofNullable(tags.get(key)); }
    public Tag remove(String key) { return tags.remove(key); }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putShort(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }

    public Optional<Byte> getByte(String key) { return getOptional(key).flatMap(Tag::asByte); }
    public Optional<Short> getShort(String key) { return getOptional(key).flatMap(Tag::asShort); }
    public Optional<Integer> getInt(String key) { return getOptional(key).flatMap(Tag::asInt); }
    public Optional<Long> getLong(String key) { return getOptional(key).flatMap(Tag::asLong); }
    public Optional<Float> getFloat(String key) { return getOptional(key).flatMap(Tag::asFloat); }
    public Optional<Double> getDouble(String key) { return getOptional(key).flatMap(Tag::asDouble); }
    public Optional<Boolean> getBoolean(String key) { return getOptional(key).flatMap(Tag::asBoolean); }
    public Optional<String> getString(String key) { return getOptional(key).flatMap(Tag::asString); }
    public Optional<CompoundTag> getCompound(String key) { return getOptional(key).flatMap(Tag::asCompound); }
    public Optional<ListTag> getList(String key) { return getOptional(key).flatMap(Tag::asList); }
    public Optional<int[]> getIntArray(String key) { return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsIntArray()) : Optional.empty(); }

    public byte getByteOr(String key, byte d) { return getByte(key).orElse(d); }
    public short getShortOr(String key, short d) { return getShort(key).orElse(d); }
    public int getIntOr(String key, int d) { return getInt(key).orElse(d); }
    public long getLongOr(String key, long d) { return getLong(key).orElse(d); }
    public float getFloatOr(String key, float d) { return getFloat(key).orElse(d); }
    public double getDoubleOr(String key, double d) { return getDouble(key).orElse(d); }
    public boolean getBooleanOr(String key, boolean d) { return getBoolean(key).orElse(d); }
    public String getStringOr(String key, String d) { return getString(key).orElse(d); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag v = other.tags.get(key);
            if (v instanceof CompoundTag oc && tags.get(key) instanceof CompoundTag mine) mine.merge(oc);
            else put(key, v.copy());
        }
        return this;
    }

    /**
     * Both store methods drop a value the codec cannot encode and leave the key as it was; the
     * game's store throws when encoding fails.
     */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeToTag(value).result().ifPresent(t -> put(key, t));
    }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        codec.encodeStart(ops, value).result().ifPresent(t -> put(key, t));
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : codec.decodeFromTag(t).result();
    }

    /**
     * A failed decode gives an empty result with nothing logged here, while the game logs the
     * error and keeps any partial result.
     */
    public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
        Tag t = tags.get(key);
        return t == null ? Optional.empty() : codec.parse(ops, t).result();
    }

    @Override public boolean equals(Object o) { return this == o || (o instanceof CompoundTag c && tags.equals(c.tags)); }
    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * Keys are printed as they stand, never quoted; the game's printer quotes keys that hold
     * characters outside its plain set.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : new java.util.TreeSet<>(tags.keySet())) {
            if (sb.length() > 1) sb.append(',');
            sb.append(key).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }
}
