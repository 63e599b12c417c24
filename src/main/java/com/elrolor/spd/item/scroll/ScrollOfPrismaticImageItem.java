/*
 * Reading the scroll manages a single prismatic image per player through three exclusive branches,
 * each ending in a return. A live image found by PrismaticGuardHandlers comes first. Next comes a
 * fresh summon when the player has neither the PRISMATIC_GUARD effect nor stored
 * PrismaticGuardState. Last comes a refresh of stored state. The player-side state and the
 * infinite PRISMATIC_GUARD effect stand in for the image when no entity exists. The spawn branch
 * writes state taken from the new entity so the two stay in step.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticGuardState;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.event.entity.PrismaticGuardHandlers;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.util.AllyTeamHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Scroll of Prismatic Image.
 *
 * <p>If an active prismatic image exists, reading heals it to full (reviving it if downed).
 * Otherwise, with no stored guard state, a fresh image is summoned at 50% of the reader's
 * max HP (floor 10). With stored state but no image, the state is healed to full and the
 * Prismatic Guard effect is ensured.</p>
 */
public class ScrollOfPrismaticImageItem extends SpdScrollItem {

    public ScrollOfPrismaticImageItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // The live image is checked first, so stored state and the effect are not touched while an
        // image exists.
        PrismaticImageEntity active = PrismaticGuardHandlers.findActive(level, player);
        if (active != null) {
            active.setHealth(active.getMaxHealth());
            // Health is set again after recoverFromDowned, so the image ends at full health
            // whatever that call leaves.
            if (active.isDowned()) {
                active.recoverFromDowned();
                active.setHealth(active.getMaxHealth());
            }
            return;
        }
        // Reached only when both markers are absent. Either one alone sends control to the
        // stored-state branch below.
        if (!player.hasEffect(ModEffects.PRISMATIC_GUARD)
                && !PrismaticGuardState.has(player)) {
            // Summon a fresh clone at 50% max HP (floor 10).
            float maxHp = Math.max(10f, player.getMaxHealth() * 0.5f);
            // For a reader with 30 max HP this gives 15; with 16 max HP the 8 is raised to the
            // floor of 10.
            PrismaticGuardState state = PrismaticGuardState.createFresh(maxHp);
            // If the entity can't be created, stash the state and mark the player only.
            PrismaticImageEntity img = ModEntities.PRISMATIC_IMAGE.get()
                    .create(level, EntitySpawnReason.MOB_SUMMONED);
            if (img == null) {
                PrismaticGuardState.write(player, state);
                // Duration -1 makes the effect infinite. The flags hide particles but show the
                // icon.
                player.addEffect(new MobEffectInstance(ModEffects.PRISMATIC_GUARD, -1, 0,
                        false, false, true));
                return;
            }
            // Spawn adjacent (within 1.25 blocks on each axis), snap to ground like the mirror image scroll.
            double ox = player.getX() + (level.getRandom().nextDouble() - 0.5) * 2.5;
            double oz = player.getZ() + (level.getRandom().nextDouble() - 0.5) * 2.5;
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.containing(ox, player.getY(), oz));
            // Uses heightmap ground only when it is within 4 blocks of the reader's y. For
            // example, ground at 62 is used for a reader at 64, but ground at 70 is not.
            double y = Math.abs(ground.getY() - player.getY()) < 4 ? ground.getY() : player.getY();
            img.snapTo(ox, y, oz, player.getYRot(), 0);
            img.duplicateFrom(player);
            // Record the spawn-time max HP as the invoked max HP.
            img.setInvokedMaxHp(img.getMaxHealth());
            level.addFreshEntity(img);
            AllyTeamHelper.assignAllyToLeaderTeam(level, player, img);
            // Written after the entity is added, so the stored state is taken from the live image.
            PrismaticGuardState.write(player, PrismaticGuardState.fromEntity(img));
            return;
        }
        // Recast with stored state: restore it to full HP and make sure the effect is present.
        PrismaticGuardState state = PrismaticGuardState.read(player);
        // Reached when the player has the effect but read returns null. The same 50%-with-floor-10
        // formula is then used.
        if (state == null) {
            state = PrismaticGuardState.createFresh(Math.max(10f, player.getMaxHealth() * 0.5f));
        }
        // Heals the state and writes it back before checking the effect, so the state is refreshed
        // even when the effect is already present.
        state.healToFull();
        PrismaticGuardState.write(player, state);
        // Adds the effect only when it is missing, leaving an existing PRISMATIC_GUARD instance as
        // it is.
        if (!player.hasEffect(ModEffects.PRISMATIC_GUARD)) {
            player.addEffect(new MobEffectInstance(ModEffects.PRISMATIC_GUARD, -1, 0,
                    false, false, true));
        }
    }
}
