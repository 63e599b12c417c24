/*
 * Registers the block entity type for the golden beehive under the "spd" namespace through a
 * deferred register. The entry only exists once BLOCK_ENTITIES is registered on the mod event bus.
 */
package com.elrolor.spd.init;

import com.elrolor.spd.block.entity.GoldenBeehiveBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "spd");

    /**
     * The supplier runs during registry registration, after blocks are registered, so
     * ModBlocks.GOLDEN_BEEHIVE.get() resolves here; calling it eagerly at class load would fail.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GoldenBeehiveBlockEntity>> GOLDEN_BEEHIVE =
            BLOCK_ENTITIES.register("golden_beehive", () ->
                    new BlockEntityType<>(
                            GoldenBeehiveBlockEntity::new,
                            ModBlocks.GOLDEN_BEEHIVE.get())
            );

    private ModBlockEntities() {}
}
