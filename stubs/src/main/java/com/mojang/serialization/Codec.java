// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Stand-in codec: encodes a value to an NBT Tag and back; the ops converts the Tag to its own format. */
public interface Codec<A> {
    DataResult<Tag> encodeToTag(A input);

    DataResult<A> decodeFromTag(Tag tag);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encodeToTag(input).map(ops::fromTag);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        Tag tag = ops.toTag(input);
        return tag == null ? DataResult.error(() -> "No value") : decodeFromTag(tag);
    }

    /** Builds a codec from plain functions; a decoder that throws or returns null is an error. */
    static <A> Codec<A> of(Function<? super A, ? extends Tag> encoder, Function<? super Tag, ? extends A> decoder) {
        return new Codec<>() {
            @Override public DataResult<Tag> encodeToTag(A input) {
                try {
                    return DataResult.success(encoder.apply(input));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot encode " + input + ": " + e.getMessage());
                }
            }

            @Override public DataResult<A> decodeFromTag(Tag tag) {
                try {
                    A value = decoder.apply(tag);
                    return value == null ? DataResult.error(() -> "Cannot decode " + tag) : DataResult.success(value);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot decode " + tag + ": " + e.getMessage());
                }
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<Tag> encodeToTag(S input) { return self.encodeToTag(from.apply(input)); }
            @Override public DataResult<S> decodeFromTag(Tag tag) { return self.decodeFromTag(tag).map(to); }
        };
    }

    Codec<Boolean> BOOL = of(ByteTag::valueOf, t -> t instanceof NumericTag n ? n.byteValue() != 0 : null);
    Codec<Integer> INT = of(IntTag::valueOf, t -> t instanceof NumericTag n ? n.intValue() : null);
    Codec<Long> LONG = of(LongTag::valueOf, t -> t instanceof NumericTag n ? n.longValue() : null);
    Codec<Float> FLOAT = of(FloatTag::valueOf, t -> t instanceof NumericTag n ? n.floatValue() : null);
    Codec<Double> DOUBLE = of(DoubleTag::valueOf, t -> t instanceof NumericTag n ? n.doubleValue() : null);
    Codec<String> STRING = of(StringTag::valueOf, t -> t instanceof StringTag s ? s.value() : null);
}
