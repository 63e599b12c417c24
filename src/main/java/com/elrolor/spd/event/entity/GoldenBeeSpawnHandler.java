/*
 * Replaces a small share of wild bees with Golden Bees as they enter a server level. onJoin
 * filters the joining entity and rolls the bee's own random source. On success it cancels the
 * bee's join and adds a new Golden Bee with the same position, rotation and baby state, so the
 * original bee never enters the world.
 */
package com.elrolor.spd.event.entity;

import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.init.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Natural world spawning of {@link GoldenBeeEntity}. On every entity join event not loaded from disk,
 * a {@value CHANCE} (2%) chance converts a hiveless bee into a Golden Bee. The
 * bee's join is cancelled and a fresh Golden Bee is added in its place.
 */
@EventBusSubscriber(modid = "spd")
public final class GoldenBeeSpawnHandler {
    /** Per-spawn chance that a wild bee becomes a Golden Bee (2%). */
    private static final double CHANCE = 0.02;

    private GoldenBeeSpawnHandler() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        if (level.isClientSide())
            return;
        Entity entity = event.getEntity();
        // Excluding GoldenBeeEntity means the Golden Bee added below is not rolled again when its
        // own join fires this event.
        if (!(entity instanceof Bee bee) || entity instanceof GoldenBeeEntity)
            return;
        // Skip bees that already have a hive.
        if (bee.getHivePos() != null)
            return;
        if (bee.isNoAi() || !bee.isAlive() || event.loadedFromDisk())
            return;
        // nextDouble lies in [0,1), so only rolls below 0.02 go on: a roll of 0.013 converts the
        // bee, while 0.02 or higher keeps the ordinary bee.
        if (bee.getRandom().nextDouble() >= CHANCE)
            return;
        if (!(level instanceof ServerLevel server))
            return;
        GoldenBeeEntity golden = ModEntities.GOLDEN_BEE.get().create(server, EntitySpawnReason.NATURAL);
        if (golden == null)
            return;
        golden.snapTo(bee.getX(), bee.getY(), bee.getZ(), bee.getYRot(), bee.getXRot());
        golden.setBaby(bee.isBaby());
        event.setCanceled(true);
        server.addFreshEntity(golden);
    }
}
