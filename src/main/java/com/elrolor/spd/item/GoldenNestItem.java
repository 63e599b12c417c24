/*
 * Extends the nest item's tooltip with two gray lines, one for honey and one for bees, each passed
 * to its translation key together with a fixed second argument (10 and 6). Honey comes from the
 * stack's stored block-state properties and bees from the length of an occupant list in the stored
 * block-entity tag. Each value stays 0 when its component is absent, lacks the property or list,
 * or (for bees) throws while being read.
 */
package com.elrolor.spd.item;

import com.elrolor.spd.block.GoldenNestBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockItem for the Golden Nest whose tooltip shows the stored honey level and
 * the bee count, read from DataComponents.BLOCK_STATE / BLOCK_ENTITY_DATA.
 */
public class GoldenNestItem extends BlockItem {
    public GoldenNestItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        // Calling super first places the inherited tooltip lines above the two added here.
        super.appendHoverText(stack, ctx, display, lines, flag);

        int honey = 0;
        BlockItemStateProperties stateProps = stack.get(DataComponents.BLOCK_STATE);
        if (stateProps != null) {
            // Applying the stored properties onto the default state means a component that omits
            // HONEY_LEVEL yields the default value rather than failing.
            BlockState applied = stateProps.apply(getBlock().defaultBlockState());
            // The guard keeps honey at 0 if the item's block has no HONEY_LEVEL property.
            if (applied.hasProperty(GoldenNestBlock.HONEY_LEVEL)) {
                honey = applied.getValue(GoldenNestBlock.HONEY_LEVEL);
            }
        }

        int bees = 0;
        TypedEntityData<BlockEntityType<?>> beData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (beData != null) {
            try {
                CompoundTag tag = beData.copyTagWithoutId();
                // Without a "NestData" compound the top-level tag itself is searched, so nestData
                // and tag can be the same object.
                CompoundTag nestData = tag.getCompound("NestData").orElse(tag);
                // The occupant list may sit under "NestData", at the top level, or under "Bees".
                if (nestData.contains("Occupants"))
                    bees = nestData.getListOrEmpty("Occupants").size();
                else if (tag.contains("Occupants"))
                    bees = tag.getListOrEmpty("Occupants").size();
                else if (tag.contains("Bees"))
                    bees = tag.getListOrEmpty("Bees").size();
            } catch (Exception ignored) {
                // leave bees at 0 if the data can't be read
            }
        }

        // The translation arguments are the value first and the fixed number second, e.g. honey 3
        // gives arguments (3, 10).
        lines.accept(Component
                .translatable("block.spd.golden_nest.honey", honey, 10)
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component
                .translatable("block.spd.golden_nest.bees", bees, 6)
                .withStyle(ChatFormatting.GRAY));
    }
}
