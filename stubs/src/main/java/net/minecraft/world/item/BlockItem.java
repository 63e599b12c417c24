// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An item that places its block: the state comes from the block's getStateForPlacement, BLOCK_STATE
 * values are applied, placeBlock sets it, then BLOCK_ENTITY_DATA is loaded into the new block entity
 * and one item is used up.
 */
public class BlockItem extends Item {
    /** The item of each block, as the game's Item.BY_BLOCK. */
    public static final java.util.Map<Block, Item> BY_BLOCK = new java.util.HashMap<>();
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        BlockItemStateProperties props = stack.get(DataComponents.BLOCK_STATE);
        if (props != null) state = props.apply(state);
        if (!placeBlock(context, state)) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        updateCustomBlockEntityTag(level, pos, stack);
        stack.consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    protected BlockState getPlacementState(BlockPlaceContext context) { return block.getStateForPlacement(context); }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }

    /** Copies BLOCK_ENTITY_DATA into the block entity at pos, if the stack carries it and the types match. */
    protected static boolean updateCustomBlockEntityTag(Level level, BlockPos pos, ItemStack stack) {
        TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data == null || level.isClientSide()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null || be.getType() != data.type()) return false;
        data.loadInto(be, level.registryAccess());
        be.setChanged();
        return true;
    }
}
