/*
 * Checks harmful and control effects on a creeper or a player. Each test places them in a fresh
 * level, applies the effect by addEffect or a static helper of the effect class, ticks the level,
 * and asserts on damage, speed, targets, fire, freezing or food exhaustion. The watch helper
 * records each damage event on one creeper while ticking, so damage tests can compare the exact
 * amount and damage type of every hit. Speed checks compare against the base speed read before the
 * effect, so each effect's modifier must be both added and removed.
 */
package com.elrolor.spd.effects;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.effects.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.CausticOozeEffect;
import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** Harmful and control effects, ticking on a mob or player of the test. */
class HarmTest {

    /** Health lost on each tick of the given count, with the damage type of every hit. */
    record Hits(List<Float> amounts, List<ResourceKey<DamageType>> types) {}

    /**
     * Registers a lowest-priority listener for LivingDamageEvent.Post so it runs after other
     * listeners, ticks the level, and unregisters in finally. That way a failing tick does not
     * leave it on the shared event bus.
     */
    static Hits watch(ServerLevel level, Creeper c, int ticks) {
        Hits hits = new Hits(new ArrayList<>(), new ArrayList<>());
        java.util.function.Consumer<LivingDamageEvent.Post> l = e -> {
            // Only hits on the watched creeper are recorded. getNewDamage is the amount after
            // reductions, and a damage type without a key fails through orElseThrow.
            if (e.getEntity() == c) { hits.amounts().add(e.getNewDamage()); hits.types().add(e.getSource().typeHolder().unwrapKey().orElseThrow()); }
        };
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.Post.class, l);
        try { tick(level, ticks); } finally { NeoForge.EVENT_BUS.unregister(l); }
        return hits;
    }

    @Test
    void bleedingHurtsEverySecondWithALevelThatDecaysUntilItStops() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        // Max health is raised to 100 so the whole bleed can play out without killing the creeper.
        c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        c.setHealth(100.0F);
        // A level of 8 shows as amplifier 7.
        BleedingEffect.applyOrMax(c, 8.0F);
        assertEquals(7, c.getEffect(ModEffects.BLEEDING).getAmplifier());
        Hits hits = watch(level, c, 400);
        assertEquals(8.0F, hits.amounts().get(0), "round(level) at once");
        assertTrue(hits.types().stream().allMatch(BleedingEffect.DAMAGE_TYPE::equals));
        for (int i = 1; i < hits.amounts().size(); i++) {
            float prev = hits.amounts().get(i - 1), now = hits.amounts().get(i);
            // Each hit may not exceed the one before and must be at least round(prev / 2) - 1. For
            // example, after an 8 the next hit lies between 3 and 8.
            assertTrue(now <= prev && now >= Math.round(prev / 2.0F) - 1, "decays into [L/2, L): " + hits.amounts());
        }
        // In 400 ticks there are at least two hits but fewer than 20, and then the effect and its
        // stored level are gone.
        assertTrue(hits.amounts().size() >= 2 && hits.amounts().size() < 20, "stops: " + hits.amounts());
        assertFalse(c.hasEffect(ModEffects.BLEEDING));
        assertEquals(0.0F, BleedingEffect.getLevel(c));
    }

    @Test
    void bleedingShowsTheTierOfItsDecayedLevel() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        BleedingEffect.applyOrMax(c, 6.4F);
        tick(level, 41);
        // Starting from 6.4, after 41 ticks the amplifier must be the rounded current level minus
        // one, so it follows the decayed level, not the starting one.
        assertEquals(Math.round(BleedingEffect.getLevel(c)) - 1, c.getEffect(ModEffects.BLEEDING).getAmplifier(), "three decays");
    }

    @Test
    void bleedingIsClearedByAHealOfMoreThanTwoOrByRegeneration() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        BleedingEffect.applyOrMax(c, 6.0F);
        tick(level, 2);
        // A heal of exactly 2 leaves the bleed and a heal of 3 clears it, so the threshold is a
        // heal above 2.
        c.heal(2.0F);
        tick(level, 1);
        assertTrue(c.hasEffect(ModEffects.BLEEDING), "a heal of 2 is not enough");
        c.heal(3.0F);
        tick(level, 1);
        assertFalse(c.hasEffect(ModEffects.BLEEDING));
        assertEquals(0.0F, BleedingEffect.getLevel(c));
        BleedingEffect.applyOrMax(c, 6.0F);
        // Regeneration clears a new bleed within a single tick.
        c.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100));
        tick(level, 1);
        assertFalse(c.hasEffect(ModEffects.BLEEDING));
    }

    @Test
    void poisonedDealsItsLeftOverThreePlusOneEachSecondUntilUsedUp() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        PoisonedEffect.apply(c, 3.0F, 3);
        // Per the message, a fresh poisoning of 3 leaves 6 in the pool. Adding 1 while it runs
        // gives 7, with no fresh base.
        assertEquals(6.0F, PoisonedEffect.getLeft(c), "3 added plus 3 for a fresh poisoning");
        assertEquals(120, c.getEffect(ModEffects.POISONED).getDuration());
        PoisonedEffect.apply(c, 1.0F, 3);
        assertEquals(7.0F, PoisonedEffect.getLeft(c), "no fresh base on top of a running poison");
        Hits hits = watch(level, c, 160);
        // Each second deals floor(left / 3) + 1 and left falls by one. Traced: 7 gives 3, 6 gives
        // 3, 5, 4 and 3 give 2, 2 and 1 give 1.
        assertEquals(List.of(3.0F, 3.0F, 2.0F, 2.0F, 2.0F, 1.0F, 1.0F), hits.amounts(), "left 7..1");
        assertTrue(hits.types().stream().allMatch(PoisonedEffect.DAMAGE_TYPE::equals));
        assertFalse(c.hasEffect(ModEffects.POISONED));
    }

    @Test
    void causticOozeCorrodesEverySecondAndWashesOffInWater() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.CAUSTIC_OOZE, 400, 1));
        Hits hits = watch(level, c, 60);
        // Amplifier 1 gives 2 a hit, once every 20 ticks, so 60 ticks give three hits.
        assertEquals(List.of(2.0F, 2.0F, 2.0F), hits.amounts(), "1 + amplifier, once per 20 ticks");
        assertTrue(hits.types().stream().allMatch(CausticOozeEffect.DAMAGE_TYPE::equals));
        // Water placed in the creeper's block must wash the ooze off within 5 ticks.
        level.setBlock(c.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        tick(level, 5);
        assertFalse(c.hasEffect(ModEffects.CAUSTIC_OOZE));
    }

    @Test
    void burningKeepsTheMobAlightUntilWaterPutsItOut() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 100));
        c.addEffect(new MobEffectInstance(ModEffects.BURNING, 400));
        // Adding BURNING removes the CHILLED added just before it.
        assertFalse(c.hasEffect(ModEffects.CHILLED), "burning and chill exclude each other");
        assertTrue(c.getRemainingFireTicks() >= 160);
        float health = c.getHealth();
        // Ticking 200 goes past the 160 fire ticks first set, so fire still burning shows it is
        // refilled while the effect lasts.
        tick(level, 200);
        assertTrue(c.isOnFire(), "refilled while the effect lasts");
        assertTrue(c.getHealth() < health);
        level.setBlock(c.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        tick(level, 1);
        assertFalse(c.hasEffect(ModEffects.BURNING));
        assertFalse(c.isOnFire());
    }

    @Test
    void chilledSlowsByItsRemainingTimeAndMeltsNearFireAsFrozenDoes() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        double speed = c.getAttributeValue(Attributes.MOVEMENT_SPEED);
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 100));
        tick(level, 60);
        // After 60 of 100 ticks about 40 are left, which is 2 s, and speed is 80% of base within
        // 0.002. So the slow scales with the time left.
        assertEquals(speed * 0.8, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.002, "about 2 s left: 20% slower");
        // Fire in the block above the creeper ends the chill within one tick and restores exact
        // base speed. The second creeper checks the same for frozen.
        level.setBlock(c.blockPosition().above(), Blocks.FIRE.defaultBlockState(), 3);
        tick(level, 1);
        assertFalse(c.hasEffect(ModEffects.CHILLED));
        assertEquals(speed, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        Creeper d = mob(level, EntityType.CREEPER, -3.5, 0, 0.5, false);
        d.addEffect(new MobEffectInstance(ModEffects.FROZEN, 200));
        tick(level, 5);
        assertTrue(d.hasEffect(ModEffects.FROZEN));
        level.setBlock(d.blockPosition().above(), Blocks.FIRE.defaultBlockState(), 3);
        tick(level, 1);
        assertFalse(d.hasEffect(ModEffects.FROZEN));
    }

    @Test
    void chillsSlowGoesWhenItRunsOutOrIsCleansed() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        double speed = c.getAttributeValue(Attributes.MOVEMENT_SPEED);
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 40));
        // Chill running out on its own must drop its speed modifier. Cleansing a chilled player
        // must do the same, back to the 0.1 base.
        tick(level, 41);
        assertFalse(c.hasEffect(ModEffects.CHILLED));
        assertEquals(speed, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        ServerPlayer p = player(level);
        p.addEffect(new MobEffectInstance(ModEffects.CHILLED, 100));
        drink(level, p, ModPotions.CLEANSING_0);
        assertFalse(p.hasEffect(ModEffects.CHILLED));
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void frozenKeepsTheMobFullyFrozenThroughEachTick() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.FROZEN, 200));
        tick(level, 5);
        assertTrue(c.isFullyFrozen(), c.getTicksFrozen() + " of " + c.getTicksRequiredToFreeze());
    }

    @Test
    void chillOfTwoHundredTicksOrMoreTurnsIntoFrozen() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 150));
        assertTrue(c.hasEffect(ModEffects.CHILLED));
        // A chill of 150 stays chill. Adding one of 260 turns it into frozen capped at 200, with
        // no chill speed modifier left.
        c.addEffect(new MobEffectInstance(ModEffects.CHILLED, 260));
        assertFalse(c.hasEffect(ModEffects.CHILLED));
        assertEquals(200, c.getEffect(ModEffects.FROZEN).getDuration(), "capped at the threshold");
        assertFalse(c.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(com.elrolor.spd.effect.ChilledEffect.MOVE_MODIFIER_ID));
    }

    @Test
    void crippledAndParalyzedSlowOnlyWhileTheyLast() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        double speed = c.getAttributeValue(Attributes.MOVEMENT_SPEED);
        c.addEffect(new MobEffectInstance(ModEffects.CRIPPLED, 20));
        // Crippled halves speed the moment it is added and paralyzed brings it to 0. Each gives
        // back exact base speed once its 20 ticks have run.
        assertEquals(speed * 0.5, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        tick(level, 21);
        assertEquals(speed, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        c.addEffect(new MobEffectInstance(ModEffects.PARALYZED, 20));
        assertEquals(0.0, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        tick(level, 21);
        assertFalse(c.hasEffect(ModEffects.PARALYZED));
        assertEquals(speed, c.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void blindedMobLosesItsDistantTargetAndHeadsToItsLastPlace() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        Creeper c = mob(level, EntityType.CREEPER, 5.5, 0, 0.5, false);
        c.setTarget(p);
        c.addEffect(new MobEffectInstance(ModEffects.BLINDED, 100));
        // The target is cleared when the effect is added, and the navigation still has a path to
        // follow.
        assertNull(c.getTarget());
        assertFalse(c.getNavigation().isDone(), "walking to where the target was");
    }

    @Test
    void corruptionHealsFullyStripsHarmAndThenDrainsOnePercentASecond() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        c.setHealth(5.0F);
        c.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400));
        // A duration of -1 is MobEffectInstance's infinite duration. Adding corruption lifts
        // health from 5 to the full 20 and strips weakness at once.
        c.addEffect(new MobEffectInstance(ModEffects.CORRUPTED, -1));
        assertEquals(20.0F, c.getHealth());
        assertFalse(c.hasEffect(MobEffects.WEAKNESS));
        Hits hits = watch(level, c, 201);
        // A drain of 0.2 a second lands only as whole 1-point hits every 5 s, so about 10 s of
        // ticks give exactly two hits.
        assertEquals(2, hits.amounts().size(), "0.2 a second adds up to 1 every 5 s: " + hits.amounts());
        assertTrue(hits.types().stream().allMatch(com.elrolor.spd.effect.CorruptedEffect.DAMAGE_TYPE::equals));
    }

    @Test
    void deferredDamageIsPaidATenthOfItsPoolEachSecondUntilPaid() {
        ServerLevel level = level(-1, 8);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        // Deferring 12 gives a 240-tick effect.
        DeferredDamageEffect.addDeferred(c, 12);
        assertEquals(240, c.getEffect(ModEffects.DEFERRED_DAMAGE).getDuration());
        Hits hits = watch(level, c, 21);
        assertEquals(List.of(1.0F, 1.0F), hits.amounts(), "max(1, floor(12 / 10))");
        tick(level, 220);
        assertFalse(c.hasEffect(ModEffects.DEFERRED_DAMAGE));
        // After all the ticks the full 12 has been paid, taking health from 20 to 8.
        assertEquals(8.0F, c.getHealth(), 1e-4F, "all 12 paid");
    }

    @Test
    void challengeZoneHoldsAPlayersExhaustionAtItsBaseline() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // The test waits 2 ticks into the zone before adding 3.0 exhaustion, and one tick later it
        // is reset to the baseline of 0. Once the 100-tick effect has ended, the same 3.0 stays.
        p.addEffect(new MobEffectInstance(ModEffects.CHALLENGE_ZONE, 100, 0, true, true));
        tick(level, 2);
        p.causeFoodExhaustion(3.0F);
        tick(level, 1);
        assertEquals(0.0F, p.getFoodData().getExhaustionLevel(), 1e-6F);
        tick(level, 100);
        p.causeFoodExhaustion(3.0F);
        tick(level, 1);
        assertEquals(3.0F, p.getFoodData().getExhaustionLevel(), 1e-6F, "not once the zone is left");
    }

    @Test
    void aChallengeZoneTakenAwayForgetsItsBaselineForTheNextOne() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // Exhaustion is 1.5 before the first zone and 3.5 after the removal and the added 2.0. The
        // new zone must take 3.5 as its baseline rather than restore the first zone's 1.5.
        p.causeFoodExhaustion(1.5F);
        p.addEffect(new MobEffectInstance(ModEffects.CHALLENGE_ZONE, 100, 0, true, true));
        p.removeEffect(ModEffects.CHALLENGE_ZONE); // as milk does
        p.causeFoodExhaustion(2.0F);
        p.addEffect(new MobEffectInstance(ModEffects.CHALLENGE_ZONE, 100, 0, true, true));
        tick(level, 1);
        assertEquals(3.5F, p.getFoodData().getExhaustionLevel(), 1e-6F, "a fresh baseline, no refund");
    }
}
