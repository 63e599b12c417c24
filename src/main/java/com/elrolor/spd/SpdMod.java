/*
 * Mod entry point that wires everything to the mod event bus in its constructor. It attaches the
 * deferred registers for blocks, block entities, items, entities, effects, potions and creative
 * tabs. It registers five common TOML config files, each with its own config-event listener, and
 * subscribes three lifecycle handlers. Later, setup loads the Golden Bee config as enqueued work,
 * attribute creation gives the three custom mob types their attribute sets, and spawn placement
 * registration is handed to the Golden Bee entity.
 */
package com.elrolor.spd;

import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.config.goldenbee.GoldenBeeConfig;
import com.elrolor.spd.config.effect.CleansedConfig;
import com.elrolor.spd.config.effect.ImbuedWithFrostConfig;
import com.elrolor.spd.config.effect.PurityConfig;
import com.elrolor.spd.config.entity.EntityClassesConfig;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.init.ModBlockEntities;
import com.elrolor.spd.init.ModBlocks;
import com.elrolor.spd.init.ModCreativeTabs;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModItems;
import com.elrolor.spd.init.ModPotions;

import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

@Mod(SpdMod.MOD_ID)
public class SpdMod {

    public static final String MOD_ID = "spd";

    public SpdMod(IEventBus modBus, ModContainer container) {

        // Deferred Registers
        ModBlocks.BLOCKS.register(modBus);
        // Calling register only attaches each deferred register to the bus; its entries are
        // created later, when the registry events fire.
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModPotions.POTIONS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        // Configs
        container.registerConfig(ModConfig.Type.COMMON, ImbuedWithFrostConfig.SPEC,          "spd/imbued_with_frost.toml");
        // COMMON configs load on both client and server, and each spec gets its own file inside an
        // spd subfolder of the config directory.
        container.registerConfig(ModConfig.Type.COMMON, ChillImmuneEntitiesConfig.SPEC,       "spd/chill_immune_entities.toml");
        container.registerConfig(ModConfig.Type.COMMON, CleansedConfig.SPEC,                  "spd/cleansed.toml");
        container.registerConfig(ModConfig.Type.COMMON, PurityConfig.SPEC,                    "spd/purity.toml");
        container.registerConfig(ModConfig.Type.COMMON, EntityClassesConfig.SPEC,             "spd/entity_classes.toml");
        // Each config class receives config events only for its own spec through its listener.
        modBus.addListener(ImbuedWithFrostConfig::onConfigEvent);
        modBus.addListener(ChillImmuneEntitiesConfig::onConfigEvent);
        modBus.addListener(CleansedConfig::onConfigEvent);
        modBus.addListener(PurityConfig::onConfigEvent);
        modBus.addListener(EntityClassesConfig::onConfigEvent);

        // Lifecycle listeners
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::onAttributes);
        modBus.addListener(this::onSpawnPlacements);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Load the Golden Bee config on the main thread during setup
        event.enqueueWork(GoldenBeeConfig::ensureLoaded);
    }

    /** Registers the Golden Bee's and the images' attributes. */
    private void onAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.GOLDEN_BEE.get(), GoldenBeeEntity.createAttributes().build());
        event.put(ModEntities.MIRROR_IMAGE.get(), MirrorImageEntity.createAttributes().build());
        // The prismatic image has its own entity type but reuses the mirror image's attribute set.
        event.put(ModEntities.PRISMATIC_IMAGE.get(), MirrorImageEntity.createAttributes().build());
    }

    /** Registers the Golden Bee's spawn placement. */
    private void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The placement rules are defined in GoldenBeeEntity.init.
        GoldenBeeEntity.init(event);
    }
}
