/*
 * The golden beehive block. Its state carries a horizontal FACING, set toward the placing player,
 * in front of which occupants leave, and a HONEY_LEVEL of 0..10 that rises as bees come home with
 * nectar. It holds a GoldenBeehiveBlockEntity and ticks it on the server only. When a player
 * breaks it, the dropped item carries the occupants and honey level through saveToItem, where
 * GoldenBeehiveItem reads them back on placement; in creative mode it drops only while occupied.
 */
package com.elrolor.spd.block;

import com.elrolor.spd.block.entity.GoldenBeehiveBlockEntity;
import com.elrolor.spd.init.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class GoldenBeehiveBlock extends BaseEntityBlock {
    public static final MapCodec<GoldenBeehiveBlock> CODEC = simpleCodec(GoldenBeehiveBlock::new);
    /** The same property the block entity reads to find the exit side. */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final IntegerProperty HONEY_LEVEL = IntegerProperty.create("honey_level", 0, 10);

    public GoldenBeehiveBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HONEY_LEVEL, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HONEY_LEVEL);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GoldenBeehiveBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.GOLDEN_BEEHIVE.get(), GoldenBeehiveBlockEntity::serverTick);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The occupants travel with the item instead of being released; there is no loot table.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof GoldenBeehiveBlockEntity nest
                && (!player.isCreative() || !nest.isNestEmpty())) {
            ItemStack stack = new ItemStack(this);
            nest.saveToItem(stack);
            popResource(server, pos, stack);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
