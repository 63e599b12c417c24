// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() { this(new ArrayList<>()); }

    ListTag(List<Tag> list) { this.list = list; }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        List<Tag> l = new ArrayList<>(list.size());
        for (Tag t : list) l.add(t.copy());
        return new ListTag(l);
    }

    @Override public Optional<ListTag> asList() { return Optional.of(this); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, java.util.Objects.requireNonNull(t)); }
    @Override public void add(int i, Tag t) { list.add(i, java.util.Objects.requireNonNull(t)); }
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public void clear() { list.clear(); }

    private Optional<Tag> at(int i) { return i >= 0 && i < list.size() ? Optional.of(list.get(i)) : Optional.empty(); }

    public Optional<CompoundTag> getCompound(int i) { return at(i).flatMap(Tag::asCompound); }
    public CompoundTag getCompoundOrEmpty(int i) { return getCompound(i).orElseGet(CompoundTag::new); }
    public Optional<ListTag> getList(int i) { return at(i).flatMap(Tag::asList); }
    public ListTag getListOrEmpty(int i) { return getList(i).orElseGet(ListTag::new); }
    public Optional<Integer> getInt(int i) { return at(i).flatMap(Tag::asInt); }
    public int getIntOr(int i, int d) { return getInt(i).orElse(d); }
    public Optional<Double> getDouble(int i) { return at(i).flatMap(Tag::asDouble); }
    public double getDoubleOr(int i, double d) { return getDouble(i).orElse(d); }
    public Optional<Float> getFloat(int i) { return at(i).flatMap(Tag::asFloat); }
    public float getFloatOr(int i, float d) { return getFloat(i).orElse(d); }
    public Optional<String> getString(int i) { return at(i).flatMap(Tag::asString); }
    public String getStringOr(int i, String d) { return getString(i).orElse(d); }

    @Override public boolean equals(Object o) { return this == o || (o instanceof ListTag l && list.equals(l.list)); }
    @Override public int hashCode() { return list.hashCode(); }
    /**
     * This uses the Java list form, which puts a space after each comma; the game's printer joins
     * elements with a bare comma.
     */
    @Override public String toString() { return list.toString(); }
}
