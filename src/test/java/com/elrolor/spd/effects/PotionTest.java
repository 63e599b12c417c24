/*
 * Checks the mod's potions through real item use, throws and ticks on a server level, reading back
 * the effect instances, attribute values, health and experience they leave. Each test builds its
 * own level and players with the shared static helpers, so no state carries between tests. A
 * potion is drunk either by the imported drink helper or by starting use and ticking until the use
 * ends. Thrown bottles are pitched straight down and the test ticks until no thrown potion is left
 * near the player. Speed is always compared against the base value read before any potion.
 */
package com.elrolor.spd.effects;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.effects.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The mod's potions drunk, splashed and left lingering, as the game runs them. */
class PotionTest {

    @Test
    void drinkingHasteGivesItsEffectAndSpeedOnlyAfterTheUseTime() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // The speed asserts are multiples of this pre-potion value, so whatever the player's
        // starting speed is cancels out.
        double base = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        p.setItemInHand(InteractionHand.MAIN_HAND, potion(Items.POTION, ModPotions.HASTE_1));
        // This only starts drinking; the effect must not land until the use time runs out.
        p.useItem(InteractionHand.MAIN_HAND);
        // Ten ticks is still inside the use time, so haste must be absent here.
        tick(level, 10);
        assertFalse(p.hasEffect(ModEffects.HASTE));
        // Ticks until the drink finishes, capped at 40 ticks so a use that never ends fails the
        // asserts instead of hanging the test.
        for (int i = 0; i < 40 && p.isUsingItem(); i++) level.tick();
        MobEffectInstance haste = p.getEffect(ModEffects.HASTE);
        assertEquals(1, haste.getAmplifier());
        // The duration is the full 200, read right after the use ended, so no tick has yet counted
        // it down.
        assertEquals(200, haste.getDuration());
        assertEquals(base * 6.0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // The empty bottle left in hand shows the drink went through the normal finish of item
        // use.
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE));
        // Exactly the 200-tick duration, so the instance has just run out.
        tick(level, 200);
        assertFalse(p.hasEffect(ModEffects.HASTE));
        assertEquals(base, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "the speed modifier goes when haste expires");
    }

    @Test
    void aSecondPotionLeavesTheSpeedAndHealthOfTheInstanceInForce() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        double base = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        drink(level, p, ModPotions.HASTE_0);
        drink(level, p, ModPotions.HASTE_1);
        // 201 ticks is one past the 200 ticks of the amplifier-1 instance, so only the earlier
        // amplifier-0 instance can still be active.
        tick(level, 201);
        assertEquals(0, p.getEffect(ModEffects.HASTE).getAmplifier(), "the hidden amplifier-0 part takes over");
        // The speed modifier follows the instance now in force: amplifier 0 gives 3 times base.
        assertEquals(base * 3.0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        drink(level, p, ModPotions.HASTE_1);
        // Same potions in the opposite order: the weaker one drunk last must not replace the
        // stronger one.
        drink(level, p, ModPotions.HASTE_0);
        assertEquals(base * 6.0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "the weaker potion leaves amplifier 1 in force");
        // A second player starts with no haste modifier, so the stamina and might checks are not
        // mixed with the first player's speed.
        ServerPlayer q = player(level, "second");
        // Health below the maximum lets the one-time heal from the health boost be seen.
        q.setHealth(10.0F);
        drink(level, q, ModPotions.STAMINA_1);
        drink(level, q, ModPotions.STAMINA_0);
        assertEquals(base * 2.0, q.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        drink(level, q, ModPotions.MIGHT_1);
        drink(level, q, ModPotions.MIGHT_0);
        // 20 plus (4 + 5% of 20) doubled at amplifier 1 gives 20 + 10 = 30.
        assertEquals(30.0F, q.getMaxHealth(), 1e-4F);
        // 10 + 10 from the first boost gives 20; a second heal from MIGHT_0 would have given 30.
        assertEquals(20.0F, q.getHealth(), 1e-4F, "healed once, when the boost started");
    }

    @Test
    void drinkingATimedPotionGivesEachEffectOfItsPotionAtItsAmplifierAndDuration() {
        // Mixes extended, level 0, level 1 and single-strength potions, so each kind of registered
        // effect list is covered.
        for (Holder<Potion> potion : List.<Holder<Potion>>of(ModPotions.HASTE_EXT, ModPotions.STAMINA_1, ModPotions.PURITY_0,
                ModPotions.CLEANSING_EXT, ModPotions.LEVITATION_0, ModPotions.MIGHT_1, ModPotions.INVISIBILITY_EXT,
                ModPotions.MIND_VISION_1, ModPotions.ICY_TOUCH_1, ModPotions.DRAGONS_BLOOD, ModPotions.TOXIC_ESSENCE)) {
            // A fresh level and player per potion keep one potion's effects from meeting the next
            // one's.
            ServerLevel level = level(-1, 8);
            ServerPlayer p = player(level);
            drink(level, p, potion);
            // Expected values come from the potion's own registered effect list, so this loop
            // checks the drink path rather than fixed numbers.
            for (MobEffectInstance want : potion.value().getEffects()) {
                MobEffectInstance got = p.getEffect(want.getEffect());
                // The message names the potion and the expected instance, so a failure shows which
                // entry differed.
                String what = potion.getRegisteredName() + " " + want;
                assertNotNull(got, what);
                assertEquals(want.getAmplifier(), got.getAmplifier(), what);
                // Exact equality means no tick may pass between the effect landing and this read.
                assertEquals(want.getDuration(), got.getDuration(), what);
            }
        }
    }

    @Test
    void elixirOfMightRaisesMaxHealthAndHealsTheBoostUntilItEnds() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // Starting at 15 puts the healed value, 15 + 10 = 25, below the new maximum of 30, so the
        // heal is not clamped.
        p.setHealth(15.0F);
        drink(level, p, ModPotions.MIGHT_1);
        // Might also grants the vanilla strength effect alongside the health boost.
        assertTrue(p.hasEffect(MobEffects.STRENGTH));
        assertEquals(30.0F, p.getMaxHealth(), 1e-4F, "(4 + 5% of 20) doubled at amplifier 1");
        assertEquals(25.0F, p.getHealth(), 1e-4F);
        // 1800 ticks is long enough for the health boost to have ended.
        tick(level, 1800);
        assertFalse(p.hasEffect(ModEffects.MAX_HEALTH_BOOST));
        assertEquals(20.0F, p.getMaxHealth(), 1e-4F);
        assertEquals(20.0F, p.getHealth(), 1e-4F, "health is clamped to the old maximum");
    }

    @Test
    void experienceIsInstantAndGivesTheBarOfTheCurrentLevelPlusTheNextAtAmplifierOne() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        drink(level, p, ModPotions.EXPERIENCE_0);
        assertEquals(1, p.experienceLevel, "7 points fill level 0");
        // The effect is instant, so no instance remains after the drink.
        assertFalse(p.hasEffect(ModEffects.EXPERIENCE));
        // A new player starts at level 0 with no points, so the amplifier-1 result is not added to
        // the first player's.
        ServerPlayer q = player(level, "second");
        drink(level, q, ModPotions.EXPERIENCE_1);
        assertEquals(2, q.experienceLevel, "7 + 9 points fill levels 0 and 1");
        // 7 + 9 = 16 points exactly fill levels 0 and 1, leaving no progress into level 2.
        assertEquals(0.0F, q.experienceProgress, 1e-4F);
    }

    @Test
    void dragonsBreathFiresItsConeAtOnceSettingMobsAndGroundAlight() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // One creeper 3.5 blocks along +z and one mirrored along -z, so only the cone's direction
        // decides which one burns.
        Creeper ahead = mob(level, EntityType.CREEPER, 0.5, 0, 3.5, false);
        Creeper behind = mob(level, EntityType.CREEPER, 0.5, 0, -3.5, false);
        // TNT in the cone's path; flag 3 updates neighbours and sends the change to clients.
        level.setBlock(new BlockPos(1, 0, 5), Blocks.TNT.defaultBlockState(), 3);
        drink(level, p, ModPotions.DRAGON_BREATH);
        assertTrue(level.getBlockState(new BlockPos(1, 0, 5)).isAir(), "the TNT block is used up");
        // Exactly one primed TNT within 8 blocks shows the block was lit once, not just removed.
        assertEquals(1, level.getEntitiesOfClass(PrimedTnt.class, p.getBoundingBox().inflate(8)).size());
        assertFalse(p.hasEffect(ModEffects.DRAGON_BREATH), "the breath ends once fired");
        assertTrue(ahead.hasEffect(ModEffects.BURNING));
        // The floor of 199 allows one tick to pass after the cone cripples the mob.
        assertTrue(ahead.getEffect(ModEffects.CRIPPLED).getDuration() >= 199);
        assertFalse(behind.hasEffect(ModEffects.BURNING));
        assertFalse(p.hasEffect(ModEffects.BURNING));
        // Fire at (0, 0, 5) ahead and none at the mirrored (0, 0, -5) behind shows the ground fire
        // follows the cone too.
        assertTrue(level.getBlockState(new BlockPos(0, 0, 5)).is(Blocks.FIRE), "fire on the floor in the cone");
        assertFalse(level.getBlockState(new BlockPos(0, 0, -5)).is(Blocks.FIRE));
    }

    @Test
    void aSplashPotionAppliesItsEffectsWhereItLands() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // The near creeper stands about 2.1 blocks from the landing point and the far one about
        // 10.6 blocks away, so only the near one is in range.
        Creeper near = mob(level, EntityType.CREEPER, 1.5, 0, 1.5, false);
        Creeper far = mob(level, EntityType.CREEPER, 7.5, 0, 7.5, false);
        // A pitch of 90 looks straight down, so the bottle lands at the player's feet.
        p.setXRot(90.0F);
        p.setItemInHand(InteractionHand.MAIN_HAND, potion(Items.SPLASH_POTION, ModPotions.STAMINA_0));
        p.useItem(InteractionHand.MAIN_HAND);
        // Ticks until no thrown potion is left within 8 blocks, capped at 40 ticks.
        for (int i = 0; i < 40 && !level.getEntitiesOfClass(AbstractThrownPotion.class, p.getBoundingBox().inflate(8)).isEmpty(); i++) level.tick();
        assertTrue(level.getEntitiesOfClass(AbstractThrownPotion.class, p.getBoundingBox().inflate(8)).isEmpty(), "the bottle broke");
        MobEffectInstance onNear = near.getEffect(ModEffects.STAMINA);
        assertNotNull(onNear);
        // The duration must be neither tiny nor the full value, since a splash scales it by each
        // target's distance from the impact.
        assertTrue(onNear.getDuration() > 20 && onNear.getDuration() < 2000, "scaled by the distance: " + onNear);
        // The thrower, standing on the impact point, is hit too.
        assertTrue(p.hasEffect(ModEffects.STAMINA));
        assertFalse(far.hasEffect(ModEffects.STAMINA));
        // The stamina speed modifier on the mob shows the effect applies its attribute change to
        // mobs as well as players.
        assertTrue(near.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(com.elrolor.spd.effect.StaminaEffect.MODIFIER_ID));
    }

    @Test
    void aLingeringPotionLeavesACloudThatGivesAQuarterOfTheDuration() {
        ServerLevel level = level(-1, 8);
        ServerPlayer p = player(level);
        // 1.5 blocks along +x from the player, close enough to be inside the cloud.
        Creeper near = mob(level, EntityType.CREEPER, 2.0, 0, 0.5, false);
        p.setXRot(90.0F);
        p.setItemInHand(InteractionHand.MAIN_HAND, potion(Items.LINGERING_POTION, ModPotions.HASTE_0));
        p.useItem(InteractionHand.MAIN_HAND);
        // Thirty ticks leave time for the bottle to land and the cloud to reach the creeper.
        tick(level, 30);
        MobEffectInstance haste = near.getEffect(ModEffects.HASTE);
        assertNotNull(haste);
        // The cloud's instance counts down while the test ticks, so a window below the top of 100
        // is allowed.
        assertTrue(haste.getDuration() <= 100 && haste.getDuration() > 80, haste.toString());
    }
}
