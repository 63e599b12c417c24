// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Path type of a cell for a walking mob, from the block in it and the block under it. */
public class WalkNodeEvaluator extends NodeEvaluator {
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        return getPathTypeStatic(context, new BlockPos(x, y, z));
    }

    public static PathType getPathTypeStatic(PathfindingContext context, BlockPos pos) {
        PathType here = getPathTypeFromState(context.getBlockState(pos));
        if (here != PathType.OPEN) return here;
        PathType below = getPathTypeFromState(context.getBlockState(pos.below()));
        return switch (below) {
            case OPEN, WATER, LAVA -> PathType.OPEN;
            case FIRE -> PathType.FIRE;
            case DAMAGE_OTHER -> PathType.DAMAGE_OTHER;
            case POWDER_SNOW -> PathType.DANGER_POWDER_SNOW;
            default -> PathType.WALKABLE;
        };
    }

    protected static PathType getPathTypeFromState(BlockState state) {
        if (state.isAir()) return PathType.OPEN;
        if (state.is(Blocks.LAVA)) return PathType.LAVA;
        if (state.is(Blocks.WATER)) return PathType.WATER;
        if (state.is(Blocks.FIRE) || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CAMPFIRE)) return PathType.FIRE;
        if (state.is(Blocks.POWDER_SNOW)) return PathType.POWDER_SNOW;
        if (state.is(Blocks.COBWEB) || state.is(Blocks.SWEET_BERRY_BUSH)) return PathType.DAMAGE_OTHER;
        if (state.is(Blocks.CACTUS)) return PathType.DAMAGE_OTHER;
        return PathType.BLOCKED;
    }
}
