// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState;

    protected Fluid() { this.defaultState = new FluidState(this, 0, false); }

    public FluidState defaultFluidState() { return defaultState; }

    public boolean isSame(Fluid other) { return other == this; }

    public abstract boolean isSource(FluidState state);

    public abstract BlockState createLegacyBlock(FluidState state);

    /** The vanilla fluid tag ("water" or "lava") this fluid belongs to, or null. */
    protected abstract String vanillaTag();

    String tagName() { return vanillaTag(); }
}
