/*
 * Adds two lines to Jade's tooltip for golden beehive blocks: the honey level out of 10 and the
 * number of bees inside, each number turning green once it reaches its threshold. The @WailaPlugin
 * class registers Provider for GoldenBeehiveBlock on the client. Jade then calls appendTooltip for
 * the looked-at block, and Provider reads honey from the block state and bees from the block
 * entity.
 */
package com.elrolor.spd.client.jade;

import com.elrolor.spd.block.GoldenBeehiveBlock;
import com.elrolor.spd.block.entity.GoldenBeehiveBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Adds a golden beehive tooltip to Jade.
 * Shows honey level (n / 10) and bee count with appropriate colors.
 */
@WailaPlugin
public class GoldenBeehiveJadePlugin implements IWailaPlugin {

    /**
     * Returned by getUid; Jade identifies this provider by it.
     */
    public static final Identifier UID = Identifier.fromNamespaceAndPath("spd", "golden_beehive");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(new Provider(), GoldenBeehiveBlock.class);
    }

    public static class Provider implements IBlockComponentProvider {

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            BlockEntity be = accessor.getBlockEntity();

            // When the block entity is missing or of another type, nothing is appended.
            if (be instanceof GoldenBeehiveBlockEntity nest) {
                // Get honey level from blockstate
                int honey = 0;
                BlockState state = accessor.getBlockState();
                // Without this guard, getValue on a state lacking HONEY_LEVEL would throw; such a
                // state shows 0 instead.
                if (state.hasProperty(GoldenBeehiveBlock.HONEY_LEVEL)) {
                    honey = state.getValue(GoldenBeehiveBlock.HONEY_LEVEL);
                }

                int bees = nest.getOccupantCount();
                // Fixed cap used both in the text and for the colour: honey 7 shows "7 / 10" in
                // gray, honey 10 shows it in green.
                int maxHoney = 10;

                // Honey display - GRAY for partial, GREEN when ready
                MutableComponent honeyLabel = Component.literal("Honey: ").withStyle(ChatFormatting.GRAY);
                MutableComponent honeyNums = Component.literal(honey + " / " + maxHoney)
                        .withStyle(honey >= maxHoney ? ChatFormatting.GREEN : ChatFormatting.GRAY);
                // append changes the component it is called on, so the label is copied before the
                // number is attached.
                tooltip.add(honeyLabel.copy().append(honeyNums));

                // Bees display - GRAY for few, GREEN for many (6+)
                MutableComponent beesLabel = Component.literal("Bees: ").withStyle(ChatFormatting.GRAY);
                // Threshold 6: five bees show gray, six or more show green.
                MutableComponent beesNum = Component.literal(String.valueOf(bees))
                        .withStyle(bees >= 6 ? ChatFormatting.GREEN : ChatFormatting.GRAY);
                tooltip.add(beesLabel.copy().append(beesNum));
            }
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}
