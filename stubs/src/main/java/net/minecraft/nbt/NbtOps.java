// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() { }

    @Override public Tag fromTag(Tag tag) { return tag; }

    @Override public Tag toTag(Tag value) { return value; }

    @Override public String toString() { return "NBT"; }
}
