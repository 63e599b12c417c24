package com.elrolor.spd.event;

import com.elrolor.spd.entity.cloud.ParalyticGasCloudEntity;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Spawns a Paralytic Gas Cloud when a thrown potion of Paralytic Gas lands.
 *
 * <p>The cloud is seeded in a free-air block where possible:
 * <ol>
 *   <li>on a block hit, one block out from the struck face, else the hit position;</li>
 *   <li>if that is still solid, a step back along the projectile path;</li>
 *   <li>if that is still solid, a BFS outward to the nearest air block.</li>
 * </ol>
 */
@EventBusSubscriber(modid = "spd")
public final class ParalyticGasSplashHandler {

    /** Max blocks to search outward for open air as a last resort. */
    private static final int AIR_SEARCH_LIMIT = 64;

    private ParalyticGasSplashHandler() {}

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.level().isClientSide()) return;
        if (!isThrownPotion(projectile)) return;

        ItemStack item = getPotionItem(projectile);
        if (item.isEmpty()) return;

        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        if (contents == null || contents.potion().isEmpty()) return;
        if (!contents.potion().get().is(ModPotions.PARALYTIC_GAS)) return;

        HitResult hit = resolveHit(event);
        if (hit == null) return;

        ServerLevel level = (ServerLevel) projectile.level();

        // Prefer an open seed position, even when the projectile hits a wall or ceiling.
        BlockPos seedPos = resolveOpenAirSeed(level, hit, projectile);

        ParalyticGasCloudEntity cloud = new ParalyticGasCloudEntity(ModEntities.PARALYTIC_GAS.get(), level);
        cloud.setPos(seedPos.getX() + 0.5, seedPos.getY() + 0.5, seedPos.getZ() + 0.5);
        cloud.seed(seedPos, 1250);
        level.addFreshEntity(cloud);

        Vec3 pos = Vec3.atCenterOf(seedPos);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRE_EXTINGUISH,
                SoundSource.NEUTRAL, 0.6F, 0.6F);
    }

    /**
     * Returns a block position that is free (non-solid) air if one can be found nearby,
     * otherwise the hit position.
     */
    private static BlockPos resolveOpenAirSeed(Level level, HitResult hit, Projectile projectile) {
        BlockPos hitPos = BlockPos.containing(hit.getLocation());

        if (hit instanceof BlockHitResult blockHit) {
            BlockPos against = blockHit.getBlockPos();
            BlockPos outside = against.relative(blockHit.getDirection());
            if (!isBlocking(level, outside)) return outside.immutable();
            if (!isBlocking(level, hitPos)) return hitPos.immutable();
        }

        if (!isBlocking(level, hitPos)) {
            return hitPos.immutable();
        }

        // Step backward along the projectile's flight path to find open air.
        Vec3 motion = projectile.getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-6) {
            Vec3 back = hit.getLocation().subtract(motion.normalize().scale(0.6));
            BlockPos backPos = BlockPos.containing(back);
            if (!isBlocking(level, backPos)) return backPos.immutable();
        }

        BlockPos found = findNearestOpenAir(level, hitPos);
        return found != null ? found : hitPos.immutable();
    }

    /** BFS outward from {@code start} until a non-solid block is found. */
    private static BlockPos findNearestOpenAir(Level level, BlockPos start) {
        Queue<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(start.immutable());
        seen.add(start.immutable());

        int visited = 0;
        while (!queue.isEmpty() && visited < AIR_SEARCH_LIMIT) {
            BlockPos current = queue.poll();
            visited++;
            if (!isBlocking(level, current)) return current;
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.relative(direction);
                if (seen.add(neighbor.immutable())) {
                    queue.add(neighbor.immutable());
                }
            }
        }
        return null;
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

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

    private static boolean isThrownPotion(Entity entity) {
        String className = entity.getClass().getName();
        return className.contains("ThrownPotion")
                || className.contains("AbstractThrownPotion")
                || className.contains("throwableitemprojectile");
    }

    private static ItemStack getPotionItem(Projectile projectile) {
        try {
            Object result = projectile.getClass().getMethod("getItem").invoke(projectile);
            if (result instanceof ItemStack stack) return stack;
        } catch (ReflectiveOperationException ignored) {
        }
        return ItemStack.EMPTY;
    }
}
