/*
 * On the server, replaces a newly spawned vanilla Bee with a GoldenBeeEntity at a 1-in-50 chance,
 * if the bee is alive, has AI and has no hive. Position, rotation and baby state are copied over.
 * Golden bees and bees loaded from disk are never re-rolled.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.entity.GoldenBeeEntity;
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
 * Roughly 1 in 50 bees joining the level is replaced with a {@link GoldenBeeEntity}.
 * Bees with a hive position, bees without AI and dead bees are skipped.
 */
@EventBusSubscriber(modid = "spd")
public final class GoldenBeeSpawnHandler {

    /**
     * Equals 0.02, so a nextDouble() below it, such as 0.015, triggers replacement.
     */
    private static final double CHANCE = 1.0 / 50.0;

    private GoldenBeeSpawnHandler() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (event.loadedFromDisk()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof Bee bee) || entity instanceof GoldenBeeEntity) return;
        if (bee.getHivePos() != null) return;
        if (bee.isNoAi() || !bee.isAlive()) return;
        if (bee.getRandom().nextDouble() >= CHANCE) return;

        if (!(level instanceof ServerLevel server)) return;

        GoldenBeeEntity golden = ModEntities.GOLDEN_BEE.get()
            .create(server, EntitySpawnReason.NATURAL);
        // If create yields null, the original bee joins unchanged.
        if (golden == null) return;
        golden.snapTo(bee.getX(), bee.getY(), bee.getZ(), bee.getYRot(), bee.getXRot());
        golden.setBaby(bee.isBaby());

        // Cancelling keeps the original bee out of the level, so only the golden one is added.
        event.setCanceled(true);
        server.addFreshEntity(golden);
    }
}
