/*
 * Spawns a toxic or corrosive gas cloud where a thrown potion of either kind lands, on the server
 * only. The impact handler keeps only thrown potions whose contents hold one of the two registered
 * gas potions, and it needs a hit result read reflectively. It picks an open-air block near the
 * impact, spawns the matching cloud centred there, then plays glass-break and extinguish sounds.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.entity.cloud.CorrosiveGasCloudEntity;
import com.elrolor.spd.entity.cloud.ToxicGasCloudEntity;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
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

@EventBusSubscriber(modid = "spd")
public final class ToxicGasSplashHandler {
    private ToxicGasSplashHandler() {
    }

    /**
     * Limits the air search to 64 examined positions, which covers every block within three grid
     * steps of the start.
     */
    private static final int AIR_SEARCH_LIMIT = 64;

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile proj = event.getProjectile();
        if (proj.level().isClientSide()) return;

        if (!isThrownPotion(proj)) return;

        ItemStack item = getPotionItem(proj);
        if (item.isEmpty()) return;

        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        // A stack with no contents component, or with no potion set, ends handling here.
        if (contents == null || contents.potion().isEmpty()) return;

        boolean toxic = contents.potion().get().is(ModPotions.TOXIC_GAS);
        boolean corrosive = contents.potion().get().is(ModPotions.CORROSIVE_GAS);
        // The toxic branch below is tested first, so the corrosive cloud is used only when the
        // toxic check fails.
        if (!toxic && !corrosive) return;

        HitResult hit = resolveHit(event);
        // Without a hit result there is no impact point to search from, so no cloud spawns.
        if (hit == null) return;

        ServerLevel level = (ServerLevel) proj.level();
        BlockPos seedPos = resolveOpenAirSeed(level, hit, proj);

        // Each cloud type gets its own seed value. The 0.5 offsets centre the entity in the seed
        // block.
        if (toxic) {
            ToxicGasCloudEntity cloud = new ToxicGasCloudEntity(ModEntities.TOXIC_GAS.get(), level);
            cloud.setPos(seedPos.getX() + 0.5, seedPos.getY() + 0.5, seedPos.getZ() + 0.5);
            cloud.seed(seedPos, 1250);
            level.addFreshEntity(cloud);
        } else {
            CorrosiveGasCloudEntity cloud = new CorrosiveGasCloudEntity(ModEntities.CORROSIVE_GAS.get(), level);
            cloud.setPos(seedPos.getX() + 0.5, seedPos.getY() + 0.5, seedPos.getZ() + 0.5);
            cloud.seed(seedPos, 281);
            level.addFreshEntity(cloud);
        }

        Vec3 pos = Vec3.atCenterOf(seedPos);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.5F, 0.5F);
    }

    /**
     * Tries the block outside the struck face, then the impact block, then a point 0.6 blocks back
     * along the flight path, then the nearest open block. If all of these are solid, the impact
     * block is returned anyway.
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
        // A near-zero velocity has no direction to step back along, so this candidate is skipped.
        if (motion.lengthSqr() > 1.0E-6) {
            BlockPos backPos = BlockPos.containing(hit.getLocation().subtract(motion.normalize().scale(0.60)));
            if (!isBlocking(level, backPos)) return backPos.immutable();
        }

        BlockPos found = findNearestOpenAir(level, hitPos);
        return found != null ? found : hitPos.immutable();
    }

    // Breadth-first search for the closest position without a collision shape
    private static BlockPos findNearestOpenAir(Level level, BlockPos start) {
        Queue<BlockPos> q = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        q.add(start.immutable());
        seen.add(start.immutable());
        int visited = 0;
        // The queue order is breadth-first, so open positions closer in grid steps are found
        // first. Null means nothing open was found within the cap.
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
     * Open means the block state's collision shape is empty.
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

    private static boolean isThrownPotion(Entity e) {
        // The substrings here are compared case-sensitively against the class name exactly as
        // written.
        String n = e.getClass().getName();
        return n.contains("ThrownPotion") || n.contains("AbstractThrownPotion") || n.contains("throwableitemprojectile");
    }

    /**
     * Returns the stack from a public getItem method when the call yields an ItemStack, and EMPTY
     * otherwise.
     */
    private static ItemStack getPotionItem(Projectile proj) {
        try {
            Object o = proj.getClass().getMethod("getItem").invoke(proj);
            if (o instanceof ItemStack stack) return stack;
        } catch (ReflectiveOperationException ignored) {
        }
        return ItemStack.EMPTY;
    }
}
