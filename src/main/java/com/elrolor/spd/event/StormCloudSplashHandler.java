/*
 * Turns a thrown storm-cloud potion into a storm cloud entity where it lands, on the server only.
 * The impact handler runs at high priority and keeps only thrown potions whose stack matches the
 * storm potion. It then finds an open-air block near the impact, using the hit result when it can
 * read one reflectively and the projectile's own position otherwise. A cloud is spawned centred in
 * that block and seeded with it, and glass-break and rain sounds play there.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.entity.cloud.StormCloudEntity;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

@EventBusSubscriber(modid = "spd")
public final class StormCloudSplashHandler {
    private StormCloudSplashHandler() {
    }

    /**
     * Caps how many positions the air search examines. A cap of 64 covers every block within three
     * steps of the start (1 + 6 + 18 + 38 = 63) plus one block four steps away.
     */
    private static final int AIR_SEARCH_LIMIT = 64;
    private static final Identifier STORM_ID = Identifier.fromNamespaceAndPath("spd", "potion_of_storm_clouds");

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile proj = event.getProjectile();
        if (proj.level().isClientSide()) return;

        if (!isThrownPotion(proj)) return;

        ItemStack item = getPotionItem(proj);
        // The reflective read returns EMPTY when the projectile has no usable getItem, which also
        // ends handling here.
        if (item.isEmpty() || !isStormCloud(item)) return;

        HitResult hit = resolveHit(event);
        ServerLevel level = (ServerLevel) proj.level();
        
        BlockPos seedPos;
        if (hit != null) {
            seedPos = resolveOpenAirSeed(level, hit, proj);
        } else {
            seedPos = resolveOpenAirSeed(level, BlockPos.containing(proj.position()), proj);
        }

        StormCloudEntity cloud = new StormCloudEntity(ModEntities.STORM_CLOUD.get(), level);
        // The 0.5 offsets centre the entity in the seed block: seed (10, 65, -3) gives (10.5,
        // 65.5, -2.5).
        cloud.setPos(seedPos.getX() + 0.5, seedPos.getY() + 0.5, seedPos.getZ() + 0.5);
        cloud.seed(seedPos, 1350);
        level.addFreshEntity(cloud);

        Vec3 pos = Vec3.atCenterOf(seedPos);
        // A null player argument sends the sounds to every nearby listener, with no one excluded.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, 0.5F, 1.0F);
    }

    private static boolean isStormCloud(ItemStack item) {
        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        if (contents == null) return false;
        // Three checks run in turn: the holder against the storm id, the holder against the
        // registered potion's key, and then the registry id of the potion value. Any throwable
        // from these lookups skips straight to the text match below.
        try {
            Optional<Holder<Potion>> opt = contents.potion();
            if (opt != null && !opt.isEmpty()) {
                if (opt.get().is(STORM_ID) || opt.get().is(ModPotions.STORM_CLOUDS.getKey())) return true;

                Potion potion = opt.get().value();
                Identifier id = BuiltInRegistries.POTION.getKey(potion);
                if (id != null && id.equals(STORM_ID)) return true;
            }
        } catch (Throwable ignored) {
        }
        // Fall back to matching the stack's text form
        String s = item.toString();
        return s.contains("potion_of_storm_clouds") || s.contains("storm_clouds");
    }

    /**
     * Candidates are tried in this order: the block just outside the struck face, then the block
     * containing the impact point, then a point 0.6 blocks back along the flight path, then a
     * search. A top-face hit on (4, 70, 4) tries (4, 71, 4) first. If every candidate is solid,
     * the impact block is returned anyway.
     */
    private static BlockPos resolveOpenAirSeed(Level level, HitResult hit, Projectile proj) {
        BlockPos hitPos = BlockPos.containing(hit.getLocation());
        if (hit instanceof BlockHitResult blockHit) {
            BlockPos outside = blockHit.getBlockPos().relative(blockHit.getDirection());
            if (!isBlocking(level, outside)) return outside.immutable();
            if (!isBlocking(level, hitPos)) return hitPos.immutable();
        }
        if (!isBlocking(level, hitPos)) return hitPos.immutable();

        Vec3 motion = proj.getDeltaMovement();
        // A near-zero velocity gives no direction to step back along, so this candidate is
        // skipped.
        if (motion.lengthSqr() > 1.0E-6) {
            BlockPos backPos = BlockPos.containing(hit.getLocation().subtract(motion.normalize().scale(0.60)));
            if (!isBlocking(level, backPos)) return backPos.immutable();
        }

        BlockPos found = findNearestOpenAir(level, hitPos);
        return found != null ? found : hitPos.immutable();
    }

    /**
     * Used when no hit result could be read. The projectile argument is accepted but not
     * consulted.
     */
    private static BlockPos resolveOpenAirSeed(Level level, BlockPos start, Projectile proj) {
        if (!isBlocking(level, start)) return start.immutable();
        BlockPos found = findNearestOpenAir(level, start);
        return found != null ? found : start.immutable();
    }

    // Breadth-first search for the closest position without a collision shape
    private static BlockPos findNearestOpenAir(Level level, BlockPos start) {
        Queue<BlockPos> q = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        q.add(start.immutable());
        seen.add(start.immutable());
        int visited = 0;
        // Positions come off the queue in order of grid steps from the start, so the first open
        // one is among the closest. The seen set keeps duplicates out, and null is returned once
        // the cap is reached or the queue empties.
        while (!q.isEmpty() && visited < AIR_SEARCH_LIMIT) {
            BlockPos cur = q.poll();
            visited++;
            if (!isBlocking(level, cur)) return cur;
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                if (seen.add(n.immutable())) {
                    q.add(n.immutable());
                }
            }
        }
        return null;
    }

    /**
     * A position counts as open when its block state has an empty collision shape, so air and
     * other shapeless blocks qualify.
     */
    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    // Looks up the hit result reflectively under either accessor name
    private static HitResult resolveHit(ProjectileImpactEvent event) {
        try {
            return (HitResult) event.getClass().getMethod("getHitResult").invoke(event);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            return (HitResult) event.getClass().getMethod("getRayTraceResult").invoke(event);
        } catch (ReflectiveOperationException ignored) {
        }
        return null;
    }

    /**
     * Matches on fragments of the lowercased class name rather than on type, so any projectile
     * whose class name contains one of them passes.
     */
    private static boolean isThrownPotion(Entity e) {
        String n = e.getClass().getName().toLowerCase();
        return n.contains("thrownpotion") || n.contains("abstractthrownpotion") || n.contains("throwableitemprojectile");
    }

    private static ItemStack getPotionItem(Projectile proj) {
        try {
            Object o = proj.getClass().getMethod("getItem").invoke(proj);
            if (o instanceof ItemStack stack) return stack;
        } catch (ReflectiveOperationException ignored) {
        }
        return ItemStack.EMPTY;
    }
}
