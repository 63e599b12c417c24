/*
 * Server event handlers that turn the drowsy effect into magical sleep, keep sleepers asleep, wake
 * them when hurt and mute most of their sounds. When drowsy expires, or is removed with one tick
 * or less left, tryApplyMagicalSleep adds an endless magical sleep. Players and owned or allied
 * entities get it only when below max health. Each sleep tick shows particles and, for players and
 * ownable entities, heals one point a second until full, then ends the sleep. A successful shield
 * block stamps the game time into persistent data; both damage handlers skip that tick, and
 * otherwise any positive damage clears drowsy and sleep.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/* sleep logic
   drowsy => magical sleep
   damage breaks sleep, a shield block does not
   sound filtering so sleeping mobs stay quiet
*/
@EventBusSubscriber(modid = "spd")
public final class SleepHandlers {

    private SleepHandlers() { }

    /* drowsy hit zero or remove to magical sleep
       untamed => sleep full duration
       players/allies => sleep then wake when healed
    */
    @SubscribeEvent
    public static void onDrowsyExpired(MobEffectEvent.Expired event) {
        if (!event.getEffectInstance().getEffect().is(ModEffects.DROWSY)) {
            return;
        }
        tryApplyMagicalSleep(event.getEntity());
    }

    @SubscribeEvent
    public static void onDrowsyRemoved(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() == null) {
            return;
        }

        if (!event.getEffectInstance().getEffect().is(ModEffects.DROWSY)) {
            return;
        }

        // dont treat "reapply refresh" as drowsy ending
        if (event.getEffectInstance().getDuration() > 1) {
            // Removing drowsy with, say, 200 ticks left keeps the entity awake; only an instance
            // at 0 or 1 tick counts as ending.
            return;
        }
        tryApplyMagicalSleep(event.getEntity());
    }

    private static void tryApplyMagicalSleep(LivingEntity living) {
        if (living == null) {
            return;
        }
        if (living.level().isClientSide()) {
            return;
        }
        // The ServerLevel binding is needed for getNearestPlayer in isAlliedToNearbyPlayer.
        if (!(living.level() instanceof ServerLevel level)) {
            return;
        }

        // An existing sleep is never replaced or stacked.
        if (living.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            return;
        }

        // Uses instance checks only; isAlliedToNearbyPlayer covers any other entity allied to the
        // nearest player within 48 blocks.
        boolean playerOrAlly =
                living instanceof Player
                        || (living instanceof OwnableEntity ownable && ownable.getOwnerReference() != null)
                        || isAlliedToNearbyPlayer(level, living);

        // players + allies => only sleep if theyre not full hp
        // untamed => just sleep
        if (playerOrAlly) {
            if (living.getHealth() < living.getMaxHealth()) {
                // A duration of -1 makes the effect infinite, with amplifier 0, not ambient,
                // particles and icon shown. The sleep ends only through healing to full in
                // onSleepTick or through damage. An ally already at full health gets no sleep at
                // all.
                living.addEffect(new MobEffectInstance(ModEffects.MAGICAL_SLEEP, -1, 0, false, true, true));
            }
        } else {
            // An untamed entity sleeps until damaged, because the healing branch of onSleepTick
            // skips it and never removes its sleep.
            living.addEffect(new MobEffectInstance(ModEffects.MAGICAL_SLEEP, -1, 0, false, true, true));
        }
    }

    /* sleep tick
       particles + slow heal (only healable sleep)
       auto wake applies only when healable
    */
    @SubscribeEvent
    public static void onSleepTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (living.level().isClientSide()) {
            return;
        }
        if (!(living.level() instanceof ServerLevel level)) {
            return;
        }

        if (!living.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            return;
        }

        // sparse Zzz-like visuals near head
        if (living.tickCount % 30 == 0) {
            // Every 30 ticks, one note particle appears 0.35 above the head, spread 0.2, 0.1, 0.2
            // with speed 0.
            level.sendParticles(
                    ParticleTypes.NOTE,
                    living.getX(),
                    living.getY() + living.getBbHeight() + 0.35,
                    living.getZ(),
                    1,
                    0.20, 0.10, 0.20,
                    0.0
            );

            // Two slow cloud particles appear at 70 percent of the body height.
            level.sendParticles(
                    ParticleTypes.CLOUD,
                    living.getX(),
                    living.getY() + living.getBbHeight() * 0.70,
                    living.getZ(),
                    2,
                    0.12, 0.08, 0.12,
                    0.005
            );
        }

        // only players/allies heal during sleep
        boolean healable = (living instanceof Player)
                || (living instanceof OwnableEntity ownable && ownable.getOwnerReference() != null);
        // This test is narrower than playerOrAlly in tryApplyMagicalSleep. An entity allied only
        // through a nearby player sleeps but is neither healed nor woken here.
        if (!healable) {
            return;
        }

        // heal once a second, wake at full health
        if (living.tickCount % 20 == 0) {
            // Checked every 20 ticks. At 14 of 20 health, six checks heal to 20 and the seventh
            // removes the sleep, about 7 seconds in all.
            if (living.getHealth() < living.getMaxHealth()) {
                living.heal(1.0F);
            } else {
                living.removeEffect(ModEffects.MAGICAL_SLEEP);
            }
        }
    }

    /* a shield block does not break sleep
       records the game time so the damage handlers skip this tick
    */
    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.DROWSY) && !entity.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            return;
        }

        // version-safe "did shield block?"
        try {
            // A false result leaves no mark. Any Throwable from getBlocked falls through to
            // marking, so a failed call is treated as a block.
            if (!event.getBlocked()) {
                return;
            }
        } catch (Throwable ignored) {
            // if method doesnt exist, treat as blocked
        }

        // mark it, so the damage handlers dont break sleep this tick
        entity.getPersistentData().putLong("spd_sleep_shield_tick", entity.level().getGameTime());
    }

    /* main sleep-break authority
       runs after armor and absorb
    */
    @SubscribeEvent
    public static void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.DROWSY) && !entity.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            return;
        }

        // shield already handled
        long now = entity.level().getGameTime();
        // getLongOr returns -1 when no stamp exists, which never equals a game time. A stamp
        // matches only in the same tick as the shield block.
        if (entity.getPersistentData().getLongOr("spd_sleep_shield_tick", -1L) == now) {
            return;
        }

        /* shield block detection: only use blockedDamage when it truly means "shield block"
           blocked>0 with hp==0 + dmg==0
        */
        float healthLost = 0.0F;
        float inflicted = 0.0F;
        float blocked = 0.0F;

        // Each getter has its own try, so one failing call leaves only its own value at 0.
        try { healthLost = event.getHealthDamage(); } catch (Throwable ignored) { }
        try { inflicted = event.getInflictedDamage(); } catch (Throwable ignored) { }
        try { blocked = event.getBlockedDamage(); } catch (Throwable ignored) { }

        // fallback for versions without getHealthDamage/getInflictedDamage
        try {
            if (healthLost <= 0.0F && inflicted <= 0.0F) {
                // Used only when both values are still 0. It reads getNewDamage by reflection and
                // takes it as health lost when the result is a Float.
                Method method = event.getClass().getMethod("getNewDamage");
                Object value = method.invoke(event);
                if (value instanceof Float newDamage) {
                    healthLost = newDamage;
                }
            }
        } catch (Throwable ignored) { }

        // no hp change => dont break
        if (healthLost <= 0.0F && inflicted <= 0.0F) {
            // Nothing reached health, such as a hit fully absorbed or reduced to 0, so sleep
            // continues.
            return;
        }

        // real shield-block signature
        if (blocked > 0.0F && healthLost <= 0.0F && inflicted <= 0.0F) {
            return;
        }

        // The larger of the two counts: 2 health lost with 5 inflicted gives 5.
        float dmg = Math.max(healthLost, inflicted);
        if (dmg <= 0.0F) {
            return;
        }

        // Drowsy is removed before magical sleep. If that removal fires onDrowsyRemoved with one
        // tick or less left and adds sleep, the next check still clears it.
        if (entity.hasEffect(ModEffects.DROWSY)) {
            entity.removeEffect(ModEffects.DROWSY);
        }
        if (entity.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            entity.removeEffect(ModEffects.MAGICAL_SLEEP);
        }
    }

    /* fallback incoming damage break-sleep
       for non-player entities
    */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamageIncoming(LivingIncomingDamageEvent event) {
        // LOWEST priority runs after the other listeners, so a hit cancelled by
        // PurityHandlers.onDamage or any other handler is ignored here.
        if (event.isCanceled()) return;

        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.DROWSY) && !entity.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            return;
        }

        // shield already handled
        long now = entity.level().getGameTime();
        // Uses the same shield stamp check as onDamagePost.
        if (entity.getPersistentData().getLongOr("spd_sleep_shield_tick", -1L) == now) {
            return;
        }

        // players, and mobs holding up a shield (whose block comes after this event), are handled
        // by LivingDamageEvent.Post
        if (entity instanceof Player || entity.isBlocking()) return;

        // if damage is literally 0 (absorb/immunity), ignore
        if (event.getAmount() <= 0.0F) return;

        // Non-players wake on the incoming amount, before armor and absorption; players wait for
        // the post-damage check.
        if (entity.hasEffect(ModEffects.DROWSY)) {
            entity.removeEffect(ModEffects.DROWSY);
        }
        if (entity.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            entity.removeEffect(ModEffects.MAGICAL_SLEEP);
        }
    }

    /* sound filtering
       sleeping mobs stay silent except hurt/death sounds
       ambient sounds still play now and then
    */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        if (!living.hasEffect(ModEffects.MAGICAL_SLEEP)) {
            return;
        }

        // only mobs, players + allies should still be able to talk
        if (!(living instanceof Mob)) {
            // Any Mob, tamed or not, is filtered. Only living entities that are not Mobs, such as
            // players, keep every sound.
            return;
        }

        Holder<SoundEvent> sound = event.getSound();
        if (sound == null) {
            return;
        }

        // resourcekey can be missing in some paths, using value() location fallback
        String path = "";
        try {
            // The registry key path is preferred. A holder without a key falls back to the sound
            // event's own location path, and any exception leaves an empty path.
            path = sound.unwrapKey()
                    .map(k -> k.identifier().getPath())
                    .orElseGet(() -> {
                        try {
                            return sound.value().location().getPath();
                        } catch (Exception ex) {
                            return "";
                        }
                    });
        } catch (Exception ignored) {
            path = "";
        }

        // Lower-casing makes the substring tests case-insensitive. An empty path matches nothing,
        // so that sound is muted.
        path = (path == null) ? "" : path.toLowerCase();

        // always let hurt/death through
        if (path.contains("hurt") || path.contains("death") || path.contains("die") || path.contains("drown")) {
            // Matching on substrings lets paths such as entity.zombie.hurt or entity.zombie.death
            // through untouched.
            return;
        }

        // ambient sounds pass 1 in 10, everything else is muted
        boolean ambient = path.contains("ambient") || path.contains("idle") || path.contains("breathe") || path.contains("snore");
        // nextInt(10) == 0 lets about one in ten ambient sounds play.
        if (ambient && living.getRandom().nextInt(10) == 0) {
            return;
        }
        // Cancelling stops the sound for everyone; this covers ambient sounds that lost the roll
        // and every sound not matched above.
        event.setCanceled(true);
    }

    private static boolean isAlliedToNearbyPlayer(ServerLevel level, LivingEntity living) {
        // cheap check: if a player is close and this mob is allied to them
        Player nearest = level.getNearestPlayer(living, 48.0);
        // Finds only the single nearest player within 48 blocks, and isAlliedTo decides on team
        // membership.
        return nearest != null && living.isAlliedTo(nearest);
    }

}
