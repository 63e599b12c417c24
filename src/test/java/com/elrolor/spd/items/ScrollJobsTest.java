/*
 * Checks each scroll by having a player read it in a fresh test level, then asserting on effects,
 * health, position, teams and entities. Most tests go through ItemPlay.read, which gives a stack
 * of two scrolls, right-clicks and ticks 21 times so the 20-tick use finishes. The assertions then
 * run on the same tick the read completed. Mobs are placed at chosen distances from the reader at
 * (0.5, 1, 0.5), so that the near ones are affected and the far ones are not. A test that reads a
 * second scroll builds a second level, so effects from the first read cannot carry over.
 */
package com.elrolor.spd.items;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.items.ItemPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.entity.cloud.ChallengeZoneEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import org.junit.jupiter.api.Test;

/** Each scroll read by a player: right-click, the 20-tick read, then finishUsingItem. */
class ScrollJobsTest {

    /**
     * Times the read against the 20-tick use: at 19 ticks nothing has happened, and after 21 ticks
     * the effect is on and one scroll is gone.
     */
    @Test
    void readingTakesTheUseTimeThenConsumesOneScroll() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "reader", 0.5, 1, 0.5);
        // CONSUME only starts the use; nothing is applied or used up on the click itself.
        assertEquals(InteractionResult.CONSUME, use(p, ModItems.SCROLL_OF_ANTI_MAGIC.get()));
        tick(level, 19);
        assertFalse(p.hasEffect(ModEffects.ANTI_MAGIC));
        assertEquals(2, p.getMainHandItem().getCount());
        // Two more ticks take the use past 20 ticks, so finishUsingItem has run.
        tick(level, 2);
        assertTrue(p.hasEffect(ModEffects.ANTI_MAGIC));
        // The tolerance of 2 allows for the tick or so the 400-tick effect may already have
        // counted down since it was applied.
        assertEquals(400, p.getEffect(ModEffects.ANTI_MAGIC).getDuration(), 2);
        assertEquals(1, p.getMainHandItem().getCount());
        // The use statistic is counted once, for the finished read and not for the click.
        assertEquals(1, p.getStats().getValue(Stats.ITEM_USED.get(ModItems.SCROLL_OF_ANTI_MAGIC.get())));
    }

    /**
     * Lullaby is read here because its DROWSY on the reader shows whether the scroll took effect.
     */
    @Test
    void aScrollIsRefusedUnderAntiMagicOrBlindedAndKeptWhenEitherComesMidRead() {
        ServerLevel level = level(0, 50);
        for (var effect : java.util.List.of(ModEffects.ANTI_MAGIC, ModEffects.BLINDED)) {
            // Each pass needs its own player, named after the effect's registry path, so the first
            // player's effect cannot affect the second pass.
            ServerPlayer p = player(level, "refused_" + effect.getKey().identifier().getPath(), 0.5, 1, 0.5);
            p.addEffect(new MobEffectInstance(effect, 200, 0));
            assertEquals(InteractionResult.FAIL, use(p, ModItems.SCROLL_OF_LULLABY.get()));
            // Even after the full use time the player is not using the item, has no DROWSY and
            // still holds both scrolls.
            tick(level, 21);
            assertFalse(p.isUsingItem());
            assertFalse(p.hasEffect(ModEffects.DROWSY));
            assertEquals(2, p.getMainHandItem().getCount());
        }
        // The blindness arrives 10 ticks into the read, and the read is then ticked past 20 ticks
        // in all: the scroll must still do nothing and stay in the hand.
        ServerPlayer late = player(level, "late", 0.5, 1, 0.5);
        use(late, ModItems.SCROLL_OF_LULLABY.get());
        tick(level, 10);
        late.addEffect(new MobEffectInstance(ModEffects.BLINDED, 200, 0));
        tick(level, 11);
        assertFalse(late.hasEffect(ModEffects.DROWSY));
        assertEquals(2, late.getMainHandItem().getCount());
    }

    /**
     * The near creeper is 4 blocks away and the far one 20. The bee is as close as the near
     * creeper but must not be frightened, so only monsters count.
     */
    @Test
    void terrorAndDreadFrightenMonstersInVisionWithTheReaderAsSource() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "terror", 0.5, 1, 0.5);
        Creeper near = mob(level, EntityType.CREEPER, 4.5, 1, 0.5, false);
        Creeper far = mob(level, EntityType.CREEPER, 20.5, 1, 0.5, false);
        Bee bee = mob(level, EntityType.BEE, 0.5, 1, 4.5, false);
        read(level, p, ModItems.SCROLL_OF_TERROR.get());
        assertTrue(near.hasEffect(ModEffects.TERROR));
        // The reader's UUID is stored on the target as the source of the fear.
        assertEquals(p.getUUID(), TerrorEffect.getSource(near));
        assertFalse(far.hasEffect(ModEffects.TERROR));
        assertFalse(bee.hasEffect(ModEffects.TERROR));

        // Dread gets a level of its own. Its source is read through TerrorEffect.getSource as
        // well, so both effects keep the source the same way.
        ServerLevel level2 = level(0, 50);
        ServerPlayer p2 = player(level2, "dread", 0.5, 1, 0.5);
        Creeper c = mob(level2, EntityType.CREEPER, 4.5, 1, 0.5, false);
        read(level2, p2, ModItems.SCROLL_OF_DREAD.get());
        assertTrue(c.hasEffect(ModEffects.DREAD));
        assertEquals(p2.getUUID(), TerrorEffect.getSource(c));
    }

    /**
     * Unlike terror, lullaby reaches the bee 3 blocks away and the reader, while a creeper 20
     * blocks off stays awake.
     */
    @Test
    void lullabyMakesTheReaderAndEverythingInVisionDrowsy() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "lullaby", 0.5, 1, 0.5);
        Bee bee = mob(level, EntityType.BEE, 3.5, 1, 0.5, false);
        Creeper far = mob(level, EntityType.CREEPER, 20.5, 1, 0.5, false);
        read(level, p, ModItems.SCROLL_OF_LULLABY.get());
        assertTrue(p.hasEffect(ModEffects.DROWSY));
        assertTrue(bee.hasEffect(ModEffects.DROWSY));
        assertFalse(far.hasEffect(ModEffects.DROWSY));
    }

    /**
     * The creeper 5 blocks away goes amok. The one 30 blocks away is not, but it still has the
     * reader as its target, so the alert reaches past vision.
     */
    @Test
    void rageAlertsMonstersAndSendsThoseInVisionAmokAndChallengePlantsAZone() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "rage", 0.5, 1, 0.5);
        Creeper near = mob(level, EntityType.CREEPER, 5.5, 1, 0.5, false);
        Creeper far = mob(level, EntityType.CREEPER, 30.5, 1, 0.5, false);
        read(level, p, ModItems.SCROLL_OF_RAGE.get());
        assertTrue(near.hasEffect(ModEffects.AMOK));
        assertFalse(far.hasEffect(ModEffects.AMOK));
        assertSame(p, far.getTarget());

        ServerLevel level2 = level(0, 50);
        ServerPlayer p2 = player(level2, "challenge", 0.5, 1, 0.5);
        Creeper c = mob(level2, EntityType.CREEPER, 5.5, 1, 0.5, false);
        read(level2, p2, ModItems.SCROLL_OF_CHALLENGE.get());
        assertTrue(c.hasEffect(ModEffects.AMOK));
        // Exactly one zone entity is spawned by the read.
        assertEquals(1, all(level2, ChallengeZoneEntity.class).size());
        // The zone's effect only shows after 10 more ticks, so it is applied while the zone ticks
        // and not at the moment of reading.
        tick(level2, 10);
        assertTrue(p2.hasEffect(ModEffects.CHALLENGE_ZONE));
    }

    /**
     * The reader must stay at y = 1.0, on the floor top, and land within 32 blocks on both x and
     * z; the sound check uses the sounds the test level records.
     */
    @Test
    void teleportationMovesTheReaderToASafeSpotWithin32Blocks() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "teleport", 0.5, 1, 0.5);
        read(level, p, ModItems.SCROLL_OF_TELEPORTATION.get());
        assertEquals(1.0, p.getY(), 1e-6);
        assertTrue(Math.abs(p.getX() - 0.5) <= 32 && Math.abs(p.getZ() - 0.5) <= 32);
        assertTrue(level.sounds.stream().anyMatch(s -> s.sound().value() == SoundEvents.ENDERMAN_TELEPORT));
    }

    /**
     * The village is registered at (400, 1, 300), well outside the 32-block teleport range, and
     * the reader must end up exactly on that block.
     */
    @Test
    void passageTakesTheReaderToTheNearestVillage() {
        ServerLevel level = level(0, 50);
        floor(level, 400, 0, 300, 8);
        level.addStructure(StructureTags.VILLAGE, new BlockPos(400, 1, 300));
        ServerPlayer p = player(level, "passage", 0.5, 1, 0.5);
        read(level, p, ModItems.SCROLL_OF_PASSAGE.get());
        assertEquals(new BlockPos(400, 1, 300), p.blockPosition());
    }

    /**
     * The offhand bow carries flame plus the binding and vanishing curses. After the read only
     * flame is left, still at level 1.
     */
    @Test
    void removeCurseStripsTheCursesOfTheOffhandItemOnly() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "curse", 0.5, 1, 0.5);
        var reg = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> flame = reg.getOrThrow(Enchantments.FLAME);
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(flame, 1);
        m.set(reg.getOrThrow(Enchantments.BINDING_CURSE), 1);
        m.set(reg.getOrThrow(Enchantments.VANISHING_CURSE), 1);
        ItemStack bow = new ItemStack(Items.BOW);
        bow.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.OFFHAND, bow);
        read(level, p, ModItems.SCROLL_OF_REMOVE_CURSE.get());
        ItemEnchantments left = p.getOffhandItem().get(DataComponents.ENCHANTMENTS);
        assertEquals(1, left.size());
        assertEquals(1, left.getLevel(flame));
    }

    /**
     * The reader starts at 10 of 20 health, which feeds the power in the formula below. The
     * creeper drops from 20 to 8.
     */
    @Test
    void retributionHurtsAndBlindsWhatTheReaderSeesThenBlindsAndWeakensTheReader() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "retribution", 0.5, 1, 0.5);
        p.setHealth(10.0F);
        Creeper c = mob(level, EntityType.CREEPER, 4.5, 1, 0.5, false);
        read(level, p, ModItems.SCROLL_OF_RETRIBUTION.get());
        // power = min(4, 4.45 x 0.5) = 2.225: round(20/10 + 20 x 2.225 x 0.225) = 12
        assertEquals(8.0F, c.getHealth(), 1e-4);
        assertTrue(c.hasEffect(ModEffects.BLINDED));
        // The reader loses no health: the cost is blindness and weakness only.
        assertEquals(10.0F, p.getHealth(), 1e-4);
        assertTrue(p.hasEffect(ModEffects.BLINDED) && p.hasEffect(ModEffects.WEAKNESS_SPD));
    }

    /**
     * The creeper is set to 10 health so that the 15 damage kills it. The reader starts at full
     * health, so losing 9 leaves 11.
     */
    @Test
    void psionicBlastHitsHarderAndCostsTheReaderLessPerTargetCaught() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "psionic", 0.5, 1, 0.5);
        Creeper c = mob(level, EntityType.CREEPER, 4.5, 1, 0.5, false);
        c.setHealth(10.0F);
        read(level, p, ModItems.SCROLL_OF_PSIONIC_BLAST.get());
        // round(20/2 + 10/2) = 15 kills it; the reader loses round(20 x 0.5 x 0.9) = 9
        assertFalse(c.isAlive());
        assertEquals(11.0F, p.getHealth(), 1e-4);
        assertTrue(p.hasEffect(ModEffects.BLINDED) && p.hasEffect(ModEffects.WEAKNESS_SPD));
    }

    /**
     * Both creepers are off to the side while the reader faces +x, so the charm does not depend on
     * facing.
     */
    @Test
    void sirensSongCharmsMonstersInVisionAndEnthrallsTheNearestOntoTheReadersTeam() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "siren", 0.5, 1, 0.5);
        p.setYRot(-90.0F); // looking toward +x, away from both
        Creeper nearest = mob(level, EntityType.CREEPER, 0.5, 1, -3.5, false);
        Creeper other = mob(level, EntityType.CREEPER, 0.5, 1, 6.5, false);
        read(level, p, ModItems.SCROLL_OF_SIRENS_SONG.get());
        // The nearest creeper, 3 blocks away, is both enthralled and charmed. The read must create
        // a team for the reader and put the creeper on it.
        assertTrue(nearest.hasEffect(ModEffects.ENTHRALLED));
        assertTrue(nearest.hasEffect(ModEffects.CHARMED));
        assertNotNull(p.getTeam());
        assertSame(p.getTeam(), nearest.getTeam());
        // The creeper 6 blocks away is only charmed, with the reader recorded as its charmer, and
        // it joins no team.
        assertFalse(other.hasEffect(ModEffects.ENTHRALLED));
        assertTrue(other.hasEffect(ModEffects.CHARMED));
        assertEquals(p.getUUID(), CharmedEffect.getCharmer(other));
        assertNull(other.getTeam());
    }
}
