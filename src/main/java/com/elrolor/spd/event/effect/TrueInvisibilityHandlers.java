/*
 * Breaks True Invisibility when its holder attacks, deals damage or fires an arrow or trident,
 * except during a short grace period after it is applied. The game time of application is written
 * to persistent data on the added event and read back by the grace check. While active, the effect
 * hides its holder from new targeting and makes its attacks critical. Removal and expiry schedule
 * a later pass on the server thread that syncs or clears the visual support.
 */
package com.elrolor.spd.event.effect;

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
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

@EventBusSubscriber(modid = "spd")
public final class TrueInvisibilityHandlers {
    /** Ticks after applying True Invisibility during which it cannot be broken. */
    private static final int GRACE_TICKS = 10;
    /**
     * Persistent-data key for the game tick at which the effect was last added.
     */
    private static final String KEY_APPLIED_AT = "spd_true_invis_applied_at";

    private TrueInvisibilityHandlers() {
    }

    private static boolean hasInvis(LivingEntity e) {
        return e.hasEffect(ModEffects.TRUE_INVISIBILITY);
    }

    private static boolean inGrace(LivingEntity e) {
        // A missing key defaults to -1000, so an entity that never received the effect is outside
        // grace. For example, if applied at tick 500, tick 505 gives 5 and is in grace, while tick
        // 510 gives 10 and is not.
        long applied = e.getPersistentData().getLongOr(KEY_APPLIED_AT, -1000L);
        return e.level().getGameTime() - applied < GRACE_TICKS;
    }

    /**
     * Removes the effect and its visual support together. Does nothing while in grace or when the
     * effect is absent.
     */
    public static void breakInvis(LivingEntity e) {
        if (hasInvis(e) && !inGrace(e)) {
            e.removeEffect(ModEffects.TRUE_INVISIBILITY);
            TrueInvisibilityEffect.clearVisualSupport(e);
        }
    }

    public static void markApplied(LivingEntity e) {
        e.getPersistentData().putLong(KEY_APPLIED_AT, e.level().getGameTime());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity aboutTo = event.getNewAboutToBeSetTarget();
        if (aboutTo != null && hasInvis(aboutTo)) {
            // The new target is replaced with null instead of cancelling the event, so the mob
            // ends up with no target rather than keeping its old one.
            event.setNewAboutToBeSetTarget(null);
        }
    }

    @SubscribeEvent
    public static void onCritical(CriticalHitEvent event) {
        if (hasInvis(event.getEntity())) {
            // Forces a critical hit for an invisible attacker whatever the usual critical
            // conditions are.
            event.setCriticalHit(true);
        }
    }

    /** Breaks on the critical-hit event, after onCritical, so an invisible swing still crits. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onAttack(CriticalHitEvent event) {
        breakInvis(event.getEntity());
    }

    @SubscribeEvent
    public static void onDealDamage(LivingIncomingDamageEvent event) {
        Entity src = event.getSource().getEntity();
        // For projectile hits the source entity is the owner, so a landed shot also breaks the
        // shooter's invisibility.
        if (src instanceof LivingEntity attacker) {
            breakInvis(attacker);
        }
    }

    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk()) return;
        Entity e = event.getEntity();
        if (!(e instanceof Projectile proj)) {
            return;
        }
        Entity owner = proj.getOwner();
        if (!(owner instanceof LivingEntity living) || !hasInvis(living)) {
            return;
        }
        // Only arrows and tridents break invisibility.
        if (proj instanceof AbstractArrow || proj instanceof ThrownTrident) {
            breakInvis(living);
        }
    }

    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }
        if (inst.getEffect().is(ModEffects.TRUE_INVISIBILITY)) {
            // Re-applying the effect writes a new time, which restarts the grace period.
            markApplied(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null || !inst.getEffect().is(ModEffects.TRUE_INVISIBILITY)) {
            return;
        }
        scheduleInvisibilityReconcile(event.getEntity());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null || !inst.getEffect().is(ModEffects.TRUE_INVISIBILITY)) {
            return;
        }
        scheduleInvisibilityReconcile(event.getEntity());
    }

    /**
     * Run after vanilla finishes applying / removing mob effects on the server thread.
     */
    private static void scheduleInvisibilityReconcile(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        // Deferred through the server's executor, so the check sees the effect state after the
        // current removal or expiry has finished. If the effect is present again by then, the
        // visuals are synced to its remaining duration.
        entity.level().getServer().execute(() -> {
            if (entity.hasEffect(ModEffects.TRUE_INVISIBILITY)) {
                MobEffectInstance self = entity.getEffect(ModEffects.TRUE_INVISIBILITY);
                if (self != null) {
                    TrueInvisibilityEffect.syncVanillaVisual(
                            entity, self.getDuration());
                }
            } else {
                TrueInvisibilityEffect.clearVisualSupport(entity);
            }
        });
    }
}
