// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public StringTag {
        java.util.Objects.requireNonNull(value, "Null string not allowed");
    }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public Optional<String> asString() { return Optional.of(value); }
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
