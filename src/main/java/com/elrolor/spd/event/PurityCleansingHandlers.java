/*
 * Lets the purification barrier effect shield the entity that holds it. Damage from sources in the
 * purification_blocked tag is cancelled. Harmful effects from area clouds or thrown potions are
 * refused or stripped. Each tick, block slowdown, freezing and wither near a wither rose are
 * cleared, and soul sand, soul soil and honey floors speed the entity up. Potion impacts record
 * nearby entity ids with an expiry game time in a shared map, so the effect handlers can still
 * spot a splash when the effect source is unknown, and the level tick prunes expired entries.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.CleansedEffect;
import com.elrolor.spd.effect.FixedHoverEffect;
import com.elrolor.spd.init.ModEffects;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "spd")
public final class PurityCleansingHandlers {
    /**
     * Damage types in the spd:purification_blocked tag are the only damage onDamage cancels, and
     * only while the barrier is active. Which types those are is set by data, not here.
     */
    public static final TagKey<DamageType> PURIFICATION_BLOCKED = TagKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("spd", "purification_blocked")
    );

    /**
     * Maps an entity id to the last game tick (inclusive) on which that entity counts as
     * splash-hit. The impact handler writes it, the effect handlers read it, and the level tick
     * prunes it, so it is a concurrent map.
     */
    private static final Map<Integer, Long> SPLASH_HIT_UNTIL = new ConcurrentHashMap<>();

    private PurityCleansingHandlers() {
    }

    /**
     * Marks nearby living entities as recently hit by a thrown splash/lingering potion.
     * This is used to make the purification barrier robust against vanilla apply paths.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Entity proj = event.getProjectile();
        // The class-name test also catches potion projectiles that do not extend
        // AbstractThrownPotion.
        if (!(proj instanceof AbstractThrownPotion) && !isThrownPotionClass(proj)) {
            return;
        }
        Level level = proj.level();
        if (level.isClientSide()) return;

        HitResult hit = event.getRayTraceResult();
        // Falls back to the projectile's own position when the event carries no hit result.
        Vec3 pos = hit != null ? hit.getLocation() : proj.position();

        // Mark nearby living entities for a short window after the impact.
        double r = 4.0D;
        // The box is 8 blocks wide on x and z and 4 tall, centred on the impact. An impact at (10,
        // 64, 10) covers x and z 6 to 14 and y 62 to 66.
        AABB box = new AABB(pos.x - r, pos.y - 2.0D, pos.z - r, pos.x + r, pos.y + 2.0D, pos.z + r);
        // The window lasts through tick now+10, because isRecentlySplashHit compares with <=. A
        // later impact overwrites the entry and so extends the window.
        long until = level.getGameTime() + 10L;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            SPLASH_HIT_UNTIL.put(e.getId(), until);
        }
    }

    /**
     * Light cleanup to prevent unbounded growth.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;
        long now = event.getLevel().getGameTime();
        // Passes only when the low five bits of the game time are zero. Tick 64 prunes; tick 65
        // does not.
        if ((now & 31L) != 0L) return; // every ~1.6s
        Iterator<Map.Entry<Integer, Long>> it = SPLASH_HIT_UNTIL.entrySet().iterator();
        while (it.hasNext()) {
            // Entries whose last tick is before now are dropped, and an entry ending exactly at
            // now survives this pass.
            if (it.next().getValue() < now) it.remove();
        }
    }

    /**
     * Blocked sources -> always cancel damage.
     */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // Without the barrier, every damage source passes untouched.
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) return;
        // Only block the source tagged as purification_blocked.
        if (event.getSource().is(PURIFICATION_BLOCKED)) {
            event.setCanceled(true);
        }
    }

    /**
     * Prevent harmful effects from environmental potion sources while purification is active.
     * Also handles the Cleansed group.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance incoming = event.getEffectInstance();
        if (incoming == null) return;

        // Cleansed active: never allow effects that Cleansed affects.
        if (entity.hasEffect(ModEffects.CLEANSED)) {
            // Re-applying Cleansed itself is never refused, so its duration can be refreshed.
            if (incoming.is(ModEffects.CLEANSED)) return; // keep Cleansed
            if (CleansedEffect.shouldAffect(incoming.getEffect())) {
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            }
            // Returning here skips the barrier checks entirely while Cleansed is active, even for
            // effects Cleansed does not cover.
            return;
        }

        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) return;
        // Harmless effects pass even from potion clouds, so the barrier never blocks buffs.
        if (!isHarmful(incoming)) return;
        // Only block environmental sources:
        // - Area effect clouds
        // - Thrown potions
        // - Thrown potions that recently splash-hit this entity (covers cases where the incoming source is unknown)
        if (isEnvironmentalPotionSource(event.getEffectSource()) || isRecentlySplashHit(entity)) {
            // Either an environmental source or a splash-hit mark within the window refuses the
            // effect. The mark covers applications whose source entity is null.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * If something slips through, auto-remove on add.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) return;
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;

        if (isHarmful(inst)) {
            if (isEnvironmentalPotionSource(event.getEffectSource()) || isRecentlySplashHit(entity)) {
                // removeEffect strips every instance of that effect type from the entity,
                // including one it held before this application.
                if (entity.hasEffect(inst.getEffect())) {
                    entity.removeEffect(inst.getEffect());
                }
            }
            // Non-harmful effects fall through with nothing done.
            return;
        }
    }

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;

        // Clear hover state whenever the fixed-hover effect is removed.
        if (inst.getEffect().value() instanceof FixedHoverEffect) {
            // Both removal and natural expiry clear the hover state, so it cannot outlive the
            // effect either way.
            FixedHoverEffect.clearHover(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;

        if (inst.getEffect().value() instanceof FixedHoverEffect) {
            // Expiry gets the same cleanup as removal.
            FixedHoverEffect.clearHover(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) return;

        // Remove stuck-speed effects (cobweb, sweet berry bush, powder snow).
        entity.makeStuckInBlock(Blocks.AIR.defaultBlockState(), new Vec3(1.0D, 1.0D, 1.0D));
        // Powder-snow contact and freeze ticks are reset every tick, so freezing never builds up
        // while the barrier lasts.
        entity.setIsInPowderSnow(false);
        if (entity.getTicksFrozen() > 0) {
            entity.setTicksFrozen(0);
        }

        // Wither rose: remove wither while standing in it.
        if (intersectsWitherRose(entity) && entity.hasEffect(MobEffects.WITHER)) {
            // Any wither effect is removed while a rose is near, including wither that came from
            // another source.
            entity.removeEffect(MobEffects.WITHER);
        }

        // Soul sand/soil and honey: +35% horizontal speed.
        BlockPos below = entity.getBlockPosBelowThatAffectsMyMovement();
        BlockState floor = entity.level().getBlockState(below);
        if (floor.is(Blocks.SOUL_SAND) || floor.is(Blocks.SOUL_SOIL) || floor.is(Blocks.HONEY_BLOCK)) {
            Vec3 v = entity.getDeltaMovement();
            // Skips nearly motionless entities, so idle mobs are not nudged.
            if (v.horizontalDistanceSqr() > 1.0E-6D) {
                // Scales only x and z. A velocity of (0.1, -0.08, 0.2) becomes (0.135, -0.08,
                // 0.27), and the boost repeats on every tick spent on such a floor.
                entity.setDeltaMovement(v.x * 1.35D, v.y, v.z * 1.35D);
            }
        }
    }

    private static boolean isRecentlySplashHit(LivingEntity entity) {
        Long until = SPLASH_HIT_UNTIL.get(entity.getId());
        // Absent entries and passed windows both count as not hit.
        return until != null && entity.level().getGameTime() <= until;
    }

    /**
     * An effect counts as harmful if its category is HARMFUL or if Cleansed treats it as a debuff.
     */
    private static boolean isHarmful(MobEffectInstance incoming) {
        // Include vanilla "HARMFUL" plus anything the Cleansed effect treats as a debuff.
        return incoming.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                || CleansedEffect.shouldAffect(incoming.getEffect());
    }

    private static boolean isEnvironmentalPotionSource(Entity source) {
        if (source == null) return false;
        // A null source, such as a command or a direct addEffect, is never environmental.
        if (source instanceof AreaEffectCloud) return true;
        if (source instanceof AbstractThrownPotion) return true;
        // The class-name tests cover cloud and potion types that do not extend the vanilla
        // classes.
        return isThrownPotionClass(source) || source.getClass().getName().contains("AreaEffectCloud");
    }

    private static boolean isThrownPotionClass(Entity source) {
        String name = source.getClass().getName();
        return name.contains("ThrownSplashPotion")
                || name.contains("ThrownLingeringPotion")
                || name.contains("AbstractThrownPotion")
                || name.contains("ThrownPotion");
    }

    /**
     * Checks the 27 cells within one block of the entity's block position on each axis.
     */
    private static boolean intersectsWitherRose(LivingEntity entity) {
        BlockPos min = entity.blockPosition().offset(-1, -1, -1);
        BlockPos max = entity.blockPosition().offset(1, 1, 1);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (entity.level().getBlockState(pos).is(Blocks.WITHER_ROSE)) return true;
        }
        return false;
    }
}
