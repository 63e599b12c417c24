/*
 * Makes mobs under Terror or Dread stop fighting and run from the effect's source, and removes
 * Dread mobs that stray far from players. A post-tick handler on the server clears targets and
 * steers the mob away. Other handlers block new targets, projectiles and damage coming from
 * terrified entities. Each incoming hit cuts both effects by 100 ticks.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.SpdVision;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "spd")
public final class TerrorDreadHandlers {
    private TerrorDreadHandlers() {
    }

    /**
     * Shared test used by every handler here; either effect counts.
     */
    public static boolean isTerrified(LivingEntity e) {
        return e.hasEffect(ModEffects.TERROR) || e.hasEffect(ModEffects.DREAD);
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (!(mob.level() instanceof ServerLevel server)) {
            return;
        }
        if (!isTerrified(mob)) {
            return;
        }
        // Disengage.
        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }
        // Clearing both last-hurt links every tick removes the remembered attacker and victim as
        // well as the current target.
        mob.setLastHurtByMob(null);
        mob.setLastHurtMob(null);
        // Flee: every 5 ticks, recompute a path away from the source.
        if (mob.tickCount % 5 == 0) {
            UUID uuid = TerrorEffect.getSource(mob);
            if (uuid != null) {
                Entity src = server.getEntity(uuid);
                if (src instanceof LivingEntity source && source.isAlive()) {
                    double dx = mob.getX() - source.getX();
                    double dz = mob.getZ() - source.getZ();
                    double len = Math.sqrt(dx * dx + dz * dz);
                    // When mob and source are within 0.1 blocks horizontally, a random Gaussian
                    // direction replaces the near-zero vector, so the division below stays well
                    // defined.
                    if (len < 0.1) {
                        dx = mob.getRandom().nextGaussian();
                        dz = mob.getRandom().nextGaussian();
                        len = Math.sqrt(dx * dx + dz * dz);
                    }
                    dx /= len;
                    dz /= len;
                    double dist = mob.distanceTo(source);
                    // For example, with the mob at x 5 and the source at x 0, the unit direction
                    // is (1, 0). The distance of 5 is under 12, so the goal is 10 blocks out at x
                    // 15, with a speed factor of 1.3. Y is left unchanged.
                    double step = dist < 12 ? 10 : 6;
                    mob.getNavigation().moveTo(
                            mob.getX() + dx * step,
                            mob.getY(),
                            mob.getZ() + dz * step,
                            1.3);
                }
            }
        }
        // Dreaded mobs despawn when no player is near, or when they are well beyond the
        // nearest player's vision radius; glowing mobs are kept.
        if (mob.hasEffect(ModEffects.DREAD)) {
            // With no player within 48 blocks, a Dread mob is discarded at once unless it is
            // glowing.
            Player nearest = server.getNearestPlayer(mob, 48.0);
            if (nearest == null) {
                if (!mob.hasEffect(MobEffects.GLOWING)) {
                    mob.discard();
                }
            } else {
                double vr = SpdVision.visionRadius(nearest);
                // The despawn distance is at least 24. A vision radius of 8 gives 20, which is
                // raised to 24; a radius of 16 gives 40. The comparison uses squared distances.
                double despawnR = Math.max(24.0, vr * 2.5);
                if (mob.distanceToSqr(nearest) > despawnR * despawnR
                        && !mob.hasEffect(MobEffects.GLOWING)) {
                    mob.discard();
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamaged(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        // Each hit shortens Terror and Dread by 5 seconds.
        shorten(e, ModEffects.TERROR);
        shorten(e, ModEffects.DREAD);
    }

    /**
     * Removes the effect and re-adds it with 100 ticks less, at amplifier 0 with visible particles
     * and icon. For example, 300 ticks left becomes 200. If 100 or fewer remained, the effect
     * simply ends.
     */
    private static void shorten(LivingEntity e, Holder<MobEffect> effect) {
        if (!e.hasEffect(effect)) {
            return;
        }
        MobEffectInstance inst = e.getEffect(effect);
        if (inst == null) {
            return;
        }
        int neu = Math.max(0, inst.getDuration() - 100);
        e.removeEffect(effect);
        if (neu > 0) {
            e.addEffect(new MobEffectInstance(effect, neu, 0, false, true, true));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!isTerrified(event.getEntity())) {
            return;
        }
        // Only non-null targets are blocked, so clearing a target still goes through.
        if (event.getNewAboutToBeSetTarget() != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectile(EntityJoinLevelEvent event) {
        // Only server-side joins are cancelled. A cancelled projectile never enters the world.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) {
            return;
        }
        Entity e = event.getEntity();
        if (!(e instanceof Projectile proj)) {
            return;
        }
        Entity owner = proj.getOwner();
        if (owner instanceof LivingEntity living && isTerrified(living)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingIncomingDamageEvent event) {
        Entity atk = event.getSource().getEntity();
        // The source entity of a projectile hit is its owner, so shots already in flight from a
        // now-terrified entity also deal nothing.
        if (atk instanceof LivingEntity living && isTerrified(living)) {
            event.setAmount(0.0f);
            event.setCanceled(true);
        }
    }
}
