/*
 * Moves a player's prismatic guard through a cycle. While the player has the effect and saved
 * state, each server tick regenerates the stored HP and watches for hostile aggro nearby; emerge
 * then spawns an owned image from that state and removes the effect. storeImage reverses this by
 * saving the image's state back onto the player and reapplying the effect, so only one side of the
 * cycle is live at a time. onEffectRemove blocks removal of the effect unless it goes through
 * forceRemoveEffect, which sets the ALLOW_REMOVE thread-local flag.
 */
package com.elrolor.spd.event.entity;

import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticGuardState;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.util.AllyTeamHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Prismatic Guard state machine. This handler:
 * <ol>
 *   <li>Watches every tick for players carrying the effect. When a hostile mob
 *       targets the player, or has a target while within 12 blocks, spawn a
 *       {@link PrismaticImageEntity} clone owned by the player, then strip the
 *       effect.</li>
 *   <li>Regenerates the stored host HP by 1 every 10 seconds.</li>
 *   <li>Stores an image's state back into its owner and reapplies the effect.</li>
 * </ol>
 */
@EventBusSubscriber(modid = "spd")
public final class PrismaticGuardHandlers {
    /** Re-entrancy guard: our internal removeEffect should bypass the cancel. */
    public static final ThreadLocal<Boolean> ALLOW_REMOVE = ThreadLocal.withInitial(() -> false);

    private static final int REGEN_INTERVAL = 200;   // 10s @ 20TPS
    /**
     * Used as the inflate size of the search box, a cube reaching 12 blocks beyond the player's
     * box, and squared (144) as a spherical distance limit.
     */
    private static final double SPAWN_RANGE = 12.0;

    private PrismaticGuardHandlers() {}

    /** Helper for our own code — bypasses the cancel handler. */
    public static void forceRemoveEffect(LivingEntity entity) {
        ALLOW_REMOVE.set(true);
        try {
            entity.removeEffect(ModEffects.PRISMATIC_GUARD);
        } finally {
            // Resetting in finally keeps the flag from staying true on this thread if removeEffect
            // throws, which would let later outside removals through.
            ALLOW_REMOVE.set(false);
        }
    }

    /** Block removal (e.g. milk) of the effect unless done through forceRemoveEffect. */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.PRISMATIC_GUARD)) return;
        // The flag is true only inside forceRemoveEffect, so any other removal of this effect on
        // the thread is cancelled.
        if (Boolean.TRUE.equals(ALLOW_REMOVE.get())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        if (!player.hasEffect(ModEffects.PRISMATIC_GUARD)) return;

        PrismaticGuardState state = PrismaticGuardState.read(player);
        if (state == null) {
            // Effect present but no stored state — drop the effect.
            forceRemoveEffect(player);
            return;
        }

        // Only one prismatic image per player: if one is already active, strip the effect.
        if (findActive(level, player) != null) {
            forceRemoveEffect(player);
            return;
        }

        // Regen stored host HP by 1 every 10s.
        if (player.tickCount % REGEN_INTERVAL == 0) {
            // tickCount is the player's own counter, so regen runs at ticks 200, 400 and so on;
            // the state is written back only when regenOne actually changed hp.
            float before = state.hp;
            state.regenOne();
            if (state.hp != before) PrismaticGuardState.write(player, state);
        }

        // Spawn a prismatic image when aggro is detected nearby.
        if (!shouldEmerge(level, player)) return;
        emerge(level, player, state);
    }

    /** Whether any hostile mob within 12 blocks targets the player, or has
     *  any target while within 12 blocks of the player. */
    private static boolean shouldEmerge(ServerLevel level, Player player) {
        // Dead mobs, mobs that are not Enemy, and both image types are filtered out, so images
        // never set off an emergence.
        List<Mob> hostiles = level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(SPAWN_RANGE),
                candidate -> candidate.isAlive()
                        && candidate instanceof Enemy
                        && !(candidate instanceof PrismaticImageEntity)
                        && !(candidate instanceof MirrorImageEntity));
        for (Mob hostile : hostiles) {
            LivingEntity tgt = hostile.getTarget();
            // A mob targeting the player counts anywhere in the box, even in a corner farther than
            // 12 blocks away. A mob with some other target must be inside the 12-block sphere: one
            // at dx=10, dz=10 (distance squared 200, above 144) chasing another entity does not
            // count.
            if (tgt == player) return true;
            if (tgt != null && hostile.distanceToSqr(player) < SPAWN_RANGE * SPAWN_RANGE) {
                return true;
            }
        }
        return false;
    }

    private static void emerge(ServerLevel level, Player player, PrismaticGuardState state) {
        PrismaticImageEntity img = ModEntities.PRISMATIC_IMAGE.get()
                .create(level, EntitySpawnReason.MOB_SUMMONED);
        if (img == null) return;
        // Spawn at a slight offset from the player + land flush on the ground
        // via heightmap so it doesn't hover or spawn inside the player.
        double ox = player.getX() + (level.getRandom().nextDouble() - 0.5) * 2.5;
        // Each offset is (r - 0.5) * 2.5 with r in [0,1), so it lies between -1.25 and just under
        // 1.25 blocks on each axis.
        double oz = player.getZ() + (level.getRandom().nextDouble() - 0.5) * 2.5;
        BlockPos ground = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(ox, player.getY(), oz));
        // The heightmap gives the top of the column, which under a roof or in a cave can be far
        // from the player, so its Y is used only within 4 blocks: a player at 64 with a surface at
        // 66 spawns the image at 66, while a surface at 90 keeps it at 64.
        double y = Math.abs(ground.getY() - player.getY()) < 4 ? ground.getY() : player.getY();
        img.snapTo(ox, y, oz, player.getYRot(), 0f);
        if (!level.noCollision(img)) {
            // Fall back to the player's position rather than spawning inside a block.
            img.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0f);
        }
        // The owner and state are set before the image joins the level, and team assignment comes
        // after addFreshEntity, once the image is in the level.
        img.setOwnerUUID(player.getUUID());
        state.applyTo(img);
        img.setInvokedMaxHp(state.maxHp);
        level.addFreshEntity(img);
        AllyTeamHelper.assignAllyToLeaderTeam(level, player, img);

        // The effect expires once the image spawns.
        forceRemoveEffect(player);
    }

    /** Query the level for any live PrismaticImageEntity owned by the given player. */
    public static PrismaticImageEntity findActive(ServerLevel level, Player player) {
        // Only images inside a box reaching 64 blocks beyond the player's box are found. A match
        // needs the same owner UUID, must be alive and must not be finalized as downed, so a
        // downed image that is not yet finalized still counts as active.
        List<PrismaticImageEntity> nearby = level.getEntitiesOfClass(PrismaticImageEntity.class,
                player.getBoundingBox().inflate(64.0));
        for (PrismaticImageEntity img : nearby) {
            if (player.getUUID().equals(img.getOwnerUUID()) && img.isAlive() && !img.isDownedFinalized()) {
                return img;
            }
        }
        return null;
    }

    /** Store the image's state back into the owning player and reapply the effect;
     *  an image without a player owner is simply discarded. */
    public static void storeImage(PrismaticImageEntity img) {
        if (!(img.level() instanceof ServerLevel level)) return;
        LivingEntity owner = img.getOwner();
        if (!(owner instanceof Player player)) {
            img.discard();
            return;
        }
        // The image's current state overwrites the player's stored state, so the next onPlayerTick
        // finds state and no live image, and can emerge again once aggro returns.
        PrismaticGuardState fresh = PrismaticGuardState.fromEntity(img);
        PrismaticGuardState.write(player, fresh);
        // Re-attach the infinite-duration effect.
        player.addEffect(new MobEffectInstance(ModEffects.PRISMATIC_GUARD, -1, 0, /*ambient*/ false, /*visible*/ false, /*icon*/ true));
        // Tear down the image without killing-credit.
        img.discardWithoutDeath();
    }
}
