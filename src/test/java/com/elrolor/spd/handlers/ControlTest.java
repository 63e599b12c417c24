/*
 * Exercises the control status effects in a live level. Tests place players, creepers or bees,
 * apply effects, tick the level and then check targeting, movement, damage taken through lost,
 * item use, block breaking, effect durations and removal. Many checks call setTarget directly and
 * read getTarget back at once, which shows whether the effect overrides or refuses the change with
 * no tick in between. Loops over lists of effects run the same checks on a fresh level for each
 * effect, and the effect's registered name in each failure message tells which one failed.
 */
package com.elrolor.spd.handlers;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.handlers.Arena.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.effect.StaminaEffect;
import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.event.effect.ImmobilizeHandlers;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AllyTeamHelper;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The control effects as the game runs them: mobs' goals and targeting, players' actions, effects ending. */
class ControlTest {

    /**
     * Terror and dread run the same checks, each on its own level.
     */
    @Test
    void aTerrifiedMobFleesItsSourceAndNeitherTargetsNorHurtsAnyone() {
        for (Holder<MobEffect> fear : List.of(ModEffects.TERROR, ModEffects.DREAD)) {
            ServerLevel level = level(-1, 12);
            ServerPlayer p = player(level, "scary", 0.5, 0, 0.5);
            Creeper c = mob(level, EntityType.CREEPER, 5.5, 0, 0.5, true);
            c.addEffect(new MobEffectInstance(fear, 400, 0));
            TerrorEffect.setSource(c, p);
            tick(level, 40);
            assertNull(c.getTarget(), fear.getRegisteredName());
            // The creeper starts 5 blocks from the player, so x past 8 means it ended more than
            // 7.5 blocks away.
            assertTrue(c.getX() > 8.0, "it ran away: " + c.getX());
            c.setTarget(p);
            assertNull(c.getTarget());
            // A 4-point mob attack from the frightened creeper must take no health at all.
            assertEquals(0.0F, lost(level, p, level.damageSources().mobAttack(c), 4.0F));
        }
    }

    /**
     * Each hit costs 100 ticks. Terror goes from 400 to 300, and dread goes from 150 to 50 and
     * then runs out on the second hit.
     */
    @Test
    void eachHitShortensTerrorAndDreadByFiveSecondsAndDreadedMobsFarFromPlayersVanish() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "puncher", 0.5, 0, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 3.5, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.TERROR, 400, 0));
        c.addEffect(new MobEffectInstance(ModEffects.DREAD, 150, 0));
        lost(level, c, level.damageSources().playerAttack(p), 1.0F);
        assertEquals(300, c.getEffect(ModEffects.TERROR).getDuration());
        assertEquals(50, c.getEffect(ModEffects.DREAD).getDuration());
        lost(level, c, level.damageSources().playerAttack(p), 1.0F);
        assertFalse(c.hasEffect(ModEffects.DREAD));

        // Once the only player is discarded, no player is near, so a single tick with dread must
        // remove the mob.
        Creeper alone = mob(level, EntityType.CREEPER, 0.5, 0, 0.5, false);
        p.discard();
        alone.addEffect(new MobEffectInstance(ModEffects.DREAD, 400, 0));
        level.tick();
        assertTrue(alone.isRemoved(), "no player within 48 blocks");
    }

    /**
     * Frozen, paralyzed and magical sleep run the same checks on fresh levels, against a player, a
     * creeper that could target, and an idle creeper.
     */
    @Test
    void frozenParalyzedOrAsleepNobodyMovesTargetsHitsOrShoots() {
        for (Holder<MobEffect> lock : List.of(ModEffects.FROZEN, ModEffects.PARALYZED, ModEffects.MAGICAL_SLEEP)) {
            ServerLevel level = level(-1, 12);
            ServerPlayer p = player(level, "stuck", 0.5, 0, 0.5);
            Creeper c = mob(level, EntityType.CREEPER, 5.5, 0, 0.5, true);
            p.setHealth(10.0F); // a sleeping player at full health wakes up
            p.addEffect(new MobEffectInstance(lock, 200, 0));
            c.addEffect(new MobEffectInstance(lock, 200, 0));
            Creeper idle = mob(level, EntityType.CREEPER, 0.5, 0, 5.5, false);
            idle.addEffect(new MobEffectInstance(lock, 200, 0));
            // The player is pushed 0.4 blocks per tick, yet it must still be at x 0.5 after 20
            // ticks.
            p.setDeltaMovement(new Vec3(0.4, 0.0, 0.0));
            tick(level, 20);
            String what = lock.getRegisteredName();
            assertEquals(0.5, p.getX(), 1e-9, what);
            assertEquals(0.0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, what);
            assertNull(c.getTarget(), what);
            assertEquals(5.5, c.getX(), 1e-9, what);
            assertEquals(0.0F, lost(level, p, level.damageSources().mobAttack(c), 4.0F), what);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            p.getInventory().add(new ItemStack(Items.ARROW, 8));
            p.useItem(InteractionHand.MAIN_HAND);
            assertFalse(p.isUsingItem(), what);
            // The arrow is spawned directly with the locked player as owner, so the refusal is
            // checked where entities enter the level, not only at the bow.
            assertFalse(level.addFreshEntity(new Arrow(level, p, new ItemStack(Items.ARROW), new ItemStack(Items.BOW))), what);
            BlockPos floor = new BlockPos(1, -1, 0);
            // Hit result on the top face of the floor block at (1,-1,0); it is reused for placing
            // the dandelion and for breaking.
            BlockHitResult top = new BlockHitResult(new Vec3(1.5, 0.0, 0.5), Direction.UP, floor, false);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DANDELION));
            assertFalse(p.useItemOn(InteractionHand.MAIN_HAND, top).consumesAction(), what);
            assertFalse(p.breakBlock(floor, Direction.UP), what);
            // Once the lock is removed, its speed modifier must go and both actions must succeed.
            // With &&, the break is only tried if the placement worked.
            p.removeEffect(lock);
            assertNull(p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(ImmobilizeHandlers.SPEED_MOD_ID), what);
            assertTrue(p.useItemOn(InteractionHand.MAIN_HAND, top).consumesAction() && p.breakBlock(floor, Direction.UP), what);
            idle.removeEffect(lock);
            assertTrue(idle.isNoAi(), "a mob set without AI stays so: " + what);
        }
    }

    /**
     * The drowsy effect lasts 10 ticks, so after 12 ticks it has turned into sleep.
     */
    @Test
    void drowsinessTurnsIntoMagicalSleepThatAHitEnds() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "poker", 3.5, 0, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 0.5, false);
        c.addEffect(new MobEffectInstance(ModEffects.DROWSY, 10, 0));
        tick(level, 12);
        // A duration of -1 is an endless effect, which the 100 further ticks confirm before the
        // hit ends it.
        assertEquals(-1, c.getEffect(ModEffects.MAGICAL_SLEEP).getDuration(), "a wild mob sleeps until woken");
        tick(level, 100);
        assertTrue(c.hasEffect(ModEffects.MAGICAL_SLEEP));
        lost(level, c, level.damageSources().playerAttack(p), 1.0F);
        assertFalse(c.hasEffect(ModEffects.MAGICAL_SLEEP));
    }

    /**
     * The player stands two blocks in front of the creeper, which has its shield raised in the off
     * hand.
     */
    @Test
    void aDrowsyMobThatTakesTheHitOnItsShieldStaysDrowsy() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "poker", 0.5, 0, 2.5);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 0.5, false);
        c.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        c.startUsingItem(InteractionHand.OFF_HAND);
        c.addEffect(new MobEffectInstance(ModEffects.DROWSY, 200, 0));
        // Five ticks of use before the hit, so the raised shield is already blocking.
        tick(level, 5);
        assertEquals(0.0F, lost(level, c, level.damageSources().playerAttack(p), 4.0F));
        assertTrue(c.hasEffect(ModEffects.DROWSY));
    }

    /**
     * The first round starts at full health and must not bring sleep. The second, at 18 of 20
     * health, must bring it.
     */
    @Test
    void aDrowsyPlayerSleepsOnlyWhenHurtAndWakesHealed() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "napper", 0.5, 0, 0.5);
        p.addEffect(new MobEffectInstance(ModEffects.DROWSY, 10, 0));
        tick(level, 12);
        assertFalse(p.hasEffect(ModEffects.MAGICAL_SLEEP), "at full health");
        p.setHealth(18.0F);
        p.addEffect(new MobEffectInstance(ModEffects.DROWSY, 10, 0));
        tick(level, 12);
        assertTrue(p.hasEffect(ModEffects.MAGICAL_SLEEP));
        // After 80 ticks the sleep has ended and health is back to 20.
        tick(level, 80);
        assertFalse(p.hasEffect(ModEffects.MAGICAL_SLEEP));
        assertEquals(20.0F, p.getHealth(), 1e-4F);
    }

    @Test
    void aHitTheDrowsyPlayersRaisedShieldBlocksLeavesItDrowsy() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "guard", 0.5, 0, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.5, false); // in front of the player
        p.addEffect(new MobEffectInstance(ModEffects.DROWSY, 100, 0));
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        p.useItem(InteractionHand.OFF_HAND);
        tick(level, 5);
        assertEquals(0.0F, lost(level, p, level.damageSources().mobAttack(c), 4.0F));
        assertTrue(p.hasEffect(ModEffects.DROWSY));
    }

    /**
     * The player is 9 blocks away and the first bee 4, so adding the effect picks the bee at once,
     * with no tick. A second bee then arrives 1 block away, a quarter of the first one's distance.
     */
    @Test
    void amokGoesForTheNearestLivingThingAndSwitchesWhenAnotherComesMuchCloser() {
        ServerLevel level = level(-1, 12);
        player(level, "far", 9.5, 0, 0.5);
        Creeper mad = mob(level, EntityType.CREEPER, 0.5, 0, 0.5, false);
        Bee first = mob(level, EntityType.BEE, 4.5, 0, 0.5, false);
        mad.addEffect(new MobEffectInstance(ModEffects.AMOK, 200, 0));
        assertSame(first, mad.getTarget());
        Bee closer = mob(level, EntityType.BEE, 1.5, 0, 0.5, false);
        tick(level, 25);
        assertSame(closer, mad.getTarget());
        mad.removeEffect(ModEffects.AMOK);
        // Removing amok must restore the creeper's DANGER_FIRE malus of 8.0 with no tick in
        // between.
        assertEquals(8.0F, mad.getPathfindingMalus(PathType.DANGER_FIRE), "its own maluses back at once");
    }

    /**
     * The hostile creeper 4 blocks from the bait must lock on. The one 11 blocks away is too far,
     * and the bee 3 blocks away is not hostile.
     */
    @Test
    void aggressionDrawsHostileMobsNearbyAndReleasesThemWhenItEnds() {
        ServerLevel level = level(-1, 12);
        Bee bait = mob(level, EntityType.BEE, 0.5, 0, 0.5, false);
        Creeper near = mob(level, EntityType.CREEPER, 4.5, 0, 0.5, false), far = mob(level, EntityType.CREEPER, 0.5, 0, 11.5, false);
        Bee calm = mob(level, EntityType.BEE, 0.5, 0, 3.5, false);
        bait.addEffect(new MobEffectInstance(ModEffects.AGGRESSION, 200, 0));
        tick(level, 10);
        assertSame(bait, near.getTarget());
        assertNull(far.getTarget());
        assertNull(calm.getTarget(), "a bee is no monster");
        bait.removeEffect(ModEffects.AGGRESSION);
        // Removing the effect clears the near creeper's target at once.
        assertNull(near.getTarget());
    }

    /**
     * The husk at (6.5, 6.5) is the farthest creature from both converts, so picking it shows they
     * hunt monsters over nearer players, creepers and bees.
     */
    @Test
    void corruptedAndEnthralledMobsHuntMonstersForTheirLeaderAndNeverTheLeadersSide() {
        ServerLevel level = level(-1, 12);
        ServerPlayer leader = player(level, "leader", 0.5, 0, 0.5);
        Creeper corrupted = mob(level, EntityType.CREEPER, 2.5, 0, 0.5, false);
        Bee enthralled = mob(level, EntityType.BEE, 0.5, 0, 2.5, false);
        Creeper stranger = mob(level, EntityType.CREEPER, 3.5, 0, 3.5, false);
        Husk foe = husk(level, 6.5, 6.5);
        corrupted.addEffect(new MobEffectInstance(ModEffects.CORRUPTED, 600, 0));
        enthralled.addEffect(new MobEffectInstance(ModEffects.ENTHRALLED, 600, 0));
        AllyTeamHelper.assignAllyToLeaderTeam(level, leader, corrupted);
        AllyTeamHelper.assignAllyToLeaderTeam(level, leader, enthralled);
        tick(level, 10);
        assertSame(foe, corrupted.getTarget(), "the monster, not the nearer player, creeper or bee");
        assertSame(foe, enthralled.getTarget());
        corrupted.setTarget(null);
        assertSame(foe, corrupted.getTarget(), "a convert won't drop a live foe");
        corrupted.setTarget(leader);
        // Aiming a convert at its leader leaves it with no target, and five ticks later it finds
        // the husk again.
        assertNull(corrupted.getTarget(), "nor turn on its leader: it drops its focus instead");
        tick(level, 5);
        assertSame(foe, corrupted.getTarget(), "and finds the foe again");
        // A creeper on the leader's team refuses a convert as its target, while the stranger, on
        // no team, keeps one.
        Creeper teammate = mob(level, EntityType.CREEPER, 1.5, 0, 1.5, false);
        AllyTeamHelper.assignAllyToLeaderTeam(level, leader, teammate);
        teammate.setTarget(corrupted);
        assertNull(teammate.getTarget(), "the leader's side leaves converts alone");
        stranger.setTarget(corrupted);
        assertSame(corrupted, stranger.getTarget(), "outsiders may fight them");
    }

    /**
     * The creeper is 6 blocks from its charmer. It must pick no target while ticking, and it must
     * refuse the charmer when one is set directly.
     */
    @Test
    void aCharmedMobNeverTakesItsCharmerAsTarget() {
        ServerLevel level = level(-1, 12);
        ServerPlayer charmer = player(level, "charmer", 0.5, 0, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 6.5, 0, 0.5, true);
        c.addEffect(new MobEffectInstance(ModEffects.CHARMED, 200, 0));
        CharmedEffect.setCharmer(c, charmer);
        tick(level, 20);
        assertNull(c.getTarget());
        c.setTarget(charmer);
        assertNull(c.getTarget());
    }

    @Test
    void trueInvisibilityHidesItsHolderUntilItAttacksAfterTheGrace() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "ghost", 0.5, 0, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 6.5, 0, 0.5, true);
        Creeper dummy = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        p.addEffect(new MobEffectInstance(ModEffects.TRUE_INVISIBILITY, 600, 0));
        // This attack comes in the effect's first ticks, so it must not end the invisibility.
        p.attack(dummy);
        assertTrue(p.hasEffect(ModEffects.TRUE_INVISIBILITY), "within its first 10 ticks");
        tick(level, 20);
        assertNull(c.getTarget());
        c.setTarget(p);
        assertNull(c.getTarget());
        float hp = dummy.getHealth();
        p.attack(dummy);
        // After the grace, the hit deals 1.5 times the player's attack damage as a critical; with
        // an attribute of 1.0 the dummy loses 1.5 health. The hit also ends the invisibility, so
        // the creeper can target the player again.
        assertEquals(1.5 * p.getAttributeValue(Attributes.ATTACK_DAMAGE), hp - dummy.getHealth(), 1e-4, "a critical hit");
        assertFalse(p.hasEffect(ModEffects.TRUE_INVISIBILITY));
        c.setTarget(p);
        assertSame(p, c.getTarget());
    }

    /**
     * removeEffect on doom returns false, and removeAllEffects keeps doom, corruption and deferred
     * damage while it clears weakness. Only clearEffects from EffectCommands empties the list.
     */
    @Test
    void doomCorruptionAndDeferredDamageSurviveAPlainRemovalAndGoWithEffectClear() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 0.5, false);
        for (Holder<MobEffect> e : List.of(ModEffects.DOOMED, ModEffects.CORRUPTED, ModEffects.DEFERRED_DAMAGE, MobEffects.WEAKNESS))
            c.addEffect(new MobEffectInstance(e, 600, 0));
        assertFalse(c.removeEffect(ModEffects.DOOMED));
        c.removeAllEffects();
        assertTrue(c.hasEffect(ModEffects.DOOMED) && c.hasEffect(ModEffects.CORRUPTED) && c.hasEffect(ModEffects.DEFERRED_DAMAGE));
        assertFalse(c.hasEffect(MobEffects.WEAKNESS));
        net.minecraft.server.commands.EffectCommands.clearEffects(List.of(c));
        assertTrue(c.getActiveEffects().isEmpty());
    }

    /**
     * Stamina II's movement-speed modifier must appear when the effect is added and go with it
     * when it is removed.
     */
    @Test
    void speedEffectsTakeTheirModifierWithThemAndRefundTheHungerOfTheExtraSpeed() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "runner", 0.5, 0, 0.5);
        p.addEffect(new MobEffectInstance(ModEffects.STAMINA, 600, 1));
        assertNotNull(p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(StaminaEffect.MODIFIER_ID));
        p.removeEffect(ModEffects.STAMINA);
        assertNull(p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(StaminaEffect.MODIFIER_ID));

        p.addEffect(new MobEffectInstance(ModEffects.HASTE, 600, 1));
        p.setSprinting(true);
        // The baseline is read one tick after sprinting starts, so only the four moves below are
        // measured.
        level.tick();
        float before = p.getFoodData().getExhaustionLevel();
        // Four moves of half a block each, one per tick, make two blocks of sprinting.
        for (int i = 0; i < 4; i++) {
            p.setPos(p.getX() + 0.5, p.getY(), p.getZ());
            level.tick();
        }
        // four sprinted half-blocks charge 0.2; haste II moves 6x as fast, so 5/6 of it comes back
        assertEquals(-0.2F * 5.0F / 6.0F, p.getFoodData().getExhaustionLevel() - before, 1e-4F);
        p.setSprinting(false);
        before = p.getFoodData().getExhaustionLevel();
        p.setPos(p.getX() + 0.5, p.getY(), p.getZ());
        level.tick();
        assertEquals(before, p.getFoodData().getExhaustionLevel(), 1e-6F, "walking costs nothing, so nothing comes back");
    }

    /**
     * Both players start drawing a bow on the same tick, and only one of them is chilled.
     */
    @Test
    void aChilledArcherDrawsSlower() {
        ServerLevel level = level(-1, 12);
        ServerPlayer cold = player(level, "cold", 0.5, 0, 0.5), warm = player(level, "warm", 3.5, 0, 0.5);
        cold.addEffect(new MobEffectInstance(ModEffects.CHILLED, 150, 0));
        for (ServerPlayer p : List.of(cold, warm)) {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            p.getInventory().add(new ItemStack(Items.ARROW, 8));
            p.useItem(InteractionHand.MAIN_HAND);
        }
        tick(level, 40);
        // After 40 ticks, losing half the ticks would leave the chilled player 20 ticks behind;
        // the check allows anywhere from 8 to 32.
        int lag = cold.getUseItemRemainingTicks() - warm.getUseItemRemainingTicks();
        assertTrue(lag >= 8 && lag <= 32, "about half the ticks are lost at full chill: " + lag);
    }
}
