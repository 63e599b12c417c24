// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
        @Override protected String vanillaTag() { return null; }
    };
    public static final FlowingFluid WATER = new FlowingFluid("water", true, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER);
    public static final FlowingFluid FLOWING_WATER = new FlowingFluid("water", false, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER);
    public static final FlowingFluid LAVA = new FlowingFluid("lava", true, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA);
    public static final FlowingFluid FLOWING_LAVA = new FlowingFluid("lava", false, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA);
}
