/*
 * Event handlers that change combat around mirror images and prismatic images. The damage handler
 * halves hits made by a mirror image and cancels listed damage types aimed at one, with
 * isMirrorImmuneDamage choosing which types; a separate effect check refuses Burning. For
 * targeting, hostile mobs get a goal that seeks mirror images, and both that goal's filter and
 * onChangeTarget keep downed prismatic images from becoming a target.
 */
package com.elrolor.spd.event.entity;

import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.entity.cloud.CorrosiveGasCloudEntity;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.entity.mob.PrismaticImage.PrismaticImageEntity;
import com.elrolor.spd.event.effect.TrueInvisibilityHandlers;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Behavioural glue for MirrorImageEntity:
 *   1. 50% damage outgoing.
 *   2. Immune to incoming Fire / Hot Floor / poison / corrosion damage and the Burning effect.
 *   3. Breaks true invisibility when it attacks.
 *   4. Hostile mobs get a goal to target mirror images, skipping downed prismatic images.
 */
@EventBusSubscriber(modid = "spd")
public final class MirrorImageHandlers {
    private MirrorImageHandlers() {}

    @SubscribeEvent
    public static void onMirrorDamage(LivingIncomingDamageEvent event) {
        // getEntity is the entity responsible for the damage rather than the direct hitter, so a
        // projectile fired by a mirror image is halved as well.
        LivingEntity attacker = null;
        if (event.getSource().getEntity() instanceof LivingEntity le) attacker = le;

        // 1) Mirror images deal 50% damage
        if (attacker instanceof MirrorImageEntity img) {
            // An 8-point hit becomes 4. If one mirror image hits another, both branches run.
            event.setAmount(event.getAmount() * 0.5f);
            // Attacking breaks any true invisibility the mirror had
            TrueInvisibilityHandlers.breakInvis(img);
        }

        // 2) Mirror images ignore fire / burning / hot floor / poison / corrosion
        if (event.getEntity() instanceof MirrorImageEntity) {
            DamageSource src = event.getSource();
            if (isMirrorImmuneDamage(src)) {
                event.setCanceled(true);
                // Cancelling the hit does not put out the flames, so the fire is cleared to stop
                // further ON_FIRE damage from being attempted.
                event.getEntity().clearFire();
            }
        }
    }

    /**
     * Three passes, first match wins: lava is never immune, the vanilla fire and hot-floor types
     * always are, then the mod's poison and corrosive types are checked. Last comes a name match
     * on the type's key path; any other source, or a type with no key, is not immune.
     */
    private static boolean isMirrorImmuneDamage(DamageSource src) {
        // Lava always hurts.
        if (src.is(DamageTypes.LAVA)) return false;
        // Vanilla fire sources.
        if (src.is(DamageTypes.ON_FIRE) || src.is(DamageTypes.IN_FIRE) || src.is(DamageTypes.HOT_FLOOR)) {
            return true;
        }
        // Poison and corrosion damage types; failures fall through to the key-path check.
        try {
            if (src.is(PoisonedEffect.DAMAGE_TYPE)
                    || src.is(CorrosiveGasCloudEntity.CORROSIVE_DAMAGE)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        // Fallback: match the damage type's key path by name.
        try {
            // unwrapKey is empty when the holder has no registry key, which returns false below;
            // any path containing "corrosive" returns true even if the type is neither of the two
            // fields above.
            ResourceKey<DamageType> key =
                    src.typeHolder().unwrapKey().orElse(null);
            if (key == null) return false;
            String path = key.identifier().getPath();
            if (path.contains("toxic") || path.contains("corrosive") || path.contains("poison")) {
                return true;
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /** Block "burning" status effect on mirror images entirely. */
    @SubscribeEvent
    public static void onBurningApplicable(MobEffectEvent.Applicable event) {
        // Every other entity and effect leaves the result unchanged; only Burning on a mirror
        // image gets DO_NOT_APPLY, so it is refused before it is applied.
        if (!(event.getEntity() instanceof MirrorImageEntity)) return;
        if (event.getEffectInstance() == null) return;
        if (event.getEffectInstance().is(ModEffects.BURNING)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Join hook: adds a mirror-image targeting goal to every hostile mob
     * joining a server level.
     */
    @SubscribeEvent
    public static void onHostileJoin(EntityJoinLevelEvent event) {
        // Runs only on the server, for mobs that are Enemy and neither neutral nor piglins; mirror
        // images are left out so they do not hunt each other.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof Enemy)) return;
        if (mob instanceof MirrorImageEntity) return;
        // Skip neutral mobs (Enderman, Bee, Polar Bear) — their aggro source is
        // anger / provocation, not proximity.
        if (mob instanceof NeutralMob) return;
        // Skip piglins and zombified piglins.
        if (mob instanceof AbstractPiglin) return;
        // Priority 2 in the target selector, where lower numbers run first. The predicate rejects
        // a target only while it is a downed prismatic image, so a standing one stays a valid
        // target.
        mob.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                mob,
                MirrorImageEntity.class,
                10,                   // random interval
                /* mustSee */ true,   // they must have line of sight to mirror image
                /* mustReach */ false,
                (target, level) -> !(target instanceof PrismaticImageEntity image && image.isDowned())));
    }

    /** Downed prismatic images are never targeted: cancel retargeting onto one. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        // This covers a new target from any source that fires this event, not only the goal added
        // in onHostileJoin.
        if (newTarget instanceof PrismaticImageEntity image && image.isDowned()) {
            // Replace with null → mob has no target
            event.setNewAboutToBeSetTarget(null);
        }
    }
}
