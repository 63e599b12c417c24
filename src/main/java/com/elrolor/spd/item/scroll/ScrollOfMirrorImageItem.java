/*
 * Reading the scroll spawns NIMAGES mirror images near the reader, copies the reader onto each,
 * and adds each to the reader's ally team. Each image gets up to 12 random spots within 1.75
 * blocks on x and z, using heightmap ground when it is close in height. A spot is used only if the
 * image's box at that spot does not collide. If every attempt fails, the image is placed on the
 * reader's exact position without a collision check.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.util.AllyTeamHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Scroll of Mirror Image: spawns {@code NIMAGES} {@link MirrorImageEntity} copies of the
 * reader nearby and puts them on the reader's ally team.
 */
public class ScrollOfMirrorImageItem extends SpdScrollItem {

    /** Number of images per read. */
    private static final int NIMAGES = 2;

    public ScrollOfMirrorImageItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // spawnOne's result is ignored. Each call makes its own attempts, so one failed image does
        // not stop the next.
        for (int i = 0; i < NIMAGES; i++) spawnOne(level, player);
    }

    /**
     * Returns false only when the entity type's create call yields null. Otherwise an image is
     * always added, at worst on the reader.
     */
    private static boolean spawnOne(ServerLevel level, Player player) {
        RandomSource random = level.getRandom();
        // Pick a random spot near the caster (within 1.75 blocks on each axis).
        for (int attempt = 0; attempt < 12; attempt++) {
            // nextDouble is in [0,1), so the offset is in [-1.75, 1.75). For example, 0.9 gives
            // +1.4 blocks.
            double ox = player.getX() + (random.nextDouble() - 0.5) * 3.5;
            double oz = player.getZ() + (random.nextDouble() - 0.5) * 3.5;
            BlockPos pos = BlockPos.containing(ox, player.getY(), oz);
            // The column's top surface, ignoring leaves, can be far above or below the reader in
            // caves or under overhangs.
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    pos);
            // Snap to the heightmap ground when it is within 4 blocks of the caster's y;
            // otherwise keep the caster's y.
            double y = player.getY();
            // For a reader at y 64, ground at 62 (difference 2) is used, but ground at 70
            // (difference 6) leaves y at 64.
            if (Math.abs(ground.getY() - player.getY()) < 4) y = ground.getY();
            MirrorImageEntity img = ModEntities.MIRROR_IMAGE.get()
                    .create(level, EntitySpawnReason.NATURAL);
            // Returns before trying more spots, because later attempts would call the same create.
            if (img == null) return false;
            // Positioned before noCollision so the collision test uses the image's box at the
            // candidate spot.
            img.snapTo(ox, y, oz, player.getYRot(), 0);
            // Only accept a spot with no collision with solids.
            if (level.noCollision(img)) {
                // Called before addFreshEntity, so the image enters the level already set up from
                // the reader.
                img.duplicateFrom(player);
                level.addFreshEntity(img);
                // Team assignment comes after the entity is added to the level.
                AllyTeamHelper.assignAllyToLeaderTeam(level, player, img);
                return true;
            }
            // Try the next random spot
        }
        // Last-ditch: spawn at the player's current position
        MirrorImageEntity img = ModEntities.MIRROR_IMAGE.get()
                .create(level, EntitySpawnReason.NATURAL);
        // After 12 rejected spots, this fallback skips the collision check, so the image may
        // overlap the reader.
        if (img == null) return false;
        Vec3 p = player.position();
        img.snapTo(p.x, p.y, p.z, player.getYRot(), 0);
        img.duplicateFrom(player);
        level.addFreshEntity(img);
        AllyTeamHelper.assignAllyToLeaderTeam(level, player, img);
        return true;
    }
}
