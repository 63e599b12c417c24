/*
 * On the server, reacts to a thrown potion's impact by reading its item and hit location
 * reflectively, then branching on whether the potion is Liquid Flame. Liquid Flame strips Chilled
 * and Frozen, with their modifiers, from living entities in a small cube. It then sets them
 * burning, affects the terrain at the hit block and plays sound and particles there. Any other
 * potion puts out Burning entities in a wider box. Impacts without a readable potion or hit result
 * do nothing.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.BurningEffect;
import com.elrolor.spd.effect.ChilledEffect;
import com.elrolor.spd.effect.FrozenEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Liquid Flame splash: on thrown potion impact, Liquid Flame clears chill/freeze and
 * sets living entities nearby burning and affects terrain; any other potion removes
 * {@link com.elrolor.spd.effect.BurningEffect} from entities in an 8×4×8 box.
 *
 * Thrown potions are detected by class name, and the item and hit result are read
 * via reflection ({@code getHitResult}/{@code getRayTraceResult}).
 */
@EventBusSubscriber(modid = "spd")
public final class LiquidFlameSplashHandler {
    /**
     * Half the side of the Liquid Flame cube, so entities within 1.5 blocks on each axis of the
     * hit point, a 3-block cube, are affected.
     */
    public static final double HALF = 1.5;

    private LiquidFlameSplashHandler() {
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile proj = event.getProjectile();
        if (proj.level().isClientSide())
            return;

        if (!isThrownPotion(proj))
            return;

        ItemStack item = getPotionItem(proj);
        if (item.isEmpty())
            return;

        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        // A potion with no base potion, such as custom effects only, is ignored.
        if (contents == null || contents.potion().isEmpty())
            return;

        boolean isLiquidFlame = contents.potion().get().is(ModPotions.LIQUID_FLAME);

        HitResult hit = resolveHit(event);
        // If neither hit accessor can be read, the impact is ignored entirely.
        if (hit == null)
            return;

        Vec3 pos = hit.getLocation();
        ServerLevel level = (ServerLevel) proj.level();
        if (!isLiquidFlame) {
            // Reaches 4 blocks horizontally and 2 vertically; only entities with the Burning
            // effect have their fire cleared, so plain fire without the effect stays.
            AABB splash = new AABB(pos.x - 4.0, pos.y - 2.0, pos.z - 4.0, pos.x + 4.0, pos.y + 2.0, pos.z + 4.0);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, splash, Entity::isAlive)) {
                if (e.hasEffect(ModEffects.BURNING)) {
                    e.clearFire();
                    e.removeEffect(ModEffects.BURNING);
                }
            }
            return;
        }

        AABB box = new AABB(pos.x - HALF, pos.y - HALF, pos.z - HALF,
                pos.x + HALF, pos.y + HALF, pos.z + HALF);

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            entity.removeEffect(ModEffects.CHILLED);
            entity.removeEffect(ModEffects.FROZEN);
            // Effect removal is paired with each effect's own modifier cleanup.
            ChilledEffect.clearModifier(entity);
            FrozenEffect.clearModifiers(entity);
            // 160 ticks is 8 seconds of Burning at amplifier 0, applied to every living entity in
            // the cube.
            entity.addEffect(new MobEffectInstance(ModEffects.BURNING, 160, 0, false, true, true));
        }

        BurningEffect.affectTerrain(level, BlockPos.containing(pos));
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.0f, 1.0f);
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y + 0.5, pos.z, 40, 1.0, 1.0, 1.0, 0.05);
        level.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + 0.3, pos.z, 8, 0.6, 0.4, 0.6, 0.02);
    }

    private static HitResult resolveHit(ProjectileImpactEvent event) {
        try {
            // Tries getHitResult first and falls back to getRayTraceResult; if both fail it
            // returns null.
            return (HitResult) event.getClass().getMethod("getHitResult").invoke(event);
        } catch (ReflectiveOperationException e) {
            try {
                return (HitResult) event.getClass().getMethod("getRayTraceResult").invoke(event);
            } catch (ReflectiveOperationException ex) {
                return null;
            }
        }
    }

    private static boolean isThrownPotion(Entity e) {
        String n = e.getClass().getName();
        // Matching is case-sensitive on the fully qualified class name, so the lowercase entry can
        // only match a lowercase part such as a package segment.
        return n.contains("ThrownPotion")
                || n.contains("AbstractThrownPotion")
                || n.contains("throwableitemprojectile");
    }

    private static ItemStack getPotionItem(Projectile proj) {
        try {
            // A missing method or a result that is not an ItemStack yields the empty stack, which
            // the caller treats as nothing to do.
            Object o = proj.getClass().getMethod("getItem").invoke(proj);
            if (o instanceof ItemStack stack)
                return stack;
        } catch (ReflectiveOperationException ignored) {
        }
        return ItemStack.EMPTY;
    }
}
