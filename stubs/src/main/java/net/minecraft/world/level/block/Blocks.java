// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * Several blocks that the game builds from their own subclasses are plain Block here, among them
 * air, the oak log, short grass, the flowers, cactus, sugar cane, kelp, the vines and ice, and
 * carrots and potatoes use CropBlock rather than their own classes.
 */
public class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable());
    /**
     * The game also marks stone as needing the correct tool for drops; no block here sets that
     * flag.
     */
    public static final Block STONE = register("stone", Block::new, Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_LOG = register("oak_log", Block::new, Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_SAPLING = register("oak_sapling", SaplingBlock::new, plant().randomTicks());
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava());
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).liquid());
    /**
     * These properties carry no light level, so lava, fire, lit campfires and magma give no light
     * here, unlike in the game.
     */
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().strength(100.0F).liquid());
    public static final Block FIRE = register("fire", FireBlock::new, Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak());
    public static final Block SOUL_FIRE = register("soul_fire", SoulFireBlock::new, Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN).replaceable().noCollision().instabreak());
    public static final Block CAMPFIRE = register("campfire", p -> new CampfireBlock(true, 1, p), Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", p -> new CampfireBlock(false, 2, p), Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava());
    public static final Block CANDLE = register("candle", CandleBlock::new, Properties.of().mapColor(MapColor.SAND).noOcclusion().strength(0.1F).sound(SoundType.CANDLE));
    public static final Block TNT = register("tnt", TntBlock::new, Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS).ignitedByLava());
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, Properties.of().mapColor(MapColor.NETHER).strength(0.5F));
    public static final Block SHORT_GRASS = register("short_grass", Block::new, plant().replaceable().ignitedByLava());
    public static final Block FERN = register("fern", Block::new, plant().replaceable().ignitedByLava());
    public static final Block TALL_GRASS = register("tall_grass", Block::new, plant().replaceable().ignitedByLava());
    public static final Block LARGE_FERN = register("large_fern", Block::new, plant().replaceable().ignitedByLava());
    public static final Block DEAD_BUSH = register("dead_bush", Block::new, plant().replaceable().ignitedByLava());
    public static final Block DANDELION = register("dandelion", Block::new, plant());
    public static final Block POPPY = register("poppy", Block::new, plant());
    public static final Block WITHER_ROSE = register("wither_rose", Block::new, plant());
    public static final Block SUNFLOWER = register("sunflower", Block::new, plant().ignitedByLava());
    public static final Block LILAC = register("lilac", Block::new, plant().ignitedByLava());
    public static final Block ROSE_BUSH = register("rose_bush", Block::new, plant().ignitedByLava());
    public static final Block PEONY = register("peony", Block::new, plant().ignitedByLava());
    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());
    public static final Block CARROTS = register("carrots", CropBlock::new, plant().randomTicks());
    public static final Block POTATOES = register("potatoes", CropBlock::new, plant().randomTicks());
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, plant().randomTicks());
    public static final Block CACTUS = register("cactus", Block::new, Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.WOOL));
    public static final Block KELP = register("kelp", Block::new, plant().randomTicks());
    public static final Block KELP_PLANT = register("kelp_plant", Block::new, plant());
    public static final Block TWISTING_VINES = register("twisting_vines", Block::new, plant().randomTicks());
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", Block::new, plant());
    public static final Block WEEPING_VINES = register("weeping_vines", Block::new, plant().randomTicks());
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", Block::new, plant());
    public static final Block CAVE_VINES = register("cave_vines", Block::new, plant().randomTicks());
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", Block::new, plant());
    public static final Block VINE = register("vine", Block::new, plant().replaceable().randomTicks().ignitedByLava());
    public static final Block GLOW_LICHEN = register("glow_lichen", Block::new, plant().replaceable().ignitedByLava());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", Block::new, plant().randomTicks());
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS));
    public static final Block MOSS_CARPET = register("moss_carpet", Block::new, Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F).sound(SoundType.MOSS).noOcclusion());
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of().mapColor(MapColor.WOOL).sound(SoundType.COBWEB).noCollision().strength(4.0F));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F).sound(SoundType.SOUL_SAND));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F).sound(SoundType.SOUL_SOIL));
    public static final Block HONEY_BLOCK = register("honey_block", Block::new, Properties.of().mapColor(MapColor.COLOR_ORANGE).noOcclusion().sound(SoundType.HONEY_BLOCK));
    public static final Block SLIME_BLOCK = register("slime_block", Block::new, Properties.of().mapColor(MapColor.GRASS).noOcclusion().sound(SoundType.SLIME_BLOCK));
    public static final Block SNOW = register("snow", Block::new, Properties.of().mapColor(MapColor.SNOW).replaceable().noCollision().strength(0.1F).sound(SoundType.SNOW));
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW));
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.POWDER_SNOW).noCollision());
    public static final Block ICE = register("ice", Block::new, Properties.of().mapColor(MapColor.ICE).strength(0.5F).sound(SoundType.GLASS).noOcclusion());
    public static final Block BEE_NEST = register("bee_nest", BeehiveBlock::new, Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.3F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BEEHIVE = register("beehive", BeehiveBlock::new, Properties.of().mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BARRIER = register("barrier", Block::new, Properties.of().strength(-1.0F, 3600000.8F).noOcclusion());

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS);
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
