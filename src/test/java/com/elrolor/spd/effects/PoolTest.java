/*
 * Checks potions that keep their effect as a pool in the player's persistent data and pay it out
 * in steps. Drinking records the amount under a key such as spd_regen_healing_left, makes the main
 * effect infinite and sets a matching GUI effect. On ticks where the player's tickCount is a
 * multiple of 20, a share of the pool is healed or, for the barrier, decayed. toNextSecond
 * advances to exactly such a tick, so a test can assert one step. Tests also cover caps from
 * amplifier and duration, a second drink on top of the first, and removal of keys, effects and max
 * absorption when a pool ends or is cleared.
 */
package com.elrolor.spd.effects;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.effects.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.commands.EffectCommands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Healing and shielding potions turn their duration into a pool drained once a second. */
class PoolTest {

    /** Ticks until the player's own tickCount is a multiple of 20 (the pools work then), that tick included. */
    static void toNextSecond(ServerLevel level, ServerPlayer p) {
        // The do-while always runs at least one tick. When tickCount is already a multiple of 20,
        // it moves on to the next one instead of returning at once.
        do level.tick(); while (p.tickCount % 20 != 0);
    }

    @Test
    void regenerativeHealingBecomesAPoolThatHealsEachSecondAndCuresOnStart() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // Poison and bleeding are put on before drinking so the cure on start can be seen.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        BleedingEffect.applyOrMax(p, 3.0F);
        p.setHealth(16.0F);
        drink(level, p, ModPotions.REGENERATIVE_HEALING_0);
        CompoundTag data = p.getPersistentData();
        assertEquals(30.0F, data.getFloatOr("spd_regen_healing_left", 0F), 1e-4F, "(0.8*20+14)*1");
        assertTrue(p.getEffect(ModEffects.REGENERATIVE_HEALING).isInfiniteDuration());
        assertFalse(data.contains("spd_regen_incoming_duration"), "the recorded duration is used up");
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertFalse(p.hasEffect(ModEffects.BLEEDING));
        BleedingEffect.applyOrMax(p, 0.6F);
        // A new bleed of 0.6 reads back as exactly 0.6, so the cure also cleared the stored level
        // instead of leaving it to add up.
        assertEquals(0.6F, BleedingEffect.getLevel(p), "no bleed level is left over from before the cure");
        BleedingEffect.clear(p);
        float health = p.getHealth();
        // Bleeding and poison during the drinking ticks took health from 16 to 12 or less.
        assertTrue(health <= 12.0F, "bled and poisoned while drinking");
        toNextSecond(level, p);
        // One step heals round(30 * 0.25) = 8 and takes 8 from the pool, leaving 22. The GUI
        // duration then equals (22 + 1) * 20 ticks within 1.
        assertEquals(health + 8.0F, p.getHealth(), 1e-4F, "round(30 * 0.25) = 8");
        assertEquals(22.0F, data.getFloatOr("spd_regen_healing_left", 0F), 1e-4F);
        assertEquals((22 + 1) * 20, p.getEffect(ModEffects.REGENERATIVE_HEALING_GUI).getDuration(), 1, "the HUD counts down the pool");
        // 400 more ticks empty the pool: health reaches 20, and both effects and the key are
        // removed.
        tick(level, 400);
        assertFalse(p.hasEffect(ModEffects.REGENERATIVE_HEALING));
        assertFalse(p.hasEffect(ModEffects.REGENERATIVE_HEALING_GUI));
        assertFalse(data.contains("spd_regen_healing_left"));
        assertEquals(20.0F, p.getHealth(), 1e-4F);
    }

    @Test
    void honeyedHealingFeedsAndHealsFromItsPool() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        p.getFoodData().setFoodLevel(10);
        p.getFoodData().setSaturation(0.0F);
        p.setHealth(4.0F);
        drink(level, p, ModPotions.HONEYED_HEALING_0);
        // Food rises from 10 to 16 on drinking. The first step then heals 8, from 4 to 12, and
        // raises saturation too.
        assertEquals(16, p.getFoodData().getFoodLevel());
        assertEquals(30.0F, p.getPersistentData().getFloatOr("spd_honeyed_healing_left", 0F), 1e-4F);
        assertTrue(p.hasEffect(ModEffects.HONEYED_HEALING_GUI));
        float saturation = p.getFoodData().getSaturationLevel();
        toNextSecond(level, p);
        assertEquals(12.0F, p.getHealth(), 1e-4F);
        assertTrue(p.getFoodData().getSaturationLevel() > saturation);
    }

    @Test
    void aquaticHealingHealsOnlyInWaterOrRain() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        p.setHealth(10.0F);
        drink(level, p, ModPotions.AQUATIC_HEALING_0);
        assertEquals(30.0F, p.getPersistentData().getFloatOr("spd_aquatic_healing_left", 0F), 1e-4F, "1.5*20*1*1");
        tick(level, 40);
        // Dry ticks heal nothing, though the GUI effect stays on.
        assertEquals(10.0F, p.getHealth(), 1e-4F, "dry: no healing");
        assertTrue(p.hasEffect(ModEffects.AQUATIC_HEALING_GUI));
        level.setBlock(BlockPos.containing(p.getX(), p.getY(), p.getZ()), Blocks.WATER.defaultBlockState(), 3);
        toNextSecond(level, p);
        // With water in the player's block, one step heals max(1, 20/50). Since 20/50 is 0.4, that
        // is 1, and it takes 1 from the pool of 30.
        assertEquals(11.0F, p.getHealth(), 1e-4F, "max(1, 20/50)");
        assertEquals(29.0F, p.getPersistentData().getFloatOr("spd_aquatic_healing_left", 0F), 1e-4F);
    }

    @Test
    void barrierShieldsWithItsPoolThatHitsDrainAndTimeDecays() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        drink(level, p, ModPotions.SHIELDING_0);
        // MAX_ABSORPTION is raised to at least 22 as well, which lets the 22 absorption be held in
        // full.
        assertEquals(22.0F, p.getAbsorptionAmount(), 1e-4F, "0.6*20+10");
        assertTrue(p.getAttributeValue(Attributes.MAX_ABSORPTION) >= 22.0);
        assertTrue(p.getEffect(ModEffects.BARRIER).isInfiniteDuration());
        p.hurtServer(level, level.damageSources().generic(), 5.0F);
        assertEquals(20.0F, p.getHealth(), 1e-4F, "the shield takes the hit");
        toNextSecond(level, p);
        float left = p.getPersistentData().getFloatOr("spd_barrier_left", 0F);
        // The 5 hit comes off the pool, so 22 - 5 = 17. Decay of 17/20 = 0.85 a second has not yet
        // made up a whole point.
        assertEquals(17.0F, left, 1e-4F, "22 - 5 hit; the decay of 17/20 a second has not reached 1 yet");
        // 2400 ticks let the pool decay to nothing. The key, the effect and the added max
        // absorption all go.
        tick(level, 20 * 120);
        assertFalse(p.hasEffect(ModEffects.BARRIER), "the pool decays away");
        assertFalse(p.getPersistentData().contains("spd_barrier_left"));
        assertEquals(0.0, p.getAttributeValue(Attributes.MAX_ABSORPTION), 1e-6);
    }

    @Test
    void aPoolIsCappedByTheAmplifierAndTheDurationFactor() {
        record Case(net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> potion, String key, float pool) {}
        for (Case c : new Case[] {
                new Case(ModPotions.REGENERATIVE_HEALING_2, "spd_regen_healing_left", 90.0F),     // 1200 t, amp 2: 30*min(3, 1/3*9)
                new Case(ModPotions.HONEYED_HEALING_EXT, "spd_honeyed_healing_left", 30.0F),      // 9600 t: factor capped at 1
                new Case(ModPotions.SHIELDING_1, "spd_barrier_left", 44.0F)}) {                   // 22*min(2, 0.5*4)
            // Each case gets its own level and player, so no pool carries over between cases.
            ServerLevel level = level(-1, 8);
            ServerPlayer p = player(level);
            drink(level, p, c.potion());
            assertEquals(c.pool(), p.getPersistentData().getFloatOr(c.key(), 0F), 1e-3F, c.potion().getRegisteredName());
        }
    }

    @Test
    void aSecondDrinkKeepsTheBiggerPoolAndTheLongerDurationHealsSlower() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        drink(level, p, ModPotions.REGENERATIVE_HEALING_2);
        // The second, smaller grant of 30 leaves the first drink's pool of 90 and its amplifier 2.
        drink(level, p, ModPotions.REGENERATIVE_HEALING_0);
        CompoundTag data = p.getPersistentData();
        assertEquals(90.0F, data.getFloatOr("spd_regen_healing_left", 0F), 1e-3F, "a smaller grant never shrinks the pool");
        assertEquals(2, p.getEffect(ModEffects.REGENERATIVE_HEALING).getAmplifier());
        ServerPlayer q = player(level, "slow");
        drink(level, q, ModPotions.REGENERATIVE_HEALING_EXT);
        // One step for this player takes round(30 * 0.25 * 0.375) = round(2.8125) = 3 from the
        // pool.
        assertEquals(0.375F, q.getPersistentData().getFloatOr("spd_regen_rate_mult", 0F), 1e-4F, "3600/9600");
        float before = q.getPersistentData().getFloatOr("spd_regen_healing_left", 0F);
        toNextSecond(level, q);
        assertEquals(before - Math.round(30 * 0.25F * 0.375F), q.getPersistentData().getFloatOr("spd_regen_healing_left", 0F), 1e-3F);
    }

    @Test
    void aBarrierClearedEarlyTakesItsMaxAbsorptionWithIt() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        drink(level, p, ModPotions.SHIELDING_0);
        // Clearing every effect with the command, instead of letting the pool run out, must still
        // bring max absorption and absorption to 0.
        EffectCommands.clearEffects(List.of(p));
        assertFalse(p.hasEffect(ModEffects.BARRIER));
        assertEquals(0.0, p.getAttributeValue(Attributes.MAX_ABSORPTION), 1e-6);
        assertEquals(0.0F, p.getAbsorptionAmount(), 1e-4F);
    }

    @Test
    void aSecondShieldingTopsTheShieldUpToItsPoolWithoutAddingItTwice() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        drink(level, p, ModPotions.SHIELDING_0);
        drink(level, p, ModPotions.SHIELDING_0);
        // Drinking the same shielding twice leaves both pool and absorption at 22, not 44.
        assertEquals(22.0F, p.getPersistentData().getFloatOr("spd_barrier_left", 0F), 1e-4F);
        assertEquals(22.0F, p.getAbsorptionAmount(), 1e-4F);
    }
}
