package com.elrolor.spd.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/**
 * The mixins of spd.mixins.json, applied as the game's loader applies them (StandInLoader.launch: the mod started inside the
 * transforming class loader), change the game. The scenarios run there and hand back plain values.
 */
class MixinsTest {
    private static final String SCENARIOS = "com.elrolor.spd.mixinscenario.MixinScenarios$";

    @Test
    void purificationBarrierKeepsJumpAndSpeedFactorsOfOneOnAHoneyBlock() throws Exception {
        float[][] r = (float[][]) StandInLoader.launch(false, SCENARIOS + "BarrierOnHoney");
        // {jump factor, speed factor, jump velocity}: with the barrier, then without
        assertArrayEquals(new float[] {1.0F, 1.0F, 0.42F}, r[0], 1.0E-6F);
        assertArrayEquals(new float[] {0.5F, 0.4F, 0.21F}, r[1], 1.0E-6F);
    }

    @Test
    void underThePurificationBarrierAMobCoastsAndJumpsOnSoulSandAndHoneyAsOnStoneWithout() throws Exception {
        double[][] r = (double[][]) StandInLoader.launch(false, SCENARIOS + "BarrierUnderfoot");
        // {distance coasted, jump rise}: on stone without the barrier, then on stone, soul sand and honey with it
        for (int i = 1; i < 4; i++) assertArrayEquals(r[0], r[i], 1.0E-9, "floor " + i + ": " + java.util.Arrays.toString(r[i]));
    }

    @Test
    void anAmokMobWalksOverTheGapAPlainMobStopsAt() throws Exception {
        double[][] r = (double[][]) StandInLoader.launch(false, SCENARIOS + "AmokAtTheGap");
        // {x, y} after 40 ticks heading for x=6.5 over a gap from x=1 to x=4: the plain creeper holds at the ledge
        assertTrue(r[0][0] < 1.0, "plain creeper x " + r[0][0]);
        assertEquals(11.0, r[0][1], 1.0E-9);
        assertTrue(r[1][0] > 1.0 && r[1][1] < 10.0, "amok creeper at " + r[1][0] + ", " + r[1][1]);
    }

    @Test
    void amokTurnsOnlyOpenCellsWalkableAndOnlyWhileItsMobIsBound() throws Exception {
        assertEquals(List.of("WALKABLE", "BLOCKED", "OPEN"), StandInLoader.launch(false, SCENARIOS + "AmokPathTypes"));
    }
}
