/*
 * Drops the mod's splash brews, and a plain water bottle, into small test levels and checks what
 * each leaves where it breaks: cloud entities, effects on mobs in and out of reach, and campfires
 * and fire lit or put out. Most tests go through the land helper, which returns only once the
 * bottle has broken, so the checks after it see the finished splash. One test throws the bottle
 * from a player instead, so that the cloud has a thrower.
 */
package com.elrolor.spd.handlers;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.handlers.Arena.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.entity.cloud.BlizzardCloudEntity;
import com.elrolor.spd.entity.cloud.CorrosiveGasCloudEntity;
import com.elrolor.spd.entity.cloud.FrostCloudEntity;
import com.elrolor.spd.entity.cloud.InfernalCloudEntity;
import com.elrolor.spd.entity.cloud.ParalyticGasCloudEntity;
import com.elrolor.spd.entity.cloud.ShockingFieldEntity;
import com.elrolor.spd.entity.cloud.ShroudingFogCloudEntity;
import com.elrolor.spd.entity.cloud.StormCloudEntity;
import com.elrolor.spd.entity.cloud.ToxicGasCloudEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The mod's splash brews thrown and breaking on the floor. */
class SplashTest {

    /** A splash bottle dropped from 3 blocks up onto the floor at x, z; the level ticks until it has broken. */
    static void land(ServerLevel level, Holder<Potion> potion, double x, double z) {
        // The bottle starts 3 blocks up, directly above x, z, and the straight downward push makes
        // it fall without drift, so it breaks on the floor just below.
        ThrownSplashPotion bottle = new ThrownSplashPotion(level, x, 3.0, z, potion(Items.SPLASH_POTION, potion));
        bottle.setDeltaMovement(new Vec3(0.0, -0.5, 0.0));
        level.addFreshEntity(bottle);
        // At most 40 ticks are run, stopping early once the bottle is removed, which is how a
        // broken bottle shows.
        for (int i = 0; i < 40 && !bottle.isRemoved(); i++) level.tick();
        assertTrue(bottle.isRemoved(), "the bottle broke");
    }

    @Test
    void eachCloudBrewLeavesItsCloudWhereItBreaks() {
        // Map.of gives no iteration order, but each brew gets a fresh level below, so the order
        // has no effect and no cloud can be counted for another brew.
        Map<Holder<Potion>, Class<? extends Entity>> clouds = Map.of(
                ModPotions.FROST, FrostCloudEntity.class,
                ModPotions.PARALYTIC_GAS, ParalyticGasCloudEntity.class,
                ModPotions.TOXIC_GAS, ToxicGasCloudEntity.class,
                ModPotions.CORROSIVE_GAS, CorrosiveGasCloudEntity.class,
                ModPotions.SHROUDING_FOG, ShroudingFogCloudEntity.class,
                ModPotions.STORM_CLOUDS, StormCloudEntity.class,
                ModPotions.INFERNAL_BREW, InfernalCloudEntity.class,
                ModPotions.BLIZZARD_BREW, BlizzardCloudEntity.class,
                ModPotions.SHOCKING_BREW, ShockingFieldEntity.class);
        clouds.forEach((potion, cls) -> {
            ServerLevel level = level(-1, 12);
            land(level, potion, 4.5, 4.5);
            // The search box spans 12 blocks each way from the origin, wide enough to catch any
            // stray second cloud.
            List<? extends Entity> found = level.getEntitiesOfClass(cls, new AABB(-12, -2, -12, 12, 8, 12));
            assertEquals(1, found.size(), potion.getRegisteredName());
            // A squared distance under 2 puts the cloud within about 1.4 blocks of the point (4.5,
            // 0.5, 4.5).
            assertTrue(found.get(0).distanceToSqr(4.5, 0.5, 4.5) < 2.0, potion.getRegisteredName() + " at " + found.get(0).position());
        });
    }

    @Test
    void theShroudingFogKnowsWhoThrewIt() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "thrower", 0.5, 0, 0.5);
        // A pitch of 90 looks straight down, so useItem throws the bottle at the player's own
        // feet.
        p.setXRot(90.0F);
        p.setItemInHand(InteractionHand.MAIN_HAND, potion(Items.SPLASH_POTION, ModPotions.SHROUDING_FOG));
        p.useItem(InteractionHand.MAIN_HAND);
        // Ticks run until no thrown potion is left within 8 blocks of the player, that is until
        // the bottle has broken, with a cap of 40.
        for (int i = 0; i < 40 && !level.getEntitiesOfClass(AbstractThrownPotion.class, p.getBoundingBox().inflate(8)).isEmpty(); i++) level.tick();
        ShroudingFogCloudEntity fog = level.getEntitiesOfClass(ShroudingFogCloudEntity.class, p.getBoundingBox().inflate(4)).get(0);
        // The creeper stands one block east of the thrower, outside the fog's first cell.
        Creeper c = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false);
        tick(level, 25); // the fog spreads out of its first cell each second
        assertTrue(c.hasEffect(ModEffects.BLINDED));
        assertFalse(p.hasEffect(ModEffects.BLINDED), "the thrower sees through its own fog: " + fog);
    }

    @Test
    void snapFreezeFreezesWhatItHitsAndPutsOutFireAndCampfires() {
        ServerLevel level = level(-1, 12);
        // At x = 1.9 this creeper is inside the splash, while the one at 6.5 is outside it.
        Creeper c = mob(level, EntityType.CREEPER, 1.9, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 60, 0));
        Creeper away = mob(level, EntityType.CREEPER, 6.5, 0, 0.5, false);
        level.setBlock(new BlockPos(0, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, 1, 1), Blocks.SOUL_FIRE.defaultBlockState(), 3); // on a step, a block above the landing spot
        level.setBlock(new BlockPos(1, 0, 0), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true), 3);
        land(level, ModPotions.SNAP_FREEZE, 0.5, 0.5);
        // Snap Freeze swaps the Chilled already on the creeper for Frozen lasting more than 190
        // ticks.
        assertFalse(c.hasEffect(ModEffects.CHILLED));
        assertTrue(c.getEffect(ModEffects.FROZEN).getDuration() > 190);
        assertFalse(away.hasEffect(ModEffects.FROZEN));
        // The soul fire on the raised step is gone and the lit campfire beside the landing spot is
        // out, so the brew reaches one block above and one block beside where it broke.
        assertTrue(level.getBlockState(new BlockPos(0, 1, 1)).isAir());
        assertFalse(level.getBlockState(new BlockPos(1, 0, 0)).getValue(CampfireBlock.LIT));
    }

    @Test
    void liquidFlameThawsAndSetsAlightWhatItHitsAndAThrownWaterBottlePutsBurningOut() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 1.9, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 60, 0));
        level.setBlock(new BlockPos(0, 0, -1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, 1, -1), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), 3); // a block above the landing spot
        land(level, ModPotions.LIQUID_FLAME, 0.5, 0.5);
        assertFalse(c.hasEffect(ModEffects.CHILLED));
        // Liquid Flame clears the Chilled, gives Burning of more than 150 ticks and lights the
        // unlit campfire on the step.
        assertTrue(c.getEffect(ModEffects.BURNING).getDuration() > 150);
        assertTrue(level.getBlockState(new BlockPos(0, 1, -1)).getValue(CampfireBlock.LIT));
        // The water bottle breaks two blocks from the first landing point, still close to the
        // creeper at 1.9, and it must clear both the mod's Burning and the vanilla fire ticks.
        land(level, Potions.WATER, 2.5, 0.5); // a thrown water bottle
        assertFalse(c.hasEffect(ModEffects.BURNING));
        assertEquals(0, c.getRemainingFireTicks());
    }

    @Test
    void causticBrewCoatsEveryoneAroundInOoze() {
        ServerLevel level = level(-1, 12);
        // The near creeper is two blocks off on each axis, about 2.8 blocks from the landing
        // point, and the far one is eight blocks off. Only the near one must get Caustic Ooze,
        // lasting more than 390 ticks.
        Creeper near = mob(level, EntityType.CREEPER, 2.5, 0, -1.5, false), far = mob(level, EntityType.CREEPER, 8.5, 0, 0.5, false);
        land(level, ModPotions.CAUSTIC_BREW, 0.5, 0.5);
        assertTrue(near.getEffect(ModEffects.CAUSTIC_OOZE).getDuration() > 390);
        assertFalse(far.hasEffect(ModEffects.CAUSTIC_OOZE));
    }
}
