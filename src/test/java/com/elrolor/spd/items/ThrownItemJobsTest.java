/*
 * Checks stones and the aqua brew thrown by a player. Each throw goes through throwIt, which sets
 * the pitch, faces yaw 0 (toward +z in Minecraft), throws one item from a stack of two and ticks
 * the flight. Targets are placed along +z from the thrower at (0.5, 1, 0.5). At pitch 0 a throw
 * flies level into a mob a few blocks ahead, at 45 it comes down within a few blocks, and at 90 it
 * falls back onto the thrower. Assertions then check effects, health, position and blocks after
 * the landing.
 */
package com.elrolor.spd.items;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.items.ItemPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.entity.projectile.ThrownAquaBrewEntity;
import com.elrolor.spd.entity.projectile.ThrownStoneEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Stones and the aqua brew thrown by a player: they fly with gravity and act where they land. */
class ThrownItemJobsTest {

    /** Throws the item with the given pitch (0 = level, 90 = straight down) toward +z and lets it fly. */
    private static void throwIt(ServerLevel level, ServerPlayer p, Item item, float pitch, int flightTicks) {
        // The pitch sets how far the throw carries; yaw 0 aims it along +z, where the tests put
        // their targets.
        p.setXRot(pitch);
        p.setYRot(0.0F);
        assertEquals(InteractionResult.SUCCESS, use(p, item));
        // use gave a stack of two, so one left means exactly one item was thrown.
        assertEquals(1, p.getMainHandItem().getCount());
        tick(level, flightTicks);
    }

    /**
     * The creeper stands 5 blocks ahead in the level flight line, so the stone hits it directly
     * within 10 ticks.
     */
    @Test
    void fearStoneTerrifiesTheCreatureItHitsWithTheThrowerAsSource() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "fear", 0.5, 1, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 1, 5.5, false);
        throwIt(level, p, ModItems.STONE_OF_FEAR.get(), 0.0F, 10);
        assertTrue(c.hasEffect(ModEffects.TERROR));
        assertEquals(p.getUUID(), TerrorEffect.getSource(c));
        // The stone entity must be gone after the hit.
        assertTrue(all(level, ThrownStoneEntity.class).isEmpty());
    }

    /**
     * At pitch 45 the stone lands short of (1.6, 2.3), off the flight line at x = 0.5, so it hits
     * nothing. The creeper nearest the landing point sleeps, and the one at z = 9.5 and the
     * thrower stay awake.
     */
    @Test
    void aStoneThatHitsNothingActsOnTheCreatureNearestItsLandingPoint() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "landing", 0.5, 1, 0.5);
        Creeper beside = mob(level, EntityType.CREEPER, 1.6, 1, 2.3, false);
        Creeper away = mob(level, EntityType.CREEPER, 0.5, 1, 9.5, false);
        throwIt(level, p, ModItems.STONE_OF_DEEP_SLEEP.get(), 45.0F, 10);
        assertTrue(beside.hasEffect(ModEffects.MAGICAL_SLEEP));
        // A duration of -1 is an infinite effect.
        assertEquals(-1, beside.getEffect(ModEffects.MAGICAL_SLEEP).getDuration());
        assertFalse(away.hasEffect(ModEffects.MAGICAL_SLEEP));
        assertFalse(p.hasEffect(ModEffects.MAGICAL_SLEEP));
    }

    /**
     * The first throw hits the creeper, whose mark runs at most 100 ticks (5 seconds).
     */
    @Test
    void aggressionStoneMarksAnEnemyForFiveSecondsAndTheThrowerForTwenty() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "aggression", 0.5, 1, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 1, 5.5, false);
        throwIt(level, p, ModItems.STONE_OF_AGGRESSION.get(), 0.0F, 10);
        assertTrue(c.hasEffect(ModEffects.AGGRESSION));
        assertTrue(c.getEffect(ModEffects.AGGRESSION).getDuration() <= 100);
        // With the creeper discarded there is no other mob in the level, so the straight-down
        // throw lands on the thrower, who gets the 400-tick mark.
        c.discard();
        throwIt(level, p, ModItems.STONE_OF_AGGRESSION.get(), 90.0F, 5);
        assertTrue(p.getEffect(ModEffects.AGGRESSION).getDuration() > 390);
    }

    /**
     * The creepers are at 2.5 blocks, about 3.2 blocks and 7.5 blocks along +z from the thrower.
     * The two inner ones lose between 2 and 10 health, the closer one more, and the outer one
     * keeps its full 20.
     */
    @Test
    void blastStoneHurtsEverythingWithinItsRadiusLessWithDistance() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "blast", 0.5, 1, 0.5);
        Creeper close = mob(level, EntityType.CREEPER, 0.5, 1, 2.5, false);
        Creeper edge = mob(level, EntityType.CREEPER, 2.0, 1, 3.5, false);
        Creeper out = mob(level, EntityType.CREEPER, 0.5, 1, 7.5, false);
        throwIt(level, p, ModItems.STONE_OF_BLAST.get(), 45.0F, 10);
        float closeLoss = 20 - close.getHealth(), edgeLoss = 20 - edge.getHealth();
        assertTrue(closeLoss > edgeLoss && edgeLoss >= 2.0F && closeLoss <= 10.0F, closeLoss + " / " + edgeLoss);
        assertEquals(20.0F, out.getHealth());
    }

    /**
     * A level throw flown for 20 ticks carries past z = 8. The thrower then keeps x = 0.5 and
     * stands on the floor top at y = 1.0.
     */
    @Test
    void blinkStoneMovesTheThrowerToWhereItLands() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "blink", 0.5, 1, 0.5);
        throwIt(level, p, ModItems.STONE_OF_BLINK.get(), 0.0F, 20);
        assertTrue(p.getZ() > 8.0, "z=" + p.getZ());
        assertEquals(0.5, p.getX(), 0.01);
        assertEquals(1.0, p.getY(), 1e-6);
    }

    /**
     * The fire block and a burning creeper sit about 3 blocks ahead. Only 2 ticks of flight at
     * pitch 45 are allowed, so the brew must burst early, before reaching them.
     */
    @Test
    void aquaBrewBurstsWhereItLandsPuttingOutFireLeavingWaterAndPushingEntities() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "aqua", 0.5, 1, 0.5);
        BlockPos fire = new BlockPos(1, 1, 3);
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 1, 3.5, false);
        c.setRemainingFireTicks(100);
        throwIt(level, p, ModItems.AQUA_BREW.get(), 45.0F, 2);
        assertTrue(all(level, ThrownAquaBrewEntity.class).isEmpty());
        assertFalse(level.getBlockState(fire).is(Blocks.FIRE));
        assertFalse(c.isOnFire());
        // The push is upward and along +z, away from where the brew came down.
        assertTrue(c.getDeltaMovement().y > 0 && c.getDeltaMovement().z > 0, "pushed up and away: " + c.getDeltaMovement());
        // it came down into the floor block (0, 0, 1): the water is left on top of it
        assertTrue(level.getBlockState(new BlockPos(0, 1, 1)).is(Blocks.WATER));
    }
}
