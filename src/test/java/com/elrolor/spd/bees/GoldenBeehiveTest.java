/*
 * Tests the golden beehive in a test world by driving it as a player and its bees would. A player
 * places the hive item, bees with nectar fly in, stay, and leave depending on time, weather and
 * free space. The tests also break and re-place the hive, read its item and Jade tooltips, and
 * reload the JSON lists under the config directory. Honey lives in the block state's HONEY_LEVEL
 * property, while occupants live in the block entity, so the helpers read and write each in its
 * own place. Each test that writes config files deletes them and reloads GoldenBeeConfig in a
 * finally block, so later tests see the default lists again.
 */
package com.elrolor.spd.bees;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.bees.GoldenBeeJobsTest.bee;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.block.GoldenBeehiveBlock;
import com.elrolor.spd.block.entity.GoldenBeehiveBlockEntity;
import com.elrolor.spd.client.jade.GoldenBeehiveJadePlugin;
import com.elrolor.spd.config.goldenbee.GoldenBeeConfig;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import org.junit.jupiter.api.Test;
import snownee.jade.api.JadeStandIn;

/** The golden beehive (block, block entity, item), its JSON config and its Jade tooltip. */
class GoldenBeehiveTest {

    /** The player places a hive item on the floor block below pos. */
    static GoldenBeehiveBlockEntity placeHive(ServerLevel level, ServerPlayer p, ItemStack hive, BlockPos pos) {
        // Aims the use at the top face of the block below pos, as a player clicking the floor
        // would, so the hive lands at pos; if nothing is placed there, getBlockEntity yields null.
        p.setItemInHand(InteractionHand.MAIN_HAND, hive);
        p.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        return (GoldenBeehiveBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Places a fresh, empty hive item.
     */
    static GoldenBeehiveBlockEntity placeHive(ServerLevel level, ServerPlayer p, BlockPos pos) {
        return placeHive(level, p, new ItemStack(ModItems.GOLDEN_BEEHIVE.get()), pos);
    }

    /**
     * Honey is read from the block state, not the block entity, so it changes with setBlock.
     */
    static int honey(ServerLevel level, BlockPos pos) { return level.getBlockState(pos).getValue(GoldenBeehiveBlock.HONEY_LEVEL); }

    static void setHoney(ServerLevel level, BlockPos pos, int honey) {
        // Flag 3 updates neighbours and sends the new state to clients, as a normal block change
        // would.
        level.setBlock(pos, level.getBlockState(pos).setValue(GoldenBeehiveBlock.HONEY_LEVEL, honey), 3);
    }

    static GoldenBeeEntity nectarBee(ServerLevel level, double x, double z) {
        // The bee spawns two blocks up, then is marked as carrying nectar so it heads for a hive.
        GoldenBeeEntity bee = bee(level, x, 2.0, z);
        bee.markNectarForHive();
        return bee;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    void aBeeWithNectarEntersStaysUntilReadyAndDryDayAndRaisesTheHoney() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "keeper", -5.5, 1, 0.5);
        BlockPos pos = new BlockPos(5, 1, 0);
        GoldenBeehiveBlockEntity hive = placeHive(level, p, pos);
        GoldenBeeEntity bee = nectarBee(level, 1.5, 0.5);
        // Ticks until the bee is removed from the world, which is what entering the hive does,
        // giving up after 200 ticks; the message shows where the bee stopped if it never got in.
        for (int i = 0; i < 200 && !bee.isRemoved(); i++) level.tick();
        assertEquals(1, hive.getOccupantCount(), "bee at " + bee.position());

        // 300 ticks is still short of the 600-tick stay named in the message.
        tick(level, 300);
        assertEquals(1, hive.getOccupantCount(), "not ready before 600 ticks");
        // By the end of the rainy 400 ticks the stay is over (300 + 400 = 700), so from here on
        // only rain, night and blocked exits keep the bee inside.
        level.setRainLevel(1.0F);
        tick(level, 400);
        assertEquals(1, hive.getOccupantCount(), "no one leaves in the rain");
        level.setRainLevel(0.0F);
        // Day time 18000 is night, so the bee still waits even though the rain has stopped.
        level.setDayTime(18000);
        tick(level, 40);
        assertEquals(1, hive.getOccupantCount(), "nor at night");
        assertEquals(0, honey(level, pos));
        level.setDayTime(1000);
        // Stone goes on all five sides except the one below, showing that the floor does not count
        // as a way out.
        for (Direction d : Direction.values()) if (d != Direction.DOWN) level.setBlock(pos.relative(d), Blocks.STONE.defaultBlockState(), 3);
        tick(level, 40);
        assertEquals(1, hive.getOccupantCount(), "nor into a wall, the floor below it");

        // Once the sides are clear, the bee leaves within 20 ticks, honey rises from 0 to 1, and
        // the bee comes out without its nectar.
        for (Direction d : Direction.values()) if (d != Direction.DOWN) level.setBlock(pos.relative(d), Blocks.AIR.defaultBlockState(), 3);
        tick(level, 20);
        assertEquals(0, hive.getOccupantCount());
        assertEquals(1, honey(level, pos));
        List<GoldenBeeEntity> out = level.getEntitiesOfClass(GoldenBeeEntity.class, new AABB(pos).inflate(2.0));
        assertEquals(1, out.size());
        assertFalse(out.get(0).hasNectar());
    }

    @Test
    void aBeeWithNectarPassesAnAllowedBlockItCannotEnterForTheGoldenHive() throws Exception {
        ServerLevel level = level(0, 20);
        // The block whitelist is replaced by one holding only oak log, so the log at x = -2 is a
        // hive block the golden bee is allowed to use yet cannot enter.
        Path blocks = FMLPaths.CONFIGDIR.get().resolve("spd/goldenbee/hive_block_whitelist.json");
        try {
            Files.createDirectories(blocks.getParent());
            Files.writeString(blocks, "{\"ids\": [\"minecraft:oak_log\"]}");
            // The file is only read on reload, so the new list takes effect from here.
            GoldenBeeConfig.reload();
            ServerPlayer p = player(level, "keeper", 0.5, 1, -12.5);
            level.setBlock(new BlockPos(-2, 1, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
            GoldenBeehiveBlockEntity hive = placeHive(level, p, new BlockPos(6, 1, 0));
            GoldenBeeEntity bee = nectarBee(level, 0.5, 0.5);
            // The bee starts at x 0.5, between the log and the hive at x 6, and must pass the
            // allowed log to reach the golden hive.
            for (int i = 0; i < 300 && !bee.isRemoved(); i++) level.tick();
            assertEquals(1, hive.getOccupantCount(), "bee at " + bee.position());
        } finally {
            // Removing the file and reloading restores the default block list for other tests.
            Files.deleteIfExists(blocks);
            GoldenBeeConfig.reload();
        }
    }

    @Test
    void theBrokenHiveKeepsItsBeesAndHoneyInItsItemAndGivesThemBackWhenPlaced() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "keeper", -5.5, 1, 0.5);
        BlockPos pos = new BlockPos(5, 1, 0);
        GoldenBeehiveBlockEntity hive = placeHive(level, p, pos);
        // tryEnter admits a bee directly, without any flight, so the test starts from two
        // occupants at once.
        assertTrue(hive.tryEnter(bee(level, 5.5, 3.0, 2.5)));
        assertTrue(hive.tryEnter(bee(level, 5.5, 3.0, 2.5)));
        setHoney(level, pos, 3);

        // Breaking the hive must drop exactly one item, which carries the occupants and honey.
        assertTrue(p.breakBlock(pos, Direction.UP));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0));
        assertEquals(1, drops.size());
        ItemStack item = drops.get(0).getItem();
        assertTrue(item.is(ModItems.GOLDEN_BEEHIVE.get()));

        // Tooltip lines are translatable with numeric args: 2 bees out of 6, and 3 honey out of
        // 10.
        List<Component> tooltip = item.getTooltipLines(Item.TooltipContext.of(level), p, TooltipFlag.NORMAL);
        assertTrue(hasLine(tooltip, "block.spd.golden_beehive.bees", 2, 6), tooltip.toString());
        assertTrue(hasLine(tooltip, "block.spd.golden_beehive.honey", 3, 10), tooltip.toString());

        BlockPos again = new BlockPos(-5, 1, 5);
        // A copy of the dropped item placed elsewhere brings back both the two bees and honey
        // level 3.
        GoldenBeehiveBlockEntity placed = placeHive(level, p, item.copy(), again);
        assertEquals(2, placed.getOccupantCount());
        assertEquals(3, honey(level, again));
        // emptyAll(true) releases both stored bees, and they appear within two blocks of the new
        // spot.
        placed.emptyAll(true);
        assertEquals(2, level.getEntitiesOfClass(GoldenBeeEntity.class, new AABB(again).inflate(2.0)).size());
    }

    private static boolean hasLine(List<Component> lines, String key, Object... args) {
        // Matches only MutableComponent lines whose key equals the given one and whose args are
        // equal element by element, so boxed Integer 2 matches 2 but a Long 2 would not.
        return lines.stream().anyMatch(c -> c instanceof MutableComponent m && key.equals(m.getKey()) && Arrays.equals(args, m.getArgs()));
    }

    @Test
    void jadeShowsTheHoneyOutOfTenAndTheNumberOfBees() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "looker", -5.5, 1, 0.5);
        BlockPos pos = new BlockPos(5, 1, 0);
        GoldenBeehiveBlockEntity hive = placeHive(level, p, pos);
        hive.tryEnter(bee(level, 5.5, 3.0, 2.5));
        setHoney(level, pos, 7);
        // Loads the Jade plugin class so the test can ask for the tooltip lines of any block.
        JadeStandIn jade = JadeStandIn.load(GoldenBeehiveJadePlugin.class);
        List<Component> lines = jade.tooltip(level, pos, p).lines();
        // The honey line, out of 10, comes before the bee count.
        assertEquals(List.of("Honey: 7 / 10", "Bees: 1"), lines.stream().map(Component::getString).toList());

        // Jade reads the client's copy, built from the block entity's update packet.
        ServerLevel client = StandInLoader.start(false).newLevel();
        client.setBlock(pos, level.getBlockState(pos), 3);
        // The update packet's tag is loaded into the client level's block entity, and the bee line
        // (index 1) must come out the same from that copy.
        var packet = (ClientboundBlockEntityDataPacket) hive.getUpdatePacket();
        client.getBlockEntity(pos).loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, client.registryAccess(), packet.tag()));
        assertEquals("Bees: 1", jade.tooltip(client, pos, p).lines().get(1).getString());

        // At the cap of 10, the first sibling of the honey line is formatted green.
        setHoney(level, pos, 10);
        Component full = jade.tooltip(level, pos, p).lines().get(0);
        assertTrue(((MutableComponent) full.getSiblings().get(0)).getFormatting().contains(ChatFormatting.GREEN));
        // The block below is not a hive, so the plugin adds nothing there.
        assertTrue(jade.tooltip(level, pos.below(), p).lines().isEmpty(), "other blocks get no hive lines");
    }

    @Test
    void theJsonFilesAreWrittenWithDefaultsAndAnIdAddedToAListChangesWhatIsAllowed() throws Exception {
        ServerLevel level = level(0, 20);
        Path dir = FMLPaths.CONFIGDIR.get().resolve("spd/goldenbee");
        Path black = dir.resolve("hive_entity_blacklist.json"), white = dir.resolve("hive_entity_whitelist.json"),
                blocks = dir.resolve("hive_block_whitelist.json");
        try {
            // With all three files deleted, reload writes them again with their default ids, which
            // the next asserts read back.
            for (Path f : List.of(black, white, blocks)) Files.deleteIfExists(f);
            GoldenBeeConfig.reload();
            assertTrue(Files.readString(black).contains("\"minecraft:creeper\""));
            assertTrue(Files.readString(white).contains("\"spd:golden_bee\""));
            assertTrue(Files.readString(blocks).contains("\"spd:golden_beehive\""));

            ServerPlayer p = player(level, "keeper", -5.5, 1, 0.5);
            GoldenBeehiveBlockEntity hive = placeHive(level, p, new BlockPos(5, 1, 0));
            // A mirror image is not on the default whitelist, so the hive refuses it.
            var image = ModEntities.MIRROR_IMAGE.get().create(level, EntitySpawnReason.COMMAND);
            level.addFreshEntity(image);
            assertFalse(hive.tryEnter(image));
            assertFalse(GoldenBeeConfig.isHiveBlockAllowed(Identifier.parse("minecraft:stone")));

            // The golden bee is now blacklisted, the mirror image whitelisted, and stone plus the
            // vanilla beehive listed as hive blocks.
            Files.writeString(black, "{\"ids\": [\"minecraft:creeper\", \"spd:golden_bee\"]}");
            Files.writeString(white, "{\"ids\": [\"spd:mirror_image\"]}");
            Files.writeString(blocks, "{\"ids\": [\"minecraft:stone\", \"minecraft:beehive\"]}");
            GoldenBeeConfig.reload();
            assertTrue(hive.tryEnter(image), "a whitelisted entity may enter");
            assertFalse(hive.tryEnter(bee(level, 5.5, 3.0, 2.5)), "a blacklisted one may not, bee or not");
            assertTrue(GoldenBeeConfig.isHiveBlockAllowed(Identifier.parse("minecraft:stone")));
            // Even when listed, the vanilla beehive is still not accepted as a hive block.
            assertFalse(GoldenBeeConfig.isHiveBlockAllowed(Identifier.parse("minecraft:beehive")), "vanilla hives stay refused");
        } finally {
            for (Path f : List.of(black, white, blocks)) Files.deleteIfExists(f);
            GoldenBeeConfig.reload();
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    void theHiveHoldsAtMostSixAndRefusesBlacklistedEntities() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "keeper", -5.5, 1, 0.5);
        GoldenBeehiveBlockEntity hive = placeHive(level, p, new BlockPos(5, 1, 0));
        var creeper = EntityType.CREEPER.create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(creeper);
        // A refused entity is left in the world, not removed.
        assertFalse(hive.tryEnter(creeper), "minecraft:creeper is on the default blacklist");
        assertFalse(creeper.isRemoved());
        var plain = EntityType.BEE.create(level, EntitySpawnReason.COMMAND);
        level.addFreshEntity(plain);
        assertTrue(hive.tryEnter(plain), "a plain bee is welcome");
        // One vanilla bee plus five golden bees fills the six places.
        for (int i = 0; i < 5; i++) assertTrue(hive.tryEnter(bee(level, 5.5, 3.0, 2.5)));
        GoldenBeeEntity seventh = bee(level, 5.5, 3.0, 2.5);
        assertTrue(hive.isFull());
        // The seventh is refused and stays in the world, and the count stays at 6.
        assertFalse(hive.tryEnter(seventh));
        assertFalse(seventh.isRemoved());
        assertEquals(6, hive.getOccupantCount());
    }

    @Test
    void honeyIsCappedAtTen() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "keeper", -5.5, 1, 0.5);
        BlockPos pos = new BlockPos(5, 1, 0);
        GoldenBeehiveBlockEntity hive = placeHive(level, p, pos);
        // Starting at the cap, a nectar bee that enters and is released must not raise honey past
        // 10.
        setHoney(level, pos, 10);
        hive.tryEnter(nectarBee(level, 5.5, 2.5));
        hive.releaseReadyOccupants(level, true);
        assertEquals(10, honey(level, pos), "a full hive stays at 10");

        ItemStack item = new ItemStack(ModItems.GOLDEN_BEEHIVE.get());
        // saveToItem writes the hive's data into the item's BLOCK_ENTITY_DATA component; the
        // copied tag is then edited.
        hive.saveToItem(item);
        var tag = item.get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA).copyTagWithoutId();
        // Sets the stored HoneyLevel inside NestData to 14, above the cap, and writes the tag back
        // as typed data for the hive's block entity type.
        tag.getCompound("NestData").orElseThrow().putInt("HoneyLevel", 14);
        item.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA,
                net.minecraft.world.item.component.TypedEntityData.of(hive.getType(), tag));
        BlockPos again = new BlockPos(-5, 1, 5);
        // Placing the edited item clamps the stored 14 down to 10 in the block state.
        placeHive(level, p, item, again);
        assertEquals(10, honey(level, again), "a stored 14 places as 10");
    }
}
