/*
 * Server-side handlers that give an entity holding the purification barrier effect protection from
 * harmful effects, blocked damage and slowing terrain. A thrown-potion impact records each nearby
 * living entity's id with an expiry game time in a shared map. The effect Applicable and Added
 * handlers check that map and the effect's source entity to refuse or strip harmful effects, and a
 * level tick prunes expired entries every 32 ticks. Several post-tick handlers each re-check the
 * barrier, then clear powder snow, freezing and wither and rescale velocity on cobwebs, sticky
 * floors, lava and water. Entities with the cleansed effect are exempt from effect blocking in the
 * Applicable pass.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.config.effect.PurityConfig;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/* purity rules
   barrier blocks harmful mobeffects from potions and effect clouds
   entities with cleansed are not protected
   also blocks tagged or configured damage
*/
@EventBusSubscriber(modid = "spd")
public final class PurityHandlers {

    /**
     * Any damage source matching this tag is cancelled in onDamage for barrier holders, in
     * addition to whatever PurityConfig.isDamageBlocked accepts.
     */
    public static final TagKey<DamageType> PURIFICATION_BLOCKED = TagKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("spd", "purification_blocked")
    );

    private PurityHandlers() { }

    /**
     * Maps an entity id to the last game tick in which it counts as splash-hit. It is written on
     * impact, read by both effect handlers and pruned by onLevelTick, so all three share this one
     * map for every level.
     */
    private static final Map<Integer, Long> SPLASH_HIT_UNTIL = new ConcurrentHashMap<>();

    /* splash potion marker on impact
       small AOE check works with splash + lingering
    */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Entity proj = event.getProjectile();
        // A projectile counts if it is an AbstractThrownPotion or if its class name contains one
        // of the fragments checked in isThrownPotionClass.
        if (!(proj instanceof AbstractThrownPotion) && !isThrownPotionClass(proj)) {
            return;
        }

        Level level = proj.level();
        // Only the server marks entities, so client-side impacts add nothing to the map.
        if (level.isClientSide()) {
            return;
        }

        HitResult hit = event.getRayTraceResult();
        // The ray trace hit location is used when present; otherwise the projectile's own position
        // is the centre.
        Vec3 pos = hit != null ? hit.getLocation() : proj.position();

        double r = 4.0;
        // The box is 8 blocks wide on x and z and 4 blocks tall, centred on the impact: a hit at
        // (10, 64, 10) covers x 6..14, y 62..66, z 6..14. Every living entity touching it is
        // marked, whether or not the potion's effect reaches it.
        AABB box = new AABB(pos.x - r, pos.y - 2.0, pos.z - r, pos.x + r, pos.y + 2.0, pos.z + r);

        // mark nearby entities for a short time window (10 ticks)
        long until = level.getGameTime() + 10L;
        for (net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, box)) {
            // put overwrites an earlier expiry, so a second impact moves the window to that
            // impact's time plus 10.
            SPLASH_HIT_UNTIL.put(e.getId(), until);
        }
    }

    // cleanup: remove expired entries every so often
    @SubscribeEvent
    public static void onLevelTick(net.neoforged.neoforge.event.tick.LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        long now = event.getLevel().getGameTime();
        // Testing the low five bits runs the sweep only when game time is a multiple of 32, such
        // as 64 or 96. An entry can outlive its expiry by up to 31 ticks, but isRecentlySplashHit
        // compares against the current time, so a stale entry never extends the window.
        if ((now & 31L) != 0L) {
            return; // only every 32 ticks
        }

        // Removing through the entry-set iterator of a ConcurrentHashMap is supported and does not
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<Integer, Long>> it = SPLASH_HIT_UNTIL.entrySet().iterator();
        while (it.hasNext()) {
            // Strict less-than keeps an entry through the tick equal to its expiry, matching the
            // <= test in isRecentlySplashHit.
            if (it.next().getValue() < now) {
                it.remove();
            }
        }
    }

    /* damage gate: block tagged or configured damage types for purified mobs
    */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            return;
        }

        // fast tag check + config check
        if (event.getSource().is(PURIFICATION_BLOCKED) || PurityConfig.isDamageBlocked(event.getSource())) {
            // Cancelling the incoming damage event means the hit is not applied at all.
            // SleepHandlers.onDamageIncoming runs at LOWEST priority and sees this cancellation,
            // so a blocked hit also leaves a sleeper asleep.
            event.setCanceled(true);
        }
    }

    /* slow movement areas
       keeps gameplay consistent while purified
    */
    @SubscribeEvent
    public static void onEntityTickPuritySlow(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        if (entity.level().isClientSide()) {
            return;
        }
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            return;
        }

        /* frost walker exemption
           server authoritative, we force-clear powder snow flags so it can’t slow us down.
           looked up by name via reflection.
        */
        try {
            // getMethod finds a public method by name on the entity's runtime class. A missing
            // method, or a failure in access or invocation, throws a ReflectiveOperationException
            // that is swallowed, and the rest of the tick still runs.
            entity.getClass().getMethod("setIsInPowderSnow", boolean.class).invoke(entity, false);
        } catch (ReflectiveOperationException ignored) {
            // ok: a missing method is simply skipped
        }

        BlockPos pos = entity.blockPosition();
        Level level = entity.level();
        // feet is the block the entity stands inside and below is the block under it; both feed
        // the floor test further down.
        var feet = level.getBlockState(pos);
        var below = level.getBlockState(pos.below());

        /* cobweb + slime should not slow purified mobs/players (soul sand and honey need nothing:
           the block speed and jump mixins already give them stone's factors).
           we emulate exemption by scaling velocity up.
        */
        if (feet.is(Blocks.COBWEB) || level.getBlockState(pos.above()).is(Blocks.COBWEB)) {
            // boost by 3.5x to counteract the cobweb slowdown
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(3.5, 3.5, 3.5));
        }

        // A match either under the entity or at its feet scales horizontal motion by 1.35 while
        // moving, so a speed of 0.05 becomes 0.0675. Vertical motion is left as it is.
        if (below.is(Blocks.SLIME_BLOCK) || feet.is(Blocks.SLIME_BLOCK)) {
            // only while moving horizontally
            Vec3 motion = entity.getDeltaMovement();
            // The threshold is on squared horizontal speed, about 0.001 blocks per tick, so a
            // standing entity gets no nudge and tiny drift is not amplified.
            if (motion.horizontalDistanceSqr() > 1.0E-6) {
                // counter the slowdown
                entity.setDeltaMovement(motion.x * 1.35, motion.y, motion.z * 1.35);
            }
        }
    }

    /* make purification actually block effect application
       blocks environmental sources (including aoe clouds)
    */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Runs at HIGH priority. Returning DO_NOT_APPLY stops the effect from ever being added,
        // and onEffectAdded repeats the same test as a second pass.
        LivingEntity entity = event.getEntity();
        MobEffectInstance incoming = event.getEffectInstance();
        if (incoming == null) {
            return;
        }

        // cleansed effects always win
        if (entity.hasEffect(ModEffects.CLEANSED)) {
            return;
        }
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            return;
        }
        // isHarmful also accepts effects that CleansedEffect.shouldAffect approves, so those are
        // blocked even when their category is not HARMFUL.
        if (!isHarmful(incoming)) {
            return;
        }

        // block env effects + recent splash hits
        if (isEnvironmentalPotionSource(event.getEffectSource()) || isRecentlySplashHit(entity)) {
            // The splash window also catches effects whose source is null or not a potion entity.
            // After an impact at tick 1000 the entry lasts until 1010, so any harmful effect from
            // any source at tick 1005 is refused.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /* safety net if anything sneaks through
       remove the added effect right away
    */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEffectAdded(MobEffectEvent.Added event) {
        // The barrier, harmful and source tests of onEffectApplicable apply here, along with the
        // cleansed exemption.
        LivingEntity entity = event.getEntity();
        if (entity.hasEffect(ModEffects.CLEANSED)) {
            return;
        }
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            return;
        }

        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }
        if (!isHarmful(inst)) {
            return;
        }

        if (isEnvironmentalPotionSource(event.getEffectSource()) || isRecentlySplashHit(entity)) {
            // The hasEffect check guards the removal. removeEffect takes the whole effect off the
            // entity, not only the amplifier or duration of this instance.
            if (entity.hasEffect(inst.getEffect())) {
                entity.removeEffect(inst.getEffect());
            }
        }
    }

    /* cleanup fixed hover
       hover clears on remove
    */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }

        // Removal and natural expiry arrive as separate events, so this handler and
        // onEffectExpired both call FixedHoverEffect.clearHover to end the hover in either case.
        if (inst.getEffect().value() instanceof FixedHoverEffect) {
            FixedHoverEffect.clearHover(event.getEntity());
        }
    }

    // same hover cleanup on expire
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }

        if (inst.getEffect().value() instanceof FixedHoverEffect) {
            FixedHoverEffect.clearHover(event.getEntity());
        }
    }

    /* environmental purity tick
       powder snow, freezing, wither rose
    */
    @SubscribeEvent
    public static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // This handler shares the post-tick event with onEntityTickPuritySlow and
        // onPurityLavaTick. Each one checks the barrier on its own.
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }

        Level level = entity.level();
        if (level.isClientSide()) {
            return;
        }

        // no barrier, no environmental immunity help
        if (!entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            return;
        }

        /* walk on powder snow like frost walker
           if purified, keep it off even if something tries to toggle it
        */
        entity.setIsInPowderSnow(false);

        // clear any freezing
        if (entity.getTicksFrozen() > 0) {
            // Frozen ticks go back to 0 every tick, so freezing never builds up while the barrier
            // is held.
            entity.setTicksFrozen(0);
        }

        /* removes wither when near a wither_rose
           only clear if you actually have it and a rose is nearby
        */
        if (intersectsWitherRose(entity) && entity.hasEffect(MobEffects.WITHER)) {
            // Wither is removed only when a wither rose is within the 3x3x3 scan and the effect is
            // present; away from roses, wither stays.
            entity.removeEffect(MobEffects.WITHER);
        }
    }

    /* lava/water escape tuning
       - slow horizontal movement in lava or water (not swimming) is scaled up toward a target speed
       - the scale is capped (3.5 in lava, 2.0 in water)
    */
    @SubscribeEvent
    public static void onPurityLavaTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (living.level().isClientSide()) return;

        if (!living.hasEffect(ModEffects.PURIFICATION_BARRIER)) return;

        boolean inLava = living.isInLava();
        // Swimming entities are excluded, so their swim speed is never rescaled.
        boolean inWater = living.isInWater() && !living.isSwimming();

        if (!inLava && !inWater) return;

        Vec3 motion = living.getDeltaMovement();
        double hx = motion.x;
        double hz = motion.z;
        // Horizontal speed in blocks per tick, ignoring y.
        double h = Math.sqrt(hx * hx + hz * hz);

        // Only speeds between 0.00001 and 0.22 are adjusted, so still entities and fast ones are
        // left alone.
        if (h <= 1.0E-5 || h >= 0.22) return;

        double target = inLava ? 0.12 : 0.10;
        // The scale pulls speed toward the target and is capped. In lava, h 0.02 gives 6, capped
        // to 3.5, so 0.07; h 0.06 gives 2.0, so exactly 0.12. In water, h 0.15 gives 0.667, so
        // between the target and 0.22 the entity is slowed to 0.10.
        double scale = Math.min(inLava ? 3.5 : 2.0, target / h);

        living.setDeltaMovement(hx * scale, motion.y, hz * scale);
    }

    /**
     * Package-private. A missing entry gives false, and a present one counts while the current
     * game time is at or before its stored expiry.
     */
    static boolean isRecentlySplashHit(LivingEntity entity) {
        Long until = SPLASH_HIT_UNTIL.get(entity.getId());
        return until != null && entity.level().getGameTime() <= until;
    }

    // helper methods
    private static boolean isHarmful(MobEffectInstance incoming) {
        return incoming.getEffect().value().getCategory() == MobEffectCategory.HARMFUL || CleansedEffect.shouldAffect(incoming.getEffect());
    }

    /**
     * Effects added without a source entity return false here, so only the splash window can block
     * them.
     */
    private static boolean isEnvironmentalPotionSource(Entity source) {
        if (source == null) {
            return false;
        }
        if (source instanceof AreaEffectCloud) {
            return true; // always block lingering/aoe
        }
        if (source instanceof AbstractThrownPotion) {
            return true;
        }
        // The name fallbacks accept any class whose fully qualified name contains these fragments,
        // including subclasses.
        return isThrownPotionClass(source) || source.getClass().getName().contains("AreaEffectCloud");
    }

    private static boolean isThrownPotionClass(Entity source) {
        String name = source.getClass().getName();
        return name.contains("ThrownSplashPotion")
                || name.contains("ThrownLingeringPotion")
                || name.contains("AbstractThrownPotion")
                || name.contains("ThrownPotion");
    }

    private static boolean intersectsWitherRose(LivingEntity entity) {
        // scan the 3x3x3 blocks around the entity
        BlockPos min = entity.blockPosition().offset(-1, -1, -1);
        // betweenClosed is inclusive on both corners, giving 27 positions. Returning on the first
        // rose found ends the scan early.
        BlockPos max = entity.blockPosition().offset(1, 1, 1);

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (entity.level().getBlockState(pos).is(Blocks.WITHER_ROSE)) {
                return true;
            }
        }
        return false;
    }

}
