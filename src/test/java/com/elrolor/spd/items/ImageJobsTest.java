/*
 * Reads the mirror image and prismatic image scrolls as a player in a test level and follows the
 * summoned images through their lives. The tests check what the images copy from the reader, how
 * they fight and when they vanish. They also check how the prismatic image is stored with the
 * player through PrismaticGuardState and brought back. Each test builds its own level and player
 * and ticks the level by hand, so timings such as the mirror image's lifetime can be pinned
 * between two tick counts.
 */
package com.elrolor.spd.items;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.items.ItemPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticGuardState;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModItems;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The images the mirror and prismatic image scrolls summon, as they live in the level. */
class ImageJobsTest {

    @Test
    void mirrorImageMakesTwoArmedInvisibleCopiesOnTheReadersTeamThatFightItsEnemiesAndVanish() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "mirror", 0.5, 1, 0.5);
        // The bow goes into inventory slot 3 and the shield into the offhand, and both images must
        // then hold the bow in the main hand and the shield in the offhand.
        p.getInventory().setItem(3, new ItemStack(Items.BOW));
        p.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        read(level, p, ModItems.SCROLL_OF_MIRROR_IMAGE.get());
        List<MirrorImageEntity> images = all(level, MirrorImageEntity.class);
        assertEquals(2, images.size());
        for (MirrorImageEntity img : images) {
            assertSame(p, img.getOwner());
            assertEquals(p.getGameProfile().name(), img.getSkinName());
            assertTrue(img.getMainHandItem().is(Items.BOW) && img.getOffhandItem().is(Items.SHIELD));
            assertEquals(1.0F, img.getMaxHealth());
            assertTrue(img.hasEffect(ModEffects.TRUE_INVISIBILITY));
            assertNotNull(img.getTeam());
            // The assertNotNull above comes first so that a player and image who both lack a team
            // cannot pass this same-team check.
            assertSame(p.getTeam(), img.getTeam());
            assertTrue(img.distanceTo(p) < 3.0);
        }
        // one image fights alone, so no arrow of the other (1 HP each) can cut across it
        MirrorImageEntity img = images.get(0);
        images.get(1).discard();
        Creeper enemy = mob(level, EntityType.CREEPER, 0.5, 1, 9.5, false);
        int t = 0;
        while (enemy.getHealth() == enemy.getMaxHealth() && t++ < 600) level.tick(); // arrows spread, some miss
        assertSame(enemy, img.getTarget());
        assertTrue(enemy.getHealth() < enemy.getMaxHealth(), "the image shot the enemy");
        enemy.discard();
        // Together with the t ticks already run, this makes 3550 ticks since reading. The image
        // must still be there then, and 60 ticks later, at 3610, it must be gone.
        tick(level, 3550 - t);
        assertFalse(img.isRemoved());
        tick(level, 60);
        assertTrue(img.isRemoved());
        assertTrue(all(level, MirrorImageEntity.class).isEmpty());
    }

    @Test
    void aTridentAMirrorImageThrowsCannotBePickedUpByAPlayer() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "mirror", 0.5, 1, 0.5);
        p.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TRIDENT));
        read(level, p, ModItems.SCROLL_OF_MIRROR_IMAGE.get());
        all(level, MirrorImageEntity.class).get(1).discard();
        // A bee going for the player gives the remaining image a target to throw at.
        mob(level, EntityType.BEE, 0.5, 1, 9.5, false).setTarget(p);
        int t = 0;
        while (all(level, ThrownTrident.class).isEmpty() && t++ < 600) level.tick();
        ThrownTrident thrown = all(level, ThrownTrident.class).get(0);
        all(level, MirrorImageEntity.class).get(0).discard(); // so it can't take the trident back
        tick(level, 60);
        assertTrue(thrown.isInGround(), "the image threw its trident and it came down");
        // The player is moved onto the landed trident and given 5 ticks; the trident must still be
        // in the level, so a player cannot pick it up.
        p.teleportTo(thrown.getX(), thrown.getY(), thrown.getZ());
        tick(level, 5);
        assertFalse(thrown.isRemoved(), "the copy stays where it fell");
    }

    @Test
    void prismaticImageIsAVisibleGuardWithHalfTheReadersHealthStoredWhenIdleAndBroughtBackAfterTheNextScroll() {
        ServerLevel level = level(0, 50);
        ServerPlayer p = player(level, "prism", 0.5, 1, 0.5);
        p.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        read(level, p, ModItems.SCROLL_OF_PRISMATIC_IMAGE.get());
        PrismaticImageEntity img = all(level, PrismaticImageEntity.class).get(0);
        // 10 is half of a player's default maximum health of 20.
        assertEquals(10.0F, img.getMaxHealth());
        assertFalse(img.hasEffect(ModEffects.TRUE_INVISIBILITY));
        assertSame(p.getTeam(), img.getTeam());
        assertTrue(PrismaticGuardState.has(p));

        // nobody around: after 60 idle ticks it is stored with the player, behind a guard nothing else removes
        img.hurtServer(level, level.damageSources().generic(), 4.0F);
        tick(level, 61);
        assertTrue(img.isRemoved());
        assertTrue(p.hasEffect(ModEffects.PRISMATIC_GUARD));
        // removeEffect returns false, so this call cannot take the guard away.
        assertFalse(p.removeEffect(ModEffects.PRISMATIC_GUARD));
        assertEquals(6.0F, PrismaticGuardState.read(p).hp, 1e-4);

        // the next scroll heals the stored image; it comes out when a monster goes for the player
        read(level, p, ModItems.SCROLL_OF_PRISMATIC_IMAGE.get());
        // Reading the scroll again restores the stored health to the full 10 without spawning an
        // image.
        assertEquals(10.0F, PrismaticGuardState.read(p).hp, 1e-4);
        assertTrue(all(level, PrismaticImageEntity.class).isEmpty());
        Creeper c = mob(level, EntityType.CREEPER, 6.5, 1, 0.5, false);
        c.setTarget(p);
        // A single tick after a creeper targets the player brings the image back at 10 health,
        // holding the shield, and takes the guard effect away.
        level.tick();
        PrismaticImageEntity back = all(level, PrismaticImageEntity.class).get(0);
        assertEquals(10.0F, back.getHealth(), 1e-4);
        assertTrue(back.getOffhandItem().is(Items.SHIELD));
        assertFalse(p.hasEffect(ModEffects.PRISMATIC_GUARD));
    }

    @Test
    void aDownedPrismaticImageRecoversWhenHealedAndVanishesWithItsStateOtherwise() {
        // The test runs once with healing and once without, each with its own level and a player
        // named for the case.
        for (boolean healed : new boolean[] {true, false}) {
            ServerLevel level = level(0, 50);
            ServerPlayer p = player(level, "downed_" + healed, 0.5, 1, 0.5);
            read(level, p, ModItems.SCROLL_OF_PRISMATIC_IMAGE.get());
            PrismaticImageEntity img = all(level, PrismaticImageEntity.class).get(0);
            Creeper c = mob(level, EntityType.CREEPER, 3.5, 1, 0.5, false);
            c.setTarget(img);
            // 50 is far above its maximum of 10, yet the image is downed at 0.01 health instead of
            // dying, and the creeper loses it as a target.
            img.hurtServer(level, level.damageSources().mobAttack(c), 50.0F);
            assertTrue(img.isDowned() && img.isAlive() && !img.isRemoved());
            assertEquals(0.01F, img.getHealth(), 1e-4);
            assertNull(c.getTarget());
            // While the image is downed, hits are refused and setTarget onto it does not stick.
            assertFalse(img.hurtServer(level, level.damageSources().generic(), 5.0F));
            c.setTarget(img);
            assertNull(c.getTarget());
            if (healed) {
                // Healing after 20 ticks, while the image is still downed, brings it back up on
                // the next tick.
                tick(level, 20);
                img.heal(4.0F);
                level.tick();
                assertFalse(img.isDowned());
                assertFalse(img.isRemoved());
            } else {
                // Left alone for 101 ticks, the image is removed, and the stored state and the
                // guard effect go with it.
                tick(level, 101);
                assertTrue(img.isRemoved());
                assertFalse(PrismaticGuardState.has(p));
                assertFalse(p.hasEffect(ModEffects.PRISMATIC_GUARD));
            }
        }
    }
}
