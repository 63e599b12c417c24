// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public FireBlock(Properties properties) { super(properties, 1.0F); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    /** Fire stays where the block below is solid or a neighbour can burn. */
    static boolean canSurviveAt(BlockGetter level, BlockPos pos) {
        if (level.getBlockState(pos.below()).isSolid()) return true;
        for (Direction d : Direction.values()) {
            if (level.getBlockState(pos.relative(d)).ignitedByLava()) return true;
        }
        return false;
    }
}
