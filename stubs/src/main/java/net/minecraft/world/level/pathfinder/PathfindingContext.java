// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** The level being pathed through and where the mob stands. */
public class PathfindingContext {
    private final BlockGetter level;
    private final BlockPos mobPosition;

    public PathfindingContext(BlockGetter level, Mob mob) {
        this.level = level;
        this.mobPosition = mob.blockPosition();
    }

    public BlockGetter level() { return this.level; }
    public BlockState getBlockState(BlockPos pos) { return this.level.getBlockState(pos); }
    public BlockPos mobPosition() { return this.mobPosition; }
}
