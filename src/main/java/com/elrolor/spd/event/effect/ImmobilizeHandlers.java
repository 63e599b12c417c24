/*
 * Implements a shared immobilized state, triggered by FROZEN, PARALYZED or MAGICAL_SLEEP, or by a
 * downed Prismatic Image. isImmobilized is the single test that every handler uses. On the server,
 * both tick phases apply a zero-speed attribute modifier. They also either lock a mob's goals,
 * target and navigation, or clear a non-mob's horizontal velocity and movement inputs. Once the
 * entity is no longer immobilized, the tick handler releases the AI lock. The effect removal and
 * expiry handlers release both locks when the last of the three effects ends. High-priority
 * listeners cancel new targeting, damage caused by the entity, attacks, item use, interactions and
 * projectile spawns while it is immobilized.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Implements the shared Frozen / Paralyzed / Magical Sleep "Immobilize" mechanic.
 */
@EventBusSubscriber(modid = "spd")
public final class ImmobilizeHandlers {

    /**
     * A fixed id lets applySpeedLock detect an existing modifier and lets clearSpeedLock remove
     * exactly that modifier.
     */
    public static final Identifier SPEED_MOD_ID = Identifier.fromNamespaceAndPath("spd", "immobilize_speed");

    /**
     * Persistent-data key marking a mob whose goal control flags are currently disabled by this
     * class.
     */
    private static final String NOAI_FLAG = "spd_immobilize_noai";

    /** Persistent-data key recording whether the mob had NoAi set before the lock cleared it. */
    private static final String NOAI_WAS_SET = "spd_immobilize_noai_was_set";

    private ImmobilizeHandlers() {}

    /** Any of our three immobilize effects applied to {@code e}, or a downed Prismatic Image. Null-safe. */
    public static boolean isImmobilized(LivingEntity e) {
        if (e == null) {
            return false;
        }
        // A downed image counts as immobilized without carrying any of the three effects.
        if (e instanceof PrismaticImageEntity p && p.isDowned()) {
            return true;
        }
        return e.hasEffect(ModEffects.FROZEN)
                || e.hasEffect(ModEffects.PARALYZED)
                || e.hasEffect(ModEffects.MAGICAL_SLEEP);
    }

    /**
     * Applies a full movement-speed lock while the immobilize set is active.
     */
    public static void applySpeedLock(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // The modifier is added only when absent, so calling this every tick adds one copy.
        // ADD_MULTIPLIED_TOTAL with -1.0 scales the final speed by 1 + (-1.0) = 0, so a speed of
        // 0.1 becomes 0. Being transient, the modifier is not saved with the entity.
        if (speed.getModifier(SPEED_MOD_ID) == null) {
            speed.addTransientModifier(new AttributeModifier(
                    SPEED_MOD_ID,
                    -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Removes the modifier and releases the AI lock without checking whether the entity is still
     * immobilized; clearModifiers adds that check.
     */
    public static void clearSpeedLock(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_MOD_ID);
        }
        clearImmobilizeAiLock(entity);
    }

    /* Aliases for applySpeedLock / clearSpeedLock. */
    public static void applyModifiers(LivingEntity entity) {
        applySpeedLock(entity);
    }

    public static void clearModifiers(LivingEntity entity) {
        // While any immobilizing condition remains, the locks stay in place.
        if (isImmobilized(entity)) {
            return;
        }
        clearSpeedLock(entity);
    }

    /**
     * Every tick, on the server:
     *  - While immobilized, apply the movement-speed lock; otherwise release the AI lock.
     *  - For AI mobs also lock goal control flags, hard-stop the navigator and revoke their target.
     *  - For other living entities (players included), clamp XZ velocity and strafe inputs.
     */
    @SubscribeEvent
    public static void onTickPre(EntityTickEvent.Pre event) {
        suppressMobControl(event.getEntity());
    }

    /**
     * Clamps again after the vanilla tick.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        suppressMobControl(event.getEntity());
    }

    /**
     * Both tick phases call this. All changes are made on the server; client-side entities are
     * skipped.
     */
    private static void suppressMobControl(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        if (living.level().isClientSide()) {
            return;
        }

        // Calling this every tick for free entities is what restores the goal flags once the lock
        // ends. It does nothing unless the NOAI_FLAG marker is set.
        if (!isImmobilized(living)) {
            clearImmobilizeAiLock(living);
            return;
        }

        applySpeedLock(living);

        // The target, aggression and navigation are reset on every tick, not just once, so
        // anything that sets them between ticks is undone.
        if (living instanceof Mob mob && !(living instanceof Player)) {
            applyImmobilizeAiLock(mob);
            mob.setTarget(null);
            mob.setAggressive(false);
            mob.getNavigation().stop();
        } else {
            Vec3 dm = living.getDeltaMovement();
            // The small threshold skips the write when the entity is already nearly still.
            // Vertical speed is kept, so falling continues.
            if (Math.abs(dm.x) > 1.0E-4 || Math.abs(dm.z) > 1.0E-4) {
                living.setDeltaMovement(0.0, dm.y, 0.0);
            }
            // xxa and zza are the strafe and forward inputs. Zeroing them cancels input-driven
            // movement for this tick.
            living.xxa = 0f;
            living.zza = 0f;
        }
    }

    /**
     * Disables every goal control flag on both goal selectors while immobilized and marks
     * the mob so the lock is applied only once.
     */
    private static void applyImmobilizeAiLock(Mob mob) {
        // The marker makes the lock run once per immobilization, instead of disabling the flags on
        // every tick.
        if (mob.getPersistentData().getBooleanOr(NOAI_FLAG, false)) {
            return;
        }
        for (Goal.Flag flag : Goal.Flag.values()) {
            mob.goalSelector.disableControlFlag(flag);
            mob.targetSelector.disableControlFlag(flag);
        }
        // If the mob has NoAi set, it is turned off here, and the release path sets it again.
        mob.getPersistentData().putBoolean(NOAI_WAS_SET, mob.isNoAi());
        if (mob.isNoAi()) {
            mob.setNoAi(false);
        }
        mob.getPersistentData().putBoolean(NOAI_FLAG, true);
    }

    private static void clearImmobilizeAiLock(LivingEntity living) {
        if (!(living instanceof Mob mob)) {
            return;
        }
        // Mobs without the marker are left alone, so control flags disabled by other code are not
        // re-enabled for every free mob on every tick.
        if (!mob.getPersistentData().getBooleanOr(NOAI_FLAG, false)) {
            return;
        }
        for (Goal.Flag flag : Goal.Flag.values()) {
            mob.goalSelector.enableControlFlag(flag);
            mob.targetSelector.enableControlFlag(flag);
        }
        mob.getPersistentData().remove(NOAI_FLAG);
        mob.setNoAi(mob.getPersistentData().getBooleanOr(NOAI_WAS_SET, false));
        mob.getPersistentData().remove(NOAI_WAS_SET);
    }

    /** Clear the movement lock when any freeze / paralysis / sleep effect drops off. */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() == null) return;
        clearSpeedLockIfNeeded(event.getEntity(), event.getEffectInstance().getEffect());
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() == null) return;
        clearSpeedLockIfNeeded(event.getEntity(), event.getEffectInstance().getEffect());
    }

    /**
     * Unrelated effects are ignored. When one of the three effects ends, only the other two are
     * checked, and the locks are cleared only if neither is present. For example, FROZEN expiring
     * while PARALYZED is still active keeps the lock.
     */
    private static void clearSpeedLockIfNeeded(LivingEntity e, Holder<MobEffect> holder) {
        if (!holder.is(ModEffects.FROZEN)
                && !holder.is(ModEffects.PARALYZED)
                && !holder.is(ModEffects.MAGICAL_SLEEP)) {
            return;
        }
        boolean still;
        if (holder.is(ModEffects.FROZEN)) {
            still = e.hasEffect(ModEffects.PARALYZED) || e.hasEffect(ModEffects.MAGICAL_SLEEP);
        } else if (holder.is(ModEffects.PARALYZED)) {
            still = e.hasEffect(ModEffects.FROZEN) || e.hasEffect(ModEffects.MAGICAL_SLEEP);
        } else {
            still = e.hasEffect(ModEffects.FROZEN) || e.hasEffect(ModEffects.PARALYZED);
        }
        if (!still) clearSpeedLock(e);
    }

    /** Stop immobilized entities from acquiring a new target. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!isImmobilized(event.getEntity())) return;
        // Clearing a target to null is still allowed, which lets resets such as setTarget(null) in
        // suppressMobControl go through.
        if (event.getNewAboutToBeSetTarget() == null) return;
        event.setCanceled(true);
    }

    /** Blocks damage dealt by an immobilized attacker. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onOutgoingDamage(LivingIncomingDamageEvent event) {
        // The event belongs to the victim, but the check uses the source's causing entity. This
        // also cancels indirect damage, such as projectile hits, attributed to an immobilized
        // entity.
        if (!(event.getSource().getEntity() instanceof LivingEntity atk)) return;
        if (!isImmobilized(atk)) return;
        event.setCanceled(true);
    }

    /* Player-side input blockers (attack / use / interact). */

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(AttackEntityEvent event) {
        // These blockers run at HIGH priority so the action is cancelled before normal-priority
        // listeners act on it.
        if (isImmobilized(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (isImmobilized(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isImmobilized(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isImmobilized(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isImmobilized(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (isImmobilized(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Cancel projectile spawns originating from an immobilized shooter. Server-side only.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        // Projectiles with no owner, or whose owner is not a living entity, are allowed to spawn.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) return;
        Entity e = event.getEntity();
        if (!(e instanceof Projectile proj)) return;
        Entity owner = proj.getOwner();
        if (!(owner instanceof LivingEntity living)) return;
        if (isImmobilized(living)) event.setCanceled(true);
    }
}
