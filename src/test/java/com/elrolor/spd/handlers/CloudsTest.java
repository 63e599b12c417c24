/*
 * Exercises the mod's gas clouds in a live level. Each test builds a level with level(-1, 12),
 * places creepers, bees, players or blocks around cell (0, 0), starts a cloud there with land or
 * by spawning it, and advances time with tick. It then checks health, status effects, block states
 * and whether the cloud has been removed. Some tests swap the entity_classes config through
 * withConfig so that creepers or bees fall into the class a cloud treats specially, and the swap
 * is undone after the body. Counts such as 21 ticks give one full second of spreading plus one
 * tick.
 */
package com.elrolor.spd.handlers;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.handlers.Arena.*;
import static com.elrolor.spd.handlers.SplashTest.land;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.entity.cloud.BlizzardCloudEntity;
import com.elrolor.spd.entity.cloud.ChallengeZoneEntity;
import com.elrolor.spd.entity.cloud.CorrosiveGasCloudEntity;
import com.elrolor.spd.entity.cloud.FrostCloudEntity;
import com.elrolor.spd.entity.cloud.InfernalCloudEntity;
import com.elrolor.spd.entity.cloud.ShockingFieldEntity;
import com.elrolor.spd.entity.cloud.ShroudingFogCloudEntity;
import com.elrolor.spd.entity.cloud.ToxicGasCloudEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.Test;

/** The mod's clouds as they live in a level: spreading, acting on what is inside each step, and ending. */
class CloudsTest {

    /**
     * Looks only inside a fixed box from -20 to 20 on x and z and from -4 to 10 on y, which covers
     * every mob and cloud the tests place; anything outside it is not found.
     */
    static <T extends Entity> List<T> all(ServerLevel level, Class<T> cls) {
        return level.getEntitiesOfClass(cls, new AABB(-20, -4, -20, 20, 10, 20));
    }

    /**
     * Damage shows as health below maximum, so a creeper healed back to full reads as unhurt.
     */
    static boolean hurt(Creeper c) { return c.getHealth() < c.getMaxHealth(); }

    /**
     * The creepers sit at different distances: near is one cell from the landing cell and far is
     * three. The barrier creeper holds a purification barrier, and the bee is made inorganic
     * through the swapped config.
     */
    @Test
    void toxicGasSpreadsEachSecondAndHurtsWhatItReachesButTheImmune() {
        ServerLevel level = level(-1, 12);
        withConfig("entity_classes", "inorganic = [\"minecraft:bee\"]\n", () -> {
            Creeper near = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false), far = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
            Creeper barrier = mob(level, EntityType.CREEPER, 0.5, 0, 1.5, false);
            Bee inorganic = mob(level, EntityType.BEE, 0.5, 0, -0.5, false);
            barrier.addEffect(new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 2000, 0));
            // Clearing the block at (-1,-1,0) and putting stone at (-1,-3,0) makes a pit two
            // blocks deep whose bottom the creeper at y -2 stands on, so the gas has to sink to
            // reach it.
            level.setBlock(new BlockPos(-1, -1, 0), Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(new BlockPos(-1, -3, 0), Blocks.STONE.defaultBlockState(), 3);
            Creeper pit = mob(level, EntityType.CREEPER, -0.5, -2, 0.5, false);
            land(level, ModPotions.TOXIC_GAS, 0.5, 0.5);
            // After one second the gas covers x 1.5 but not yet x 3.5.
            tick(level, 21);
            assertTrue(hurt(near), "one cell away after the first second");
            assertTrue(hurt(pit), "in the gas's lowest layer, down a pit two blocks deep");
            assertFalse(hurt(far));
            // Three more seconds of spreading carry the gas out to the third cell.
            tick(level, 60);
            assertTrue(hurt(far), "three cells away a few seconds later");
            assertFalse(hurt(barrier));
            assertEquals(inorganic.getMaxHealth(), inorganic.getHealth());
        });
    }

    /**
     * The creeper stays in one cell of the gas for three seconds in a row.
     */
    @Test
    void corrosiveGasEatsHarderTheLongerOneStaysAndEndsWhenSpent() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false);
        c.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0); // the hits would push it out of the gas
        land(level, ModPotions.CORROSIVE_GAS, 0.5, 0.5);
        List<Float> losses = new ArrayList<>();
        // Healing at the start of each second isolates that second's loss. The three losses must
        // rise strictly, so 1, 2, 3 passes while 2, 2, 3 fails.
        for (int step = 0; step < 3; step++) {
            c.setHealth(c.getMaxHealth());
            tick(level, 20);
            losses.add(c.getMaxHealth() - c.getHealth());
        }
        assertTrue(losses.get(0) > 0 && losses.get(1) > losses.get(0) && losses.get(2) > losses.get(1), losses.toString());
        // The gas is expected to be a single entity; get(0) throws if none is found in the box.
        CorrosiveGasCloudEntity cloud = all(level, CorrosiveGasCloudEntity.class).get(0);
        // The loop stops as soon as the cloud is removed, and the cap of 1800 ticks (90 seconds)
        // keeps the test from running on if it never ends.
        for (int i = 0; i < 1800 && !cloud.isRemoved(); i++) level.tick();
        assertTrue(cloud.isRemoved());
    }

    /**
     * One second is enough for the gas to reach a creeper one cell from where it landed.
     */
    @Test
    void paralyticGasParalyzesWhatIsInIt() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false);
        land(level, ModPotions.PARALYTIC_GAS, 0.5, 0.5);
        tick(level, 21);
        assertTrue(c.hasEffect(ModEffects.PARALYZED));
    }

    /**
     * All three players stand within one cell of the origin, so only team membership decides who
     * is blinded. The team is built from the same names passed to player.
     */
    @Test
    void shroudingFogBlindsEveryoneButItsOwnerAndTheOwnersTeam() {
        ServerLevel level = level(-1, 12);
        ServerPlayer owner = player(level, "owner", 0.5, 0, 0.5), mate = player(level, "mate", 1.5, 0, 0.5), other = player(level, "other", 0.5, 0, 1.5);
        PlayerTeam team = level.getScoreboard().addPlayerTeam("crew");
        level.getScoreboard().addPlayerToTeam("owner", team);
        level.getScoreboard().addPlayerToTeam("mate", team);
        // The fog is built by hand rather than thrown: it is placed, seeded at the origin cell
        // with SEED_AMOUNT, and given its owner's UUID before it is added to the level.
        ShroudingFogCloudEntity fog = new ShroudingFogCloudEntity(ModEntities.SHROUDING_FOG.get(), level);
        fog.setPos(0.5, 0.5, 0.5);
        fog.seed(BlockPos.ZERO, ShroudingFogCloudEntity.SEED_AMOUNT);
        fog.setOwner(owner.getUUID());
        level.addFreshEntity(fog);
        tick(level, 21);
        assertTrue(other.hasEffect(ModEffects.BLINDED));
        assertFalse(owner.hasEffect(ModEffects.BLINDED) || mate.hasEffect(ModEffects.BLINDED));
    }

    /**
     * The config swap makes creepers count as fiery, so the rain should hurt this one.
     */
    @Test
    void stormCloudsRainOnTheFloorDouseFireAndHurtFieryMobs() {
        ServerLevel level = level(-1, 12);
        withConfig("entity_classes", "fiery = [\"minecraft:creeper\"]\n", () -> {
            Creeper fiery = mob(level, EntityType.CREEPER, 0.5, 0, 1.5, false);
            level.setBlock(new BlockPos(1, 0, 0), Blocks.FIRE.defaultBlockState(), 3);
            // The water source beside the landing cell checks that the rain keeps an existing
            // source's LEVEL at 0.
            level.setBlock(new BlockPos(0, 0, -1), Blocks.WATER.defaultBlockState(), 3);
            land(level, ModPotions.STORM_CLOUDS, 0.5, 0.5);
            tick(level, 21);
            assertTrue(level.getBlockState(new BlockPos(1, 0, 0)).is(Blocks.WATER), "the fire is out and the floor wet");
            assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).is(Blocks.WATER));
            assertEquals(0, level.getBlockState(new BlockPos(0, 0, -1)).getValue(LiquidBlock.LEVEL), "a pond's source stays");
            assertTrue(hurt(fiery));
        });
    }

    /**
     * The snow sits one cell from where the brew lands, and the creeper stands one cell away on
     * the other side.
     */
    @Test
    void anInfernoMeltsSnowSetsTheFloorAblazeAndBurnsWhatIsInIt() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 1.5, false);
        level.setBlock(new BlockPos(1, 0, 0), Blocks.SNOW.defaultBlockState(), 3);
        land(level, ModPotions.INFERNAL_BREW, 0.5, 0.5);
        tick(level, 21);
        assertFalse(level.getBlockState(new BlockPos(1, 0, 0)).is(Blocks.SNOW));
        assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).is(Blocks.FIRE));
        assertTrue(c.getEffect(ModEffects.BURNING).getDuration() > 150);
    }

    /**
     * The fire block is one cell from the landing spot.
     */
    @Test
    void aBlizzardPutsOutFireAndChillsWhatIsInIt() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 1.5, false);
        level.setBlock(new BlockPos(1, 0, 0), Blocks.FIRE.defaultBlockState(), 3);
        land(level, ModPotions.BLIZZARD_BREW, 0.5, 0.5);
        tick(level, 21);
        assertTrue(level.getBlockState(new BlockPos(1, 0, 0)).isAir());
        assertTrue(c.hasEffect(ModEffects.CHILLED));
    }

    /**
     * Each brew gets a fresh level. The campfire, candle and snow block all sit one cell from the
     * landing cell, and the TNT three cells away.
     */
    @Test
    void infernoBlizzardAndStormReachTheSolidBlocksBesideTheirGas() {
        for (var brew : List.of(ModPotions.INFERNAL_BREW, ModPotions.BLIZZARD_BREW, ModPotions.STORM_CLOUDS)) {
            ServerLevel level = level(-1, 12);
            boolean inferno = brew == ModPotions.INFERNAL_BREW;
            BlockPos campfire = new BlockPos(-1, 0, 0), candle = new BlockPos(0, 0, 1), snow = new BlockPos(0, 0, -1), tnt = new BlockPos(3, 0, 0);
            // The campfire starts in the opposite state from the one the brew should leave it in:
            // unlit for the inferno, lit for the blizzard and the storm, so the LIT check proves a
            // change.
            level.setBlock(campfire, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, !inferno), 3);
            level.setBlock(candle, Blocks.CANDLE.defaultBlockState(), 3);
            level.setBlock(snow, Blocks.SNOW_BLOCK.defaultBlockState(), 3);
            level.setBlock(tnt, Blocks.TNT.defaultBlockState(), 3);
            land(level, brew, 0.5, 0.5);
            tick(level, 21);
            assertEquals(inferno, level.getBlockState(campfire).getValue(CampfireBlock.LIT), brew.getRegisteredName());
            if (!inferno) continue;
            assertTrue(level.getBlockState(candle).getValue(CandleBlock.LIT));
            assertTrue(level.getBlockState(snow).isAir(), "the snow block melts");
            // Another second of spreading brings the inferno's gas next to the TNT at x 3.
            tick(level, 20);
            assertFalse(level.getBlockState(tnt).is(Blocks.TNT), "the TNT goes off once the gas is beside it");
        }
    }

    /**
     * Both orders run on fresh levels, and in each one only the cloud thrown first is left.
     */
    @Test
    void aBlizzardThrownIntoAnInfernoIsEatenUpAndTheOtherWayRound() {
        for (boolean infernoFirst : new boolean[] {true, false}) {
            ServerLevel level = level(-1, 12);
            land(level, infernoFirst ? ModPotions.INFERNAL_BREW : ModPotions.BLIZZARD_BREW, 0.5, 0.5);
            // 41 ticks give the first cloud two spreads before the second potion lands on the same
            // cell.
            tick(level, 41);
            land(level, infernoFirst ? ModPotions.BLIZZARD_BREW : ModPotions.INFERNAL_BREW, 0.5, 0.5);
            tick(level, 21);
            // the older cloud's next spread covers the newer one's only cell, which the newer then drops
            assertEquals(infernoFirst ? 1 : 0, all(level, InfernalCloudEntity.class).size());
            assertEquals(infernoFirst ? 0 : 1, all(level, BlizzardCloudEntity.class).size());
        }
    }

    /**
     * The fire block, the lit campfire and the burning creeper are each one cell from the landing
     * cell.
     */
    @Test
    void aFrostCloudChillsAndDousesAroundItForTenSeconds() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false);
        c.setRemainingFireTicks(100);
        level.setBlock(new BlockPos(0, 0, 1), Blocks.FIRE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-1, 0, 0), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
        land(level, ModPotions.FROST, 0.5, 0.5);
        tick(level, 5);
        assertTrue(c.hasEffect(ModEffects.CHILLED));
        assertEquals(0, c.getRemainingFireTicks());
        assertTrue(level.getBlockState(new BlockPos(0, 0, 1)).isAir());
        assertFalse(level.getBlockState(new BlockPos(-1, 0, 0)).getValue(CampfireBlock.LIT));
        // 205 ticks in all is past ten seconds, by which time the frost cloud is expected to be
        // gone.
        tick(level, 200);
        assertTrue(all(level, FrostCloudEntity.class).isEmpty());
    }

    /**
     * The barrier creeper sits two cells out, as the other creeper does, so only the barrier
     * effect spares it.
     */
    @Test
    void aShockingFieldParalyzesAndShocksEverySecondUntilItEnds() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 2.5, 0, 0.5, false), barrier = mob(level, EntityType.CREEPER, 0.5, 0, 2.5, false);
        barrier.addEffect(new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 1000, 0));
        land(level, ModPotions.SHOCKING_BREW, 0.5, 0.5);
        tick(level, 21);
        assertTrue(c.hasEffect(ModEffects.PARALYZED) && hurt(c));
        assertFalse(barrier.hasEffect(ModEffects.PARALYZED) || hurt(barrier));
        tick(level, 400);
        assertTrue(all(level, ShockingFieldEntity.class).isEmpty());
    }

    /**
     * The two players are 2 and 8 blocks from the zone's centre, so only the nearer one is inside.
     * 131 ticks in all run past the 100 passed to spawn, and then the mark must be gone along with
     * the zone.
     */
    @Test
    void aChallengeZoneMarksThePlayersInsideUntilItEnds() {
        ServerLevel level = level(-1, 12);
        ServerPlayer in = player(level, "in", 2.5, 0, 0.5), out = player(level, "out", 8.5, 0, 0.5);
        ChallengeZoneEntity.spawn(level, BlockPos.ZERO, 100);
        tick(level, 11);
        assertTrue(in.getEffect(ModEffects.CHALLENGE_ZONE).isAmbient());
        assertFalse(out.hasEffect(ModEffects.CHALLENGE_ZONE));
        tick(level, 120);
        assertTrue(all(level, ChallengeZoneEntity.class).isEmpty());
        assertFalse(in.hasEffect(ModEffects.CHALLENGE_ZONE));
    }

    /**
     * 61 ticks give three spreads before the cloud is saved.
     */
    @Test
    void aSavedAndLoadedCloudKeepsItsGas() {
        ServerLevel level = level(-1, 12);
        land(level, ModPotions.TOXIC_GAS, 0.5, 0.5);
        tick(level, 61);
        ToxicGasCloudEntity cloud = all(level, ToxicGasCloudEntity.class).get(0);
        TagValueOutput out = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        cloud.saveWithoutId(out);
        CompoundTag saved = out.buildResult();
        // More than 9 cells means the gas has spread past the landing cell and its first ring,
        // which is nine cells together.
        assertTrue(saved.getIntOr("GasCount", 0) > 9, saved.toString());

        // The saved tag is loaded into a second level. A newly thrown gas reaches only one cell in
        // its first second, as the toxic test shows, so a hurt creeper two cells out proves the
        // saved cells came back.
        ServerLevel other = level(-1, 12);
        ToxicGasCloudEntity loaded = ModEntities.TOXIC_GAS.get().create(other, EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, other.registryAccess(), saved));
        other.addFreshEntity(loaded);
        Creeper far = mob(other, EntityType.CREEPER, 2.5, 0, 0.5, false);
        tick(other, 20);
        assertTrue(hurt(far), "two cells out, where the spread gas already was");
    }
}
