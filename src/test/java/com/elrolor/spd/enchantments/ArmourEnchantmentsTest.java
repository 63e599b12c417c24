/*
 * Checks each armour enchantment by putting it on an iron chestplate on a player and then
 * triggering it: a mob's melee blow, direct damage of a given source, ticks spent in water, tall
 * grass or near a mob, or a jump. The wearer helper chains wear, which enchants through the Play
 * helper, with the optional test ring in the off hand; tests whose enchantment rolls a chance pass
 * true so the roll always succeeds. Tests that deal a second hit first tick 11 times, so the
 * second hit is not lost to the hurt cooldown left by the first. One test rewrites the
 * entity-class config file and restores it afterwards.
 */
package com.elrolor.spd.enchantments;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.enchantments.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.init.ModEffects;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import org.junit.jupiter.api.Test;

/** The armour enchantments on the wearer being hurt, ticking, jumping or targeted. */
class ArmourEnchantmentsTest {

    /** A player at (0.5, 0.5) wearing the enchantment on an iron chestplate. */
    static ServerPlayer wearer(ServerLevel level, String id, int lvl, boolean ring) {
        // Standing at the block centre (0.5, 0, 0.5), so mobs placed at fixed offsets end up at
        // known distances.
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        wear(level, p, id, lvl);
        // The ring goes in the off hand, the only slot that makes a chance certain.
        if (ring) ring(p);
        return p;
    }

    static void wear(ServerLevel level, LivingEntity e, String id, int lvl) {
        // The enchantment is looked up by id in the level's registry, so the id must match one the
        // mod registers.
        ItemStack chest = enchanted(level, Items.IRON_CHESTPLATE, id, lvl);
        // Only one enchantment was added, so the first key is it; this guards against an id whose
        // enchantment refuses chestplates.
        assertTrue(chest.getEnchantments().keySet().iterator().next().value().canEnchant(chest), id + " takes armour");
        e.setItemSlot(EquipmentSlot.CHEST, chest);
    }

    @Test
    void affectionCharmsTheAttackerWhoThenCannotTargetOrHitTheWearer() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "affection", 1, true);
        // 1.5 blocks along +z, within melee reach of the wearer.
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        c.setTarget(p);
        // True means the blow landed, which is what triggers the charm.
        assertTrue(c.doHurtTarget(level, p));
        assertEquals(200, c.getEffect(ModEffects.CHARMED).getDuration());
        assertNull(c.getTarget());
        // Setting the target again is refused while the mob is charmed.
        c.setTarget(p);
        assertNull(c.getTarget());

        // Eleven ticks pass the wearer's hurt cooldown, so a failed hit below is the charm's doing
        // and not the cooldown's.
        tick(level, 11);
        float hp = p.getHealth();
        assertFalse(c.doHurtTarget(level, p));
        assertEquals(hp, p.getHealth(), 1e-4);

        // Read after the 11 ticks, so it is lower than the 200 seen above.
        int left = c.getEffect(ModEffects.CHARMED).getDuration();
        c.hurtServer(level, level.damageSources().generic(), 1.0F);
        // Each hit the charmed mob takes cuts 100 ticks from what is left of the charm.
        assertEquals(left - 100, c.getEffect(ModEffects.CHARMED).getDuration());
    }

    @Test
    void antiMagicTakesARollOffMagicDamageOnly() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "anti_magic", 3, false);
        p.hurtServer(level, level.damageSources().magic(), 10.0F);
        // The damage minus the health lost from 20; for example, ending at 14 health means 6 taken
        // and a cut of 4.
        float cut = 10.0F - (20.0F - p.getHealth());
        // The cut is a roll, so only its range is checked.
        assertTrue(cut >= 2.0F && cut <= 6.0F, "cut " + cut);

        tick(level, 11);
        float hp = p.getHealth();
        // Generic damage is not magic, so the full 3 must land.
        p.hurtServer(level, level.damageSources().generic(), 3.0F);
        assertEquals(hp - 3.0F, p.getHealth(), 1e-4);
    }

    @Test
    void bloodyThornsMakesTheAttackerBleed() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "bloody_thorns", 1, true);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        c.doHurtTarget(level, p);
        assertTrue(c.hasEffect(ModEffects.BLEEDING));
        // Bleeding starts at level 4.
        assertEquals(4.0F, BleedingEffect.getLevel(c), 1e-4);
    }

    @Test
    void brimstoneRefusesBurningCancelsFireDamageAndHalvesCampfire() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "brimstone", 1, false);
        p.addEffect(new MobEffectInstance(ModEffects.BURNING, 100, 0));
        // The burning effect is refused outright, not added and then removed.
        assertFalse(p.hasEffect(ModEffects.BURNING));
        p.igniteForSeconds(4.0F);
        // Fire damage is cancelled: the hurt call reports failure and health stays at 20.
        assertFalse(p.hurtServer(level, level.damageSources().onFire(), 1.0F));
        assertEquals(20.0F, p.getHealth(), 1e-4);
        // The burn from igniting for 4 seconds is put out as well.
        assertEquals(0, p.getRemainingFireTicks());
        p.hurtServer(level, level.damageSources().campfire(), 4.0F);
        // 4 campfire damage halved to 2 takes 20 down to 18.
        assertEquals(18.0F, p.getHealth(), 1e-4);
    }

    @Test
    void camouflageMakesAWearerHiddenInTallGrassInvisible() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "camouflage", 1, false);
        // Two stacked tall-grass blocks fill the wearer's column at heights 0 and 1.
        level.setBlock(new BlockPos(0, 0, 0), Blocks.TALL_GRASS.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, 1, 0), Blocks.TALL_GRASS.defaultBlockState(), 3);
        tick(level, 10);
        MobEffectInstance inv = p.getEffect(ModEffects.TRUE_INVISIBILITY);
        assertNotNull(inv);
        // Sixty ticks is the length of the invisibility this enchantment grants.
        assertEquals(60, inv.getDuration());
    }

    @Test
    void entanglementGrowsHerbalArmourThatSoaksTheNextHitAndAJumpClearsIt() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "entanglement", 1, true);
        p.hurtServer(level, level.damageSources().generic(), 4.0F);
        // The first hit is not soaked: the full 4 lands, and the herbal armour comes afterwards.
        assertEquals(16.0F, p.getHealth(), 1e-4);
        assertTrue(p.hasEffect(ModEffects.HERBAL_ARMOR));

        tick(level, 11);
        p.hurtServer(level, level.damageSources().generic(), 4.0F); // 3 soaked
        // Of the 4, 3 are soaked, so only 1 lands and 16 becomes 15.
        assertEquals(15.0F, p.getHealth(), 1e-4);

        // 25 ticks of standing still leave the armour in place.
        tick(level, 25);
        assertTrue(p.hasEffect(ModEffects.HERBAL_ARMOR));
        p.setJumping(true);
        // One tick with the jumping flag set is enough to clear the armour.
        level.tick();
        assertFalse(p.hasEffect(ModEffects.HERBAL_ARMOR));
    }

    @Test
    void flowSpeedsTheWearerInWaterAndStopsOnLeavingIt() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "flow", 1, false);
        // Water in the wearer's own block puts the player in water.
        level.setBlock(new BlockPos(0, 0, 0), Blocks.WATER.defaultBlockState(), 3);
        // Two ticks let the tick handler notice the change.
        tick(level, 2);
        assertEquals(1.0, p.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY), 1e-6);
        // Swim speed goes to 2, double the 1.0 it returns to below.
        assertEquals(2.0, p.getAttributeValue(NeoForgeMod.SWIM_SPEED), 1e-6);

        level.setBlock(new BlockPos(0, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        // After leaving the water, both attributes drop back to their out-of-water values within
        // two ticks.
        tick(level, 2);
        assertEquals(0.0, p.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY), 1e-6);
        assertEquals(1.0, p.getAttributeValue(NeoForgeMod.SWIM_SPEED), 1e-6);
    }

    @Test
    void obfuscationMakesMobsMissTheWearerAboutHalfTheTime() {
        // The roll goes through ProcPower.multiplier, not ProcPower.chance, so the ring cannot force it: at level 1 a mob notices the wearer half the time.
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "obfuscation", 1, false);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        int seen = 0;
        for (int i = 0; i < 60; i++) {
            // Clearing first makes each setTarget a fresh attempt to notice the wearer.
            c.setTarget(null);
            c.setTarget(p);
            if (c.getTarget() == p) seen++;
        }
        // At even odds, 60 rolls all landing the same way has a chance of 2 × 0.5^60, so this only
        // fails when the roll is not a real mix.
        assertTrue(seen > 0 && seen < 60, "seen " + seen);
    }

    @Test
    void potentialFeedsTheWearerWhenHit() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "potential", 1, true);
        p.getFoodData().setFoodLevel(10);
        // Zero saturation makes any gain from the hit visible.
        p.getFoodData().setSaturation(0.0F);
        p.hurtServer(level, level.damageSources().generic(), 2.0F);
        assertEquals(11, p.getFoodData().getFoodLevel());
        // One hit adds 1 food and 1 saturation.
        assertEquals(1.0F, p.getFoodData().getSaturationLevel(), 1e-4);
    }

    @Test
    void repulsionPushesTheMeleeAttackerAway() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "repulsion", 1, true);
        // The creeper stands 1.5 blocks along +x, so the push is expected along +x only.
        Creeper c = mob(level, EntityType.CREEPER, 2.0, 0, 0.5, false);
        // The earlier velocity is subtracted so only the push is measured.
        Vec3 before = c.getDeltaMovement();
        c.doHurtTarget(level, p);
        Vec3 push = c.getDeltaMovement().subtract(before);
        assertEquals(1.1, push.x, 1e-6);
        assertEquals(0.35, push.y, 1e-6);
        // The creeper has the same z as the wearer, so no part of the push goes along z.
        assertEquals(0.0, push.z, 1e-6);
    }

    @Test
    void repulsionLeavesAnAttackerThatResistsItsKnockbackWhereItIs() throws Exception {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "repulsion", 1, true);
        Creeper boss = mob(level, EntityType.CREEPER, 2.0, 0, 0.5, false);
        // The config file that sorts entity types into classes.
        Path file = FMLPaths.CONFIGDIR.get().resolve("spd/entity_classes.toml");
        // The file is saved first so the finally block can put it back.
        String original = Files.readString(file);
        try {
            // Marks creepers as bosses for this one hit.
            Files.writeString(file, "boss = [\"minecraft:creeper\"]\n");
            StandInLoader.reloadConfigs();
            boss.doHurtTarget(level, p);
        } finally {
            Files.writeString(file, original);
            // Restoring and reloading in finally keeps the boss entry from leaking into other
            // tests, even if the hit throws.
            StandInLoader.reloadConfigs();
        }
        // A creeper counted as a boss is not moved at all.
        assertEquals(Vec3.ZERO, boss.getDeltaMovement());
    }

    @Test
    void swiftnessSpeedsTheWearerOnlyWithNoEnemyNear() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "swiftness", 1, false);
        // The base value, not the current one, so the multiplier below is measured against the
        // unmodified speed.
        double base = p.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        tick(level, 4);
        // With no enemy near, speed rises by a fifth: 1.2 times base.
        assertEquals(base * 1.2, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // A creeper 2 blocks away counts as an enemy near.
        mob(level, EntityType.CREEPER, 2.5, 0, 0.5, false);
        tick(level, 4);
        assertEquals(base, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void viscosityDefersPartOfTheHitAndDealsItLater() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = wearer(level, "viscosity", 1, false);
        p.hurtServer(level, level.damageSources().generic(), 12.0F);
        // Of the 12 damage, 10 lands now and 2 is deferred.
        assertEquals(10.0F, p.getHealth(), 1e-4);
        assertTrue(p.hasEffect(ModEffects.DEFERRED_DAMAGE));
        tick(level, 40);
        // The deferred 2 lands within 40 ticks: 10 becomes 8, and the effect is gone.
        assertEquals(8.0F, p.getHealth(), 1e-4);
        assertFalse(p.hasEffect(ModEffects.DEFERRED_DAMAGE));
    }
}
