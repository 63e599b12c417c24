package com.elrolor.spd.init;

import com.elrolor.spd.block.GoldenNestBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("spd");

    public static final DeferredBlock<GoldenNestBlock> GOLDEN_NEST =
            BLOCKS.registerBlock(
                    "golden_nest",
                    GoldenNestBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(0.3f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()
            );

    private ModBlocks() {}
}
