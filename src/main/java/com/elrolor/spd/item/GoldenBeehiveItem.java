/*
 * Keeps a golden beehive's honey level and bee list when it travels as an item, reading both from
 * the stack's BLOCK_ENTITY_DATA component. On placement, the stored honey level is copied into the
 * placed block state, capped at 10. The tooltip reads the same tag to show a bee count against a
 * fixed maximum of 6 and the honey level against 10. Both paths prefer a "NestData" sub-compound
 * and fall back to the top-level tag. If the data is missing or malformed, they quietly use the
 * defaults.
 */
package com.elrolor.spd.item;

import com.elrolor.spd.block.GoldenBeehiveBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SPD Golden Beehive item, the counterpart of {@link GoldenBeehiveBlock}.
 *
 * <p>The item overrides {@link #placeBlock} to set the placed block's honey level
 * from the item's block entity data, and shows the stored bee count and honey level
 * in its tooltip.</p>
 */
public class GoldenBeehiveItem extends BlockItem {
    public GoldenBeehiveItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // Item NBT lives in the BLOCK_ENTITY_DATA component. Read the honey level from its
        // compound and set it on the placed state before super.placeBlock.
        ItemStack stack = context.getItemInHand();
        TypedEntityData<BlockEntityType<?>> beData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (beData != null) {
            try {
                CompoundTag tag = beData.copyTagWithoutId();
                // getCompound returns an Optional, so a tag with no "NestData" falls back to the
                // tag itself. A top-level "HoneyLevel" is then read directly.
                CompoundTag nestData = tag.getCompound("NestData").orElse(tag);
                int honey = nestData.getIntOr("HoneyLevel", 0);
                if (state.hasProperty(GoldenBeehiveBlock.HONEY_LEVEL)) {
                    // Caps at 10, so a stored honey level of 14 places as 10. The property check
                    // skips block states without HONEY_LEVEL, which would otherwise make setValue
                    // throw.
                    state = state.setValue(GoldenBeehiveBlock.HONEY_LEVEL, Math.min(honey, 10));
                }
            } catch (Exception ignored) {}
        }
        // Runs after the state is adjusted, so the block is placed with the restored honey level
        // rather than the default state.
        return super.placeBlock(context, state);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        // Called first so the base tooltip lines appear above the bee and honey lines.
        super.appendHoverText(stack, ctx, display, lines, flag);
        int honey = 0;
        int bees = 0;
        TypedEntityData<BlockEntityType<?>> beData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (beData != null) {
            try {
                CompoundTag tag = beData.copyTagWithoutId();
                // Prefer a "NestData" sub-compound, falling back to the top-level fields.
                CompoundTag nestData = tag.getCompound("NestData").orElse(tag);
                honey = nestData.getIntOr("HoneyLevel", 0);
                // Occupants may be stored under "Occupants" or "Bees". Check both lists.
                if (nestData.contains("Occupants")) {
                    bees = nestData.getListOrEmpty("Occupants").size();
                } else if (tag.contains("Occupants")) {
                    bees = tag.getListOrEmpty("Occupants").size();
                } else if (tag.contains("Bees")) {
                    bees = tag.getListOrEmpty("Bees").size();
                }
            } catch (Exception ignored) {}
        }
        // Only used as the displayed denominator; nothing here limits the stored list to this
        // size.
        int maxBees = 6;
        lines.accept(Component.translatable("block.spd.golden_beehive.bees", bees, maxBees).withStyle(ChatFormatting.GRAY));
        // The 10 shown here matches the cap applied in placeBlock.
        lines.accept(Component.translatable("block.spd.golden_beehive.honey", honey, 10).withStyle(ChatFormatting.GRAY));
    }
}
