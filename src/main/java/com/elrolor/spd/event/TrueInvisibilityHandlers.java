/*
 * Enforces the rules of the true-invisibility effect through game events. Mobs cannot take an
 * invisible entity as a target, and invisible players always land critical hits. Attacking,
 * dealing damage, or launching an arrow or trident ends the effect. A game-time stamp kept in the
 * entity's persistent data, written when the effect is added, gives a short grace period during
 * which these actions leave the effect in place. When the effect is removed or expires, a deferred
 * task re-checks it and brings the visuals in line.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.TrueInvisibilityEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

@EventBusSubscriber(modid = "spd")
public final class TrueInvisibilityHandlers {

    /**
     * The grace window is measured in game ticks from the stamp. Stamped at tick 500, an attack at
     * tick 509 keeps the effect and one at tick 510 removes it.
     */
    private static final int GRACE_TICKS = 10;
    private static final String KEY_APPLIED_AT = "spd_true_invis_applied_at";

    private TrueInvisibilityHandlers() {}

    private static boolean hasInvis(LivingEntity e) {
        return e.hasEffect(ModEffects.TRUE_INVISIBILITY);
    }

    private static boolean inGrace(LivingEntity e) {
        // An entity that was never stamped reads -1000, which puts any non-negative game time past
        // the window.
        long applied = e.getPersistentData().getLongOr(KEY_APPLIED_AT, -1000L);
        return e.level().getGameTime() - applied < GRACE_TICKS;
    }

    private static void breakInvis(LivingEntity e) {
        if (hasInvis(e) && !inGrace(e)) {
            e.removeEffect(ModEffects.TRUE_INVISIBILITY);
        }
    }

    public static void markApplied(LivingEntity e) {
        e.getPersistentData().putLong(KEY_APPLIED_AT, e.level().getGameTime());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity aboutTo = event.getNewAboutToBeSetTarget();
        if (aboutTo != null && hasInvis(aboutTo)) {
            // The target is replaced with null, so the mob is left with no target instead of the
            // invisible entity.
            event.setNewAboutToBeSetTarget(null);
        }
    }

    @SubscribeEvent
    public static void onCritical(CriticalHitEvent event) {
        if (hasInvis(event.getEntity())) {
            // Every attack by an invisible player is treated as critical.
            event.setCriticalHit(true);
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        breakInvis(event.getEntity());
    }

    @SubscribeEvent
    public static void onDealDamage(LivingIncomingDamageEvent event) {
        // Covers damage from any living source, mobs included, while onAttack sees only player
        // attacks. Both lead to the same grace-checked removal.
        Entity src = event.getSource().getEntity();
        if (src instanceof LivingEntity attacker) {
            breakInvis(attacker);
        }
    }

    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        Entity e = event.getEntity();
        if (e instanceof Projectile proj) {
            if (proj.getOwner() instanceof LivingEntity living && hasInvis(living)) {
                // Other projectiles, such as snowballs or potions, leave the effect in place.
                if (proj instanceof AbstractArrow || proj instanceof ThrownTrident) {
                    breakInvis(living);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        MobEffectInstance inst = event.getEffectInstance();
        // Stamping here restarts the grace window each time this event reports the effect being
        // added.
        if (inst != null && inst.getEffect().is(ModEffects.TRUE_INVISIBILITY)) {
            markApplied(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null || !inst.getEffect().is(ModEffects.TRUE_INVISIBILITY)) return;
        scheduleInvisibilityReconcile(event.getEntity());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null || !inst.getEffect().is(ModEffects.TRUE_INVISIBILITY)) return;
        scheduleInvisibilityReconcile(event.getEntity());
    }

    // Defers to the server's next task so the effect state is settled before syncing visuals
    private static void scheduleInvisibilityReconcile(LivingEntity entity) {
        // Only the server schedules the check, and the client side returns at once.
        if (entity.level().isClientSide()) return;
        entity.level().getServer().execute(() -> {
            // If a copy of the effect is still present when the task runs, the visuals are
            // resynced to its remaining duration. Otherwise the visual support is cleared.
            if (entity.hasEffect(ModEffects.TRUE_INVISIBILITY)) {
                MobEffectInstance self = entity.getEffect(ModEffects.TRUE_INVISIBILITY);
                if (self != null) {
                    TrueInvisibilityEffect.syncVanillaVisual(entity, self.getDuration());
                }
            } else {
                TrueInvisibilityEffect.clearVisualSupport(entity);
            }
        });
    }
}
