/*
 * Spawns a FrostCloudEntity, a glass-break sound and snowflake particles where a thrown potion
 * carrying the Frost potion lands, on the server only. onProjectileImpact filters in order: server
 * side, a potion-like class name, a non-empty item from getPotionItem, Frost contents, and a hit
 * location from resolveHit. Any failed step returns with no effects. The reflective helpers
 * swallow lookup failures and return an empty stack or null, which the caller treats as not
 * applicable.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.entity.cloud.FrostCloudEntity;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * When a thrown potion with Frost hits something, spawn a
 * {@link FrostCloudEntity} at the impact point. The hit result is read
 * through reflection, trying both known accessor names.
 */
@EventBusSubscriber(modid = "spd")
public final class FrostSplashHandler {

    private FrostSplashHandler() {}

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile proj = event.getProjectile();
        // Only the server spawns entities, and the cast to ServerLevel below relies on this check.
        if (proj.level().isClientSide()) return;
        if (!isThrownPotion(proj)) return;

        ItemStack item = getPotionItem(proj);
        if (item.isEmpty()) return;
        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        if (contents == null || contents.potion().isEmpty()) return;
        if (!contents.potion().get().is(ModPotions.FROST)) return;

        HitResult hit = resolveHit(event);
        if (hit == null) return;
        Vec3 pos = hit.getLocation();
        // The cloud, the sound and the particles all sit half a block above the impact point, so a
        // hit at y=64.0 gives 64.5.
        double y = pos.y + 0.5D;

        ServerLevel level = (ServerLevel) proj.level();
        FrostCloudEntity cloud = new FrostCloudEntity(ModEntities.FROST_CLOUD.get(), level);
        cloud.setPos(pos.x, y, pos.z);
        level.addFreshEntity(cloud);

        level.playSound(null, pos.x, y, pos.z,
            SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        // Sends 24 snowflakes spread up to 0.8 blocks on each axis, at speed 0.02.
        level.sendParticles(ParticleTypes.SNOWFLAKE, pos.x, y, pos.z,
            24, 0.8D, 0.8D, 0.8D, 0.02D);
    }

    /**
     * Tries getHitResult first, then getRayTraceResult. It returns null if neither exists or the
     * call fails, and the caller then spawns no cloud.
     */
    private static HitResult resolveHit(ProjectileImpactEvent event) {
        try {
            return (HitResult) event.getClass().getMethod("getHitResult").invoke(event);
        } catch (ReflectiveOperationException ignored) {
            try {
                return (HitResult) event.getClass().getMethod("getRayTraceResult").invoke(event);
            } catch (ReflectiveOperationException ignored2) {
                return null;
            }
        }
    }

    private static boolean isThrownPotion(Entity e) {
        // Matches by substring of the fully qualified class name, so any class whose name contains
        // one of these strings passes.
        String n = e.getClass().getName();
        return n.contains("ThrownPotion")
            || n.contains("AbstractThrownPotion")
            || n.contains("throwableitemprojectile");
    }

    private static ItemStack getPotionItem(Projectile proj) {
        try {
            // A missing getItem method or a non-ItemStack result both yield ItemStack.EMPTY, which
            // the caller rejects.
            Object o = proj.getClass().getMethod("getItem").invoke(proj);
            if (o instanceof ItemStack stack) return stack;
        } catch (ReflectiveOperationException ignored) { /* fall through */ }
        return ItemStack.EMPTY;
    }
}
