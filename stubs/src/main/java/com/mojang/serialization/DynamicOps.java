// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

/** Stand-in: every format the mod uses is NBT, so an ops converts between its value type and Tag. */
public interface DynamicOps<T> {
    T fromTag(Tag tag);

    Tag toTag(T value);
}
