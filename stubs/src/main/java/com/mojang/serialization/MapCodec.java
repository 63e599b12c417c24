// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package com.mojang.serialization;

import java.util.function.Supplier;

/** A codec of a block type: it keeps the factory that makes a new instance. */
public final class MapCodec<A> {
    private final Supplier<A> factory;

    public MapCodec(Supplier<A> factory) { this.factory = factory; }

    public A create() { return factory.get(); }
}
