/*
 * Drives the golden bee through its behaviour in a TestWorld level started from the mod: a plain
 * bee replaced on joining, breeding, taming by the honeyed healing effect, the owner's command
 * cycle and what each command makes the bee do over many ticks, and feeding. The helpers build
 * bees with AI on, tame one by giving it the effect from its owner, and click the bee the way the
 * server handles a right click. Tests reach a command by repeated clicks, each at least 10 ticks
 * apart, because a second click within that window is ignored.
 */
package com.elrolor.spd.bees;

import static com.elrolor.spd.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.block.entity.GoldenBeehiveBlockEntity;
import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.entity.mob.GoldenBeeEntity.BeeCommand;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModItems;
import com.elrolor.spd.init.ModPotions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The golden bee's jobs, each run from the mod's start: spawning, taming, commands, feeding. */
class GoldenBeeJobsTest {

    static GoldenBeeEntity bee(ServerLevel level, double x, double y, double z) {
        // AI is on, so the bee moves and acts on its command while the level ticks.
        return mob(level, ModEntities.GOLDEN_BEE.get(), x, y, z, true);
    }

    static GoldenBeeEntity tamedBee(ServerLevel level, ServerPlayer owner) {
        // Two blocks east of the owner at height 2, one block above the floor surface at y 1.
        GoldenBeeEntity bee = bee(level, owner.getX() + 2, 2.0, owner.getZ());
        // Passing the owner as the effect's source is what tames the bee to that player; the tamed
        // bee starts in FOLLOW.
        bee.addEffect(new MobEffectInstance(ModEffects.HONEYED_HEALING, 200, 0), owner);
        return bee;
    }

    /** Right click on the bee with what is in the main hand, as the server handles it. */
    static void rightClick(ServerPlayer p, GoldenBeeEntity bee, ItemStack held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // interactOn runs the full entity interaction, so the bee's own handling decides what
        // happens to the held stack.
        p.interactOn(bee, InteractionHand.MAIN_HAND);
    }

    static String lastMessage(ServerPlayer p) {
        List<Component> m = p.getReceivedMessages();
        // Returns an empty string when nothing was received, so the startsWith check fails instead
        // of throwing.
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    // ------------------------------------------------------------------ spawning

    @Test
    void aBeeJoiningTheLevelTurnsGoldenOnlyWhenItsRollIsUnderTheChance() {
        // Stone floor at y 0 from -20 to 20 on both axes; bees placed at y 1 stand on it.
        ServerLevel level = level(0, 20);
        Bee lucky = EntityType.BEE.create(level, EntitySpawnReason.NATURAL);
        lucky.snapTo(3.5, 1.0, 3.5, 45.0F, 0.0F);
        // The seed is set before joining so the join roll comes out under the chance.
        lucky.getRandom().setSeed(seedWhoseFirstDouble(true));
        // A false return means the join was cancelled; the golden bee put in its place must keep
        // the plain bee's position and yaw, checked next.
        assertFalse(level.addFreshEntity(lucky), "the plain bee's join is cancelled");
        List<GoldenBeeEntity> golden = level.getEntitiesOfClass(GoldenBeeEntity.class, new AABB(0, 0, 0, 7, 3, 7));
        assertEquals(1, golden.size());
        assertEquals(new Vec3(3.5, 1.0, 3.5), golden.get(0).position());
        assertEquals(45.0F, golden.get(0).getYRot());

        Bee plain = EntityType.BEE.create(level, EntitySpawnReason.NATURAL);
        plain.getRandom().setSeed(seedWhoseFirstDouble(false));
        assertTrue(level.addFreshEntity(plain));
        Bee housed = EntityType.BEE.create(level, EntitySpawnReason.NATURAL);
        housed.setHivePos(new BlockPos(9, 1, 9));
        housed.getRandom().setSeed(seedWhoseFirstDouble(true));
        // A bee with a hive position keeps its place even with a winning roll.
        assertTrue(level.addFreshEntity(housed), "a bee with a hive is never replaced");
        // Across the whole area only the lucky bee was replaced, so exactly one golden bee exists.
        assertEquals(1, level.getEntitiesOfClass(GoldenBeeEntity.class, new AABB(-30, -5, -30, 30, 5, 30)).size());
    }

    private static long seedWhoseFirstDouble(boolean underChance) {
        // Tries seeds from 0 upward and returns the first whose fresh RandomSource gives a first
        // nextDouble below 0.02 when underChance is true, or at least 0.02 when false; the loop
        // has no upper bound.
        for (long seed = 0; ; seed++) if ((RandomSource.create(seed).nextDouble() < 0.02) == underChance) return seed;
    }

    @Test
    void theSpawnEggAndTwoGoldenParentsMakeGoldenBees() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "breeder", 0.5, 1, 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOLDEN_BEE_SPAWN_EGG.get()));
        // The click hits the top face of floor block (5, 0, 5), so the hatched bee appears above
        // it inside the box below.
        p.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(5.5, 1.0, 5.5), Direction.UP, new BlockPos(5, 0, 5), false));
        List<GoldenBeeEntity> hatched = level.getEntitiesOfClass(GoldenBeeEntity.class, new AABB(4, 0, 4, 7, 3, 7));
        assertEquals(1, hatched.size());

        GoldenBeeEntity mother = bee(level, -5.5, 1.0, -5.5), father = bee(level, -4.5, 1.0, -5.5);
        rightClick(p, mother, new ItemStack(Items.DANDELION));
        rightClick(p, father, new ItemStack(Items.DANDELION));
        // Feeding each parent a dandelion by right click puts it in love.
        assertTrue(mother.isInLove() && father.isInLove());
        tick(level, 120);
        List<GoldenBeeEntity> all = level.getEntitiesOfClass(GoldenBeeEntity.class, new AABB(-20, -5, -20, 20, 20, 20));
        assertEquals(4, all.size(), "egg bee, two parents and their baby");
        assertTrue(all.stream().anyMatch(GoldenBeeEntity::isBaby));
        // Breeding sets a positive age on each parent that counts down by one per tick; above 5800
        // after 120 ticks shows the cooldown was set during this run.
        assertTrue(mother.getAge() > 5800 && father.getAge() > 5800, "both parents rest");
    }

    @Test
    void aGoldenBeeBreedsWithAPlainBee() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "breeder", 0.5, 1, 0.5);
        GoldenBeeEntity golden = bee(level, -5.5, 1.0, -5.5);
        Bee plain = mob(level, EntityType.BEE, -3.5, 1.0, -5.5, false); // without AI its join never turns it golden
        rightClick(p, golden, new ItemStack(Items.DANDELION));
        // Without AI the plain bee is put in love directly rather than by feeding.
        plain.setInLove(p);
        tick(level, 300);
        // The query counts baby Bees of any kind, so it checks that a child was born, not which
        // kind.
        assertEquals(1, level.getEntitiesOfClass(Bee.class, new AABB(-20, -5, -20, 20, 20, 20), Bee::isBaby).size());
    }

    // ------------------------------------------------------------------ taming

    @Test
    void aHoneyedPotionOrTheEffectFromAPlayerTamesTheBeeToThatPlayer() {
        ServerLevel level = level(0, 20);
        ServerPlayer p = player(level, "keeper", 0.5, 1, 0.5);
        GoldenBeeEntity byPotion = bee(level, 2.5, 1.0, 0.5);
        rightClick(p, byPotion, potion(Items.POTION, ModPotions.HONEYED_HEALING_0));
        assertTrue(byPotion.isTame());
        assertTrue(byPotion.isOwnedBy(p));
        // A freshly tamed bee starts in FOLLOW, which is why the command cycle below begins at
        // STAY.
        assertEquals(BeeCommand.FOLLOW, byPotion.getCommand());
        assertTrue(byPotion.hasEffect(ModEffects.HONEYED_HEALING));
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE), "the potion is drunk and its bottle given back");

        GoldenBeeEntity byEffect = bee(level, -2.5, 1.0, 0.5);
        byEffect.addEffect(new MobEffectInstance(ModEffects.HONEYED_HEALING, 200, 0), p);
        assertTrue(byEffect.isOwnedBy(p) && byEffect.isTame());
        GoldenBeeEntity noPlayer = bee(level, -2.5, 1.0, 4.5);
        // With no source player the effect is applied but the bee stays wild.
        noPlayer.addEffect(new MobEffectInstance(ModEffects.HONEYED_HEALING, 200, 0));
        assertFalse(noPlayer.isTame());
    }

    // ------------------------------------------------------------------ commands

    @Test
    void theOwnersRightClickCyclesTheCommandsAndTellsWhich() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        // The order successive clicks advance through, starting from FOLLOW and wrapping back to
        // it after four clicks.
        BeeCommand[] expected = {BeeCommand.STAY, BeeCommand.WANDER, BeeCommand.WORK, BeeCommand.FOLLOW};
        for (BeeCommand cmd : expected) {
            rightClick(owner, bee, ItemStack.EMPTY);
            assertEquals(cmd, bee.getCommand());
            // The message text starts with the command's label key, e.g.
            // "spd.golden_bee.cmd.label.work" for WORK.
            assertTrue(lastMessage(owner).startsWith("spd.golden_bee.cmd.label." + cmd.name().toLowerCase()), lastMessage(owner));
            rightClick(owner, bee, ItemStack.EMPTY);
            assertEquals(cmd, bee.getCommand(), "a second click within 10 ticks does nothing");
            // Waits out the 10-tick window so the next click counts.
            tick(level, 10);
        }
        ServerPlayer stranger = player(level, "stranger", 3.5, 1, 0.5);
        rightClick(stranger, bee, ItemStack.EMPTY);
        // The loop ends back in FOLLOW; a non-owner's click neither changes it nor sends any
        // message.
        assertEquals(BeeCommand.FOLLOW, bee.getCommand());
        assertTrue(stranger.getReceivedMessages().isEmpty());
    }

    @Test
    void inFollowItStaysNearTheOwnerAndDefendsHim() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        // Moving the owner 12 blocks away forces the bee to follow; 36 is 6 squared, so it must
        // close to within 6 blocks.
        owner.snapTo(12.5, 1.0, 0.5, 0.0F, 0.0F);
        tick(level, 100);
        assertTrue(bee.distanceToSqr(owner) < 36.0, "bee at " + bee.position());

        ServerPlayer rival = player(level, "rival", 12.5, 1, 3.5);
        // The rival's player attack on the owner is what the bee must answer by taking the rival
        // as its target.
        owner.hurtServer(level, level.damageSources().playerAttack(rival), 1.0F);
        float before = rival.getHealth();
        tick(level, 60);
        assertEquals(rival, bee.getTarget());
        assertTrue(rival.getHealth() < before, "the bee stings the rival");
    }

    @Test
    void inStayItLandsAndSits() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        bee.snapTo(4.5, 4.0, 4.5, 0.0F, 0.0F);
        // One click from FOLLOW gives STAY.
        rightClick(owner, bee, ItemStack.EMPTY);
        tick(level, 200);
        assertTrue(bee.isOrderedToSit());
        assertTrue(bee.getY() < 2.0, "bee at " + bee.position()); // down on the floor block it chose
        Vec3 sat = bee.position();
        owner.snapTo(10.5, 1.0, 10.5, 0.0F, 0.0F);
        tick(level, 100);
        // With the owner moved away the position must be exactly unchanged, so the sitting bee
        // neither follows nor drifts.
        assertEquals(sat, bee.position());
    }

    @Test
    void inWanderItRoamsNearItsHome() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        rightClick(owner, bee, ItemStack.EMPTY);
        tick(level, 10);
        rightClick(owner, bee, ItemStack.EMPTY);
        assertEquals(BeeCommand.WANDER, bee.getCommand());
        // Home is the block the bee stood in when it switched; the owner is then sent far off so
        // staying near home cannot come from following.
        BlockPos home = bee.blockPosition();
        owner.snapTo(-15.5, 1.0, -15.5, 0.0F, 0.0F);
        java.util.Set<BlockPos> visited = new java.util.HashSet<>();
        for (int i = 0; i < 600; i++) {
            level.tick();
            visited.add(bee.blockPosition());
            // Checked on every tick, not just at the end: the bee must stay within 14 blocks of
            // home for all 600 ticks.
            assertTrue(bee.blockPosition().closerThan(home, 14.0), "bee at " + bee.position());
        }
        // More than three distinct blocks rules out a bee that only hovers in place.
        assertTrue(visited.size() > 3, "the bee moves about: " + visited.size());
    }

    @Test
    void inWorkItFindsAFlowerCarriesNectarAndGrowsCrops() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        // A flower at the end of a one-block-high tunnel through a field of wheat (below, above and beside the tunnel).
        BlockPos flower = new BlockPos(8, 2, 0);
        for (int x = 2; x <= 12; x++) for (int z = -5; z <= 5; z++) for (int y = 1; y <= 3; y++)
            if (y != 2 || z != 0) level.setBlock(new BlockPos(x, y, z), Blocks.WHEAT.defaultBlockState(), 3);
        level.setBlock(flower, Blocks.DANDELION.defaultBlockState(), 3);
        // The bee needs this hive, placed for the owner, to deliver its nectar to.
        GoldenBeehiveBlockEntity hive = GoldenBeehiveTest.placeHive(level, owner, new BlockPos(0, 1, 0));
        // Two clicks give WANDER; the bee is then put inside the tunnel at x 4.5 before the third
        // click, so WORK starts there.
        for (int i = 0; i < 2; i++) { rightClick(owner, bee, ItemStack.EMPTY); tick(level, 10); }
        bee.snapTo(4.5, 2.0, 0.5, 0.0F, 0.0F);
        rightClick(owner, bee, ItemStack.EMPTY);
        assertEquals(BeeCommand.WORK, bee.getCommand());
        // Ticks until the bee carries nectar or 1000 ticks pass, so a bee that never reaches the
        // flower fails instead of hanging.
        for (int i = 0; i < 1000 && !bee.hasNectar(); i++) level.tick();
        assertTrue(bee.hasNectar(), "bee at " + bee.position());
        // Every wheat block was placed at its default age 0, so any positive sum means the bee
        // made some crop grow.
        int grown = 0;
        for (int x = 2; x <= 12; x++) for (int z = -5; z <= 5; z++) for (int y = 1; y <= 3; y++) {
            var st = level.getBlockState(new BlockPos(x, y, z));
            if (st.is(Blocks.WHEAT)) grown += st.getValue(CropBlock.AGE);
        }
        assertTrue(grown > 0, "some crop got bonemeal");
        // A bee entering its hive is removed from the level, which ends the loop; the occupant
        // count then confirms it went into this hive.
        for (int i = 0; i < 300 && !bee.isRemoved(); i++) level.tick();
        assertEquals(1, hive.getOccupantCount(), "it takes the nectar home");
    }

    @Test
    void inWorkItFindsAFlowerAndAHiveAtOffsetsOfMixedParity() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        level.setBlock(new BlockPos(3, 1, 0), Blocks.DANDELION.defaultBlockState(), 3); // (+3, 0) from the bee
        GoldenBeehiveBlockEntity hive = GoldenBeehiveTest.placeHive(level, owner, new BlockPos(4, 1, 10)); // (+1, +10) from where it sips
        for (int i = 0; i < 2; i++) { rightClick(owner, bee, ItemStack.EMPTY); tick(level, 10); }
        // The bee is put at block (0, 2, 0) just before WORK starts, so the flower's offset is
        // measured from there.
        bee.snapTo(0.5, 2.0, 0.5, 0.0F, 0.0F);
        rightClick(owner, bee, ItemStack.EMPTY);
        for (int i = 0; i < 1000 && !bee.hasNectar(); i++) level.tick();
        assertTrue(bee.hasNectar(), "bee at " + bee.position());
        // Up to 600 ticks for the bee to enter; its removal ends the loop early.
        for (int i = 0; i < 600 && !bee.isRemoved(); i++) level.tick();
        assertEquals(1, hive.getOccupantCount(), "bee at " + bee.position());
    }

    // ------------------------------------------------------------------ feeding

    @Test
    void beeFoodHealsATamedBeeAndAgesABaby() {
        ServerLevel level = level(0, 20);
        ServerPlayer owner = player(level, "owner", 0.5, 1, 0.5);
        GoldenBeeEntity bee = tamedBee(level, owner);
        // Removing the effect leaves the dandelion as the only source of healing, so health must
        // go from 10 to exactly 11.
        bee.removeEffect(ModEffects.HONEYED_HEALING);
        bee.setHealth(10.0F);
        rightClick(owner, bee, new ItemStack(Items.DANDELION));
        assertEquals(11.0F, bee.getHealth());
        // The single dandelion is used up, leaving the main hand empty.
        assertTrue(owner.getMainHandItem().isEmpty());

        GoldenBeeEntity baby = bee(level, 3.5, 1.0, 3.5);
        // A baby has a negative age that rises toward 0, so feeding must leave the age higher than
        // before.
        baby.setBaby(true);
        int age = baby.getAge();
        rightClick(owner, baby, new ItemStack(Items.DANDELION));
        assertTrue(baby.getAge() > age);
    }
}
