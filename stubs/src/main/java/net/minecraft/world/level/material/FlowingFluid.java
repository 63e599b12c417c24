// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final String tag;
    private final boolean source;
    private final Supplier<FlowingFluid> sourceFluid;
    private final Supplier<FlowingFluid> flowingFluid;
    private final Supplier<Block> block;

    FlowingFluid(String tag, boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid, Supplier<Block> block) {
        this.tag = tag;
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.block = block;
    }

    public FlowingFluid getSource() { return sourceFluid.get(); }

    public FlowingFluid getFlowing() { return flowingFluid.get(); }

    public FluidState getSource(boolean falling) { return new FluidState(getSource(), 8, falling); }

    public FluidState getFlowing(int amount, boolean falling) { return new FluidState(getFlowing(), amount, falling); }

    @Override
    public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }

    @Override
    public boolean isSource(FluidState state) { return source; }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        // Minecraft computes a non-source level as 8 minus the amount, plus 8 when falling; this
        // stub maps any falling flow to 8, so a falling flow of amount 7 gives 8 here and 9 in the
        // game.
        int level = state.isSource() ? 0 : (state.isFalling() ? 8 : 8 - state.getAmount());
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, Math.max(0, Math.min(15, level)));
    }

    @Override
    protected String vanillaTag() { return tag; }
}
