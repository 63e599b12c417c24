/*
 * Declares the golden beehive block in the "spd" namespace through a deferred block register, so
 * the block itself is only constructed when the block registry fires.
 */
package com.elrolor.spd.init;

import com.elrolor.spd.block.GoldenBeehiveBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("spd");

    /**
     * The supplied properties are passed to GoldenBeehiveBlock::new. Strength 0.3 sets both the
     * low break time and the blast resistance, and noOcclusion keeps neighbouring faces rendering
     * behind it.
     */
    public static final DeferredBlock<GoldenBeehiveBlock> GOLDEN_BEEHIVE =
            BLOCKS.registerBlock(
                    "golden_beehive",
                    GoldenBeehiveBlock::new,
                    () -> BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(0.3f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()
            );

    private ModBlocks() {}
}
