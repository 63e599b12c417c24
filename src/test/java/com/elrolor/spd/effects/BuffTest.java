/*
 * Checks the timed buff potions end to end. Each test builds a fresh level and player through the
 * shared test world helpers, then drinks a potion with Game.drink or applies an effect through its
 * static helper. It then advances the level with tick and asserts on position, effects,
 * attributes, food, health and absorption, both while the buff runs and after it ends. Game.drink
 * returns only once the use has finished, so the potion's effects are already present for the
 * first assertion. The cleansing test rewrites a real config file and restores it in a finally
 * block, so later tests see the original lists.
 */
package com.elrolor.spd.effects;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.effects.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.BlockingEffect;
import com.elrolor.spd.effect.HerbalArmorEffect;
import com.elrolor.spd.entity.cloud.ToxicGasCloudEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** The timed buffs do what their code says while they last. */
class BuffTest {

    @Test
    void fixedHoverHoldsTheHeightItStartedAtUntilItEnds() {
        ServerLevel level = level(-1, 8);
        BlockPos perch = new BlockPos(0, 2, 0);
        // The stone block gives the player a perch, so the player rests at exactly y 3.0 before
        // drinking. The block is removed afterwards to show that the height is held by the effect
        // and not by support.
        level.setBlock(perch, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = player(level);
        p.setPos(0.5, 3.0, 0.5);
        // Two ticks let the newly placed player settle on the perch before the potion is drunk.
        tick(level, 2);
        drink(level, p, ModPotions.LEVITATION_0);
        level.removeBlock(perch, false);
        tick(level, 100);
        // After 100 ticks with nothing below, Y must still be 3.0 within 1e-6. So the effect pins
        // the height rather than only slowing a fall.
        assertEquals(3.0, p.getY(), 1e-6);
        assertTrue(p.isNoGravity());
        // 420 ticks after drinking outlast the hover. Then gravity is back on and the player must
        // have dropped below y 1.0.
        tick(level, 320);
        assertFalse(p.hasEffect(ModEffects.FIXED_HOVER));
        assertFalse(p.isNoGravity());
        assertTrue(p.getY() < 1.0, "falls once the hover ends");
    }

    @Test
    void trueInvisibilityHidesWithVanillaInvisibilityAndDropsTheAggroOfMobs() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // The creeper is given the player as its target before the drink, so the dropped aggro can
        // be seen.
        Creeper hunter = mob(level, EntityType.CREEPER, 4.5, 0, 0.5, false);
        hunter.setTarget(p);
        drink(level, p, ModPotions.INVISIBILITY_0);
        // Aggro must be gone as soon as the drink finishes, with no extra tick in between.
        assertNull(hunter.getTarget());
        MobEffectInstance vanilla = p.getEffect(MobEffects.INVISIBILITY);
        assertNotNull(vanilla);
        // The vanilla invisibility runs beside the mod effect with isVisible false, that is
        // without its particles.
        assertFalse(vanilla.isVisible());
        assertTrue(p.isInvisible());
        // After 400 ticks the mod effect has ended and the player is visible again, so the vanilla
        // invisibility must not outlast it.
        tick(level, 400);
        assertFalse(p.hasEffect(ModEffects.TRUE_INVISIBILITY));
        assertFalse(p.isInvisible());
    }

    @Test
    void mindVisionMakesEnemiesInRangeGlow() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // The creepers stand 30 and 60 blocks east of the player. Gravity is turned off so those
        // distances hold while the level ticks.
        Creeper inRange = mob(level, EntityType.CREEPER, 30.5, 0, 0.5, false);
        Creeper outOfRange = mob(level, EntityType.CREEPER, 60.5, 0, 0.5, false);
        inRange.setNoGravity(true);
        outOfRange.setNoGravity(true);
        drink(level, p, ModPotions.MIND_VISION_0);
        // Glowing is checked only after 21 ticks, so the effect may apply it on a later tick
        // rather than on drinking.
        tick(level, 21);
        assertTrue(inRange.hasEffect(MobEffects.GLOWING));
        assertTrue(inRange.isCurrentlyGlowing());
        // With a 48-block range at amplifier 0, the creeper at 30 blocks glows and the one at 60
        // does not.
        assertFalse(outOfRange.hasEffect(MobEffects.GLOWING), "48 blocks at amplifier 0");
        // The drinker is left out of its own glow.
        assertFalse(p.hasEffect(MobEffects.GLOWING));
    }

    @Test
    void cleansingStripsWhatItMayKeepsWhatItMustAndFollowsItsConfigLists() throws Exception {
        ServerLevel level = level(-1, 8);
        // The test edits the real cleansing config and reloads it. The original text is saved
        // first and written back in finally, even when an assertion fails.
        Path file = FMLPaths.CONFIGDIR.get().resolve("spd/cleansed.toml");
        String original = Files.readString(file);
        try {
            // The lists override the default rule in opposite directions: glowing, which is not
            // harmful, must be stripped, and poison, which is harmful, must be kept.
            Files.writeString(file, "alwaysRemove = [\"minecraft:glowing\"]\nneverRemove = [\"minecraft:poison\"]\n");
            StandInLoader.reloadConfigs();
            ServerPlayer p = player(level);
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
            p.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600));
            p.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
            // The five effects cover each case: weakness as a plain harmful effect, glowing and
            // poison for the two lists, DOOMED as one kept anyway, and HASTE as a beneficial one.
            p.addEffect(new MobEffectInstance(ModEffects.DOOMED, 600));
            p.addEffect(new MobEffectInstance(ModEffects.HASTE, 600));
            drink(level, p, ModPotions.CLEANSING_0);
            assertFalse(p.hasEffect(MobEffects.WEAKNESS), "harmful");
            assertFalse(p.hasEffect(MobEffects.GLOWING), "listed in alwaysRemove");
            assertTrue(p.hasEffect(MobEffects.POISON), "listed in neverRemove");
            assertTrue(p.hasEffect(ModEffects.DOOMED), "always kept");
            assertTrue(p.hasEffect(ModEffects.HASTE), "beneficial");
            // Game.player left food at 17, so reaching 20 shows the drink filled hunger.
            assertEquals(20, p.getFoodData().getFoodLevel());
            // addEffect returning false means a harmful effect is refused while cleansing lasts.
            // After 100 more ticks the same call succeeds.
            assertFalse(p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600)), "refused while cleansed");
            tick(level, 100);
            assertTrue(p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600)));
        } finally {
            Files.writeString(file, original);
            StandInLoader.reloadConfigs();
        }
    }

    @Test
    void earthenAndArcaneArmorGiveTheirArmorFromTheDrinkersStatsAndStepDownEachInterval() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // Neither EARTHEN_ARMOR nor ARCANE_ARMOR_APPLY stays on the player. Drinking turns them at
        // once into BARKSKIN and ARCANE_ARMOR.
        drink(level, p, ModPotions.EARTHEN_ARMOR);
        drink(level, p, ModPotions.ARCANE_ARMOR);
        assertFalse(p.hasEffect(ModEffects.EARTHEN_ARMOR));
        assertFalse(p.hasEffect(ModEffects.ARCANE_ARMOR_APPLY));
        MobEffectInstance bark = p.getEffect(ModEffects.BARKSKIN);
        // The amplifier is the level minus one: barkskin's level 2 gives 1, and arcane armor's
        // level 5 gives 4.
        assertEquals(1, bark.getAmplifier(), "level 2 + heroLevel/3 at 20 HP");
        // The second drink's ticks have already run barkskin down from 1000, hence the range above
        // 950.
        assertTrue(bark.getDuration() > 950 && bark.getDuration() <= 1000);
        MobEffectInstance arcane = p.getEffect(ModEffects.ARCANE_ARMOR);
        assertEquals(4, arcane.getAmplifier(), "level 5 + heroLevel/2");
        assertEquals(1600, arcane.getDuration());
        // Waiting out exactly the remaining duration drops barkskin one level, to amplifier 0,
        // with a fresh interval near 1000. Another 1000 ticks then end it.
        tick(level, bark.getDuration());
        bark = p.getEffect(ModEffects.BARKSKIN);
        assertEquals(0, bark.getAmplifier(), "one level less for a fresh interval");
        assertTrue(bark.getDuration() > 990);
        tick(level, 1000);
        assertFalse(p.hasEffect(ModEffects.BARKSKIN), "ends after its last level");
    }

    @Test
    void blockingAndHerbalArmorShieldAndEndWithTheirShare() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // An amount of 4 gives 4 absorption and amplifier 3, one less than the amount.
        BlockingEffect.apply(p, 4);
        assertEquals(4.0F, p.getAbsorptionAmount(), 1e-4F);
        assertEquals(3, p.getEffect(ModEffects.BLOCKING).getAmplifier());
        // The 3-point hit is taken entirely by absorption, so health stays at 20.
        p.hurtServer(level, level.damageSources().generic(), 3.0F);
        assertEquals(20.0F, p.getHealth(), 1e-4F);
        // When blocking ends within 100 ticks, the 1 point of absorption the hit left is removed
        // with it.
        tick(level, 100);
        assertFalse(p.hasEffect(ModEffects.BLOCKING));
        assertEquals(0.0F, p.getAbsorptionAmount(), 1e-4F);

        // Herbal armor holds an infinite effect while its pool lasts, plus a separate
        // HERBAL_ARMOR_GUI effect starting at 120 ticks.
        HerbalArmorEffect.apply(p, 5.0F);
        assertTrue(p.getEffect(ModEffects.HERBAL_ARMOR).isInfiniteDuration());
        assertEquals(120, p.getEffect(ModEffects.HERBAL_ARMOR_GUI).getDuration());
        tick(level, 15);
        p.hurtServer(level, level.damageSources().generic(), 2.0F);
        // Pool 5, at most 3 blocked a hit. The 2 hit is fully blocked, leaving 3 in the pool. Of
        // the next 5 hit, 3 are blocked and 2 are taken, so health is 18, the pool is empty and
        // both effects go.
        assertEquals(20.0F, p.getHealth(), 1e-4F, "2 of the pool of 5 blocked");
        tick(level, 15);
        p.hurtServer(level, level.damageSources().generic(), 5.0F);
        assertEquals(18.0F, p.getHealth(), 1e-4F, "at most 3 a hit");
        assertFalse(p.hasEffect(ModEffects.HERBAL_ARMOR), "the pool is used up");
        assertFalse(p.hasEffect(ModEffects.HERBAL_ARMOR_GUI));
    }

    @Test
    void icyTouchClearsChillAndItsHitsChillUntilTheTargetFreezes() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        Creeper target = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false);
        // Base speed is read before any chill so the halved value can be compared with it.
        double speed = target.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // The player starts chilled to show that the potion clears the chill and its slow; 0.1 is
        // a player's base movement speed.
        p.addEffect(new MobEffectInstance(ModEffects.CHILLED, 100));
        drink(level, p, ModPotions.ICY_TOUCH_1);
        assertFalse(p.hasEffect(ModEffects.CHILLED));
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "the chill's slow is gone");
        p.attack(target);
        // Per the test, the first hit applies 120 ticks of chill.
        assertEquals(120, target.getEffect(ModEffects.CHILLED).getDuration());
        tick(level, 1);
        assertEquals(speed * 0.5, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "chilled 6 s: half speed");
        tick(level, 20);
        p.attack(target);
        // About 99 ticks of chill are left after 21 ticks. Adding a second 120 would pass 200, so
        // per the test the chill is replaced by frozen at exactly 200.
        assertFalse(target.hasEffect(ModEffects.CHILLED), "over 200 ticks of chill becomes frozen");
        assertEquals(200, target.getEffect(ModEffects.FROZEN).getDuration());
        tick(level, 30);
        // The vanilla freeze counter is allowed a 2-tick margin below the freeze threshold after
        // 30 ticks frozen.
        assertTrue(target.getTicksFrozen() >= target.getTicksRequiredToFreeze() - 2, "the freeze counter is held at full");
    }

    @Test
    void dragonsBloodPutsOutBurningAndSetsVegetationAroundAlight() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // Short grass is placed on the floor one block east. After the drink, fire is expected in
        // the block above it within 10 ticks.
        level.setBlock(new BlockPos(1, 0, 0), Blocks.SHORT_GRASS.defaultBlockState(), 3);
        p.addEffect(new MobEffectInstance(ModEffects.BURNING, 400));
        drink(level, p, ModPotions.DRAGONS_BLOOD);
        assertFalse(p.hasEffect(ModEffects.BURNING));
        tick(level, 10);
        assertTrue(level.getBlockState(new BlockPos(1, 1, 0)).is(Blocks.FIRE));
    }

    @Test
    void toxicEssenceStripsPoisonAndSeedsToxicGasThatSparesTheHolder() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        drink(level, p, ModPotions.TOXIC_ESSENCE);
        assertFalse(p.hasEffect(MobEffects.POISON));
        // Health is read after the drink, so only the gas ticks that follow can change it.
        float health = p.getHealth();
        tick(level, 20);
        // A toxic gas cloud must be within 2 blocks of the player's box after 20 ticks, and 60
        // more ticks inside it leave health unchanged.
        assertFalse(level.getEntitiesOfClass(ToxicGasCloudEntity.class, p.getBoundingBox().inflate(2)).isEmpty());
        tick(level, 60);
        assertEquals(health, p.getHealth(), 1e-4F);
    }
}
