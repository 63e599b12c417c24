/*
 * Keeps mobs under the corrupted or enthralled effects fighting only permitted targets, and keeps
 * charmed mobs and outside mobs off the wrong ones. The change-target hook vetoes bad target
 * changes as they happen. The per-tick hook re-checks, refreshes or replaces each converted mob's
 * focus. Both hooks decide through isValidHuntTarget and act through setCombatFocus and
 * clearCombatFocus, which write the vanilla target field and the Brain memories together. The
 * shared state is the thread-local guard that lets this class's own setTarget calls pass the
 * change-target hook untouched, plus a per-mob melee cooldown kept in persistent data.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.effect.CorruptedEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AllyTeamHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Shared AI rules for {@link ModEffects#CORRUPTED} / {@link ModEffects#ENTHRALLED} allies.
 *
 * <p>Some mobs (piglins, breeze, hoglins) use a Brain driven by {@code ATTACK_TARGET} /
 * {@code ANGRY_AT} memories rather than only the vanilla target field. We therefore:
 *   - cancel {@link LivingChangeTargetEvent} assignments to invalid targets,
 *   - clear the {@code ATTACK_TARGET} and {@code ANGRY_AT} brain memories when dropping a target,
 *   - and on periodic ticks, scan for valid targets and set BOTH the
 *     brain memory and the vanilla target field so the attack behavior can run.
 */
@EventBusSubscriber(modid = "spd")
public final class ConvertedAllyAiHandlers {
    private ConvertedAllyAiHandlers() {}

    /**
     * Half-width in blocks added on every side of a mob's bounding box when scanning, so the
     * search covers a box roughly 32 blocks across rather than a sphere.
     */
    private static final double SCAN_RANGE = 16.0;
    private static final long ANGER_TTL_TICKS = 600L;    // 30s anger memory
    /**
     * Persistent-data key for the melee assist cooldown, used by both slimes and hoglins; it
     * counts calls made while in reach, not ticks.
     */
    private static final String TAG_SLIME_ATK_CD = "SpdSlimeAtkCd";

    /** Re-entry guard: our own {@link Mob#setTarget} calls fire {@link LivingChangeTargetEvent}. */
    private static final ThreadLocal<Boolean> REENTRANT = ThreadLocal.withInitial(() -> false);

    /**
     * True when either conversion effect is present; null yields false, so callers can pass an
     * unchecked target straight in.
     */
    public static boolean isConvertedAlly(LivingEntity e) {
        return e != null && (e.hasEffect(ModEffects.CORRUPTED) || e.hasEffect(ModEffects.ENTHRALLED));
    }

    /** Safely sets the target field with re-entry protection. */
    private static void setTargetSafe(Mob mob, LivingEntity target) {
        // The guard must be raised before setTarget because that call fires the change-target
        // event on this thread; the finally resets it even if setTarget throws, otherwise every
        // later target change on this thread would be ignored.
        REENTRANT.set(true);
        try {
            mob.setTarget(target);
        } finally {
            REENTRANT.set(false);
        }
    }

    // ==================== CHANGE-TARGET INTERCEPT ====================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Ignore our own re-entrant setTarget calls.
        if (Boolean.TRUE.equals(REENTRANT.get())) return;

        // Branch order matters: the charm veto runs first, then a converted ally dropping its
        // target, then a converted ally's new pick, and last an outside mob picking a converted
        // ally; each branch returns, so at most one applies.
        LivingEntity entity = event.getEntity();
        LivingEntity neu = event.getNewAboutToBeSetTarget();

        // Charmed: never target the charmer.
        if (entity.hasEffect(ModEffects.CHARMED) && neu != null && CharmedEffect.isCharmedBy(entity, neu)) {
            // Cancelling alone would leave brain memories pointing at the charmer, so the mob's
            // brain combat, target and aggression are also wiped.
            event.setCanceled(true);
            if (entity instanceof Mob m) {
                clearBrainCombat(m);
                setTargetSafe(m, null);
                m.setAggressive(false);
            }
            return;
        }

        // Converted ally that was trying to drop its target — keep it if still valid.
        if (isConvertedAlly(entity) && neu == null) {
            LivingEntity prev = null;
            // Any failure reading the original target is ignored, and the current vanilla or brain
            // target is used instead.
            try { prev = event.getOriginalAboutToBeSetTarget(); } catch (Throwable ignored) {}
            if (prev == null && entity instanceof Mob m) {
                prev = resolveCurrentTarget(m);
            }
            // Cancelling the null assignment keeps a live, still-valid target; a dead or invalid
            // one is let go.
            if (prev != null && prev.isAlive() && isValidHuntTarget(entity, prev)) {
                event.setCanceled(true);
                // Also clear any brain "pacified" flag so combat can resume.
                if (entity instanceof Mob m) {
                    // Refreshes the brain memories for the kept target so brain-driven mobs also
                    // go on attacking it.
                    ensureBrainAttack(m, prev);
                    m.setAggressive(true);
                }
            }
            return;
        }

        if (neu == null) return;

        // Converted ally → new target must be a valid hunt target.
        if (isConvertedAlly(entity)) {
            // A converted ally may switch only to a valid hunt target; for example a zombie is
            // accepted while a villager is refused.
            if (!isValidHuntTarget(entity, neu)) {
                event.setCanceled(true);
                // Also wipe any brain-level invalid targets that may have crept in.
                if (entity instanceof Mob m) {
                    // clearCombatFocus is wrapped in the guard so its own null setTarget is not
                    // intercepted again by this handler.
                    REENTRANT.set(true);
                    try { clearCombatFocus(m); } finally { REENTRANT.set(false); }
                }
            }
            return;
        }

        // External target acquires a converted ally.
        if (isConvertedAlly(neu)) {
            // Anything friendly to the ally under the pet rules may never target it.
            if (AllyTeamHelper.isFriendlyForPets(entity, neu)) {
                event.setCanceled(true);
                return;
            }
            // A player-owned pet is also kept off any converted ally that has a team at all, or
            // that shares a team with the pet.
            if (entity instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) {
                if (neu.getTeam() != null || AllyTeamHelper.sameTeam(entity, neu)) {
                    event.setCanceled(true);
                }
            }
        }
    }

    // ==================== PERIODIC PURGE + ROUTING ====================

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Only mobs have targets to manage, and the work runs on the server side only.
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.level().isClientSide()) return;

        // Every 5 ticks: Charmed mobs drop focus on their charmer.
        if (mob.hasEffect(ModEffects.CHARMED) && mob.tickCount % 5 == 0) {
            // Checked every 5 ticks: the current focus, vanilla or brain, is cleared when it is
            // the charmer.
            LivingEntity t = resolveCurrentTarget(mob);
            boolean bad = t != null && CharmedEffect.isCharmedBy(mob, t);
            if (bad) clearCombatFocus(mob);
        }

        // Every 10 ticks: clear any vanilla target that is a converted ally friendly to this mob.
        if (mob.tickCount % 10 == 0) {
            // Runs for every mob, converted or not, every 10 ticks as a backstop to the
            // change-target veto: a vanilla target that is a converted ally friendly to this mob
            // is dropped.
            LivingEntity t = mob.getTarget();
            if (t != null && isConvertedAlly(t) && AllyTeamHelper.isFriendlyForPets(mob, t)) {
                clearCombatFocus(mob);
            }
        }

        // Everything below applies only to converted mobs.
        if (!isConvertedAlly(mob)) return;

        // Always-run set: piglin/breeze/hoglin use brain combat — re-activate every tick.
        // Others check every 5 ticks.
        boolean brainHunter = usesBrainCombat(mob);
        boolean hoglinHunter = isHoglin(mob);
        if (isPiglinFamily(mob)) erasePiglinFear(mob); // run BEFORE other checks so flee never wins
        // Brain-driven mobs re-assert focus every tick; others run the full logic only when
        // tickCount is a multiple of 5, e.g. on ticks 10 and 15 but not 12.
        boolean everyTick = brainHunter || hoglinHunter;
        if (!everyTick && mob.tickCount % 5 != 0) {
            // Additional per-tick melee assist for slimes already moving (so they don't only strike on pathfind ticks).
            if (mob.getTarget() != null && mob.level() instanceof ServerLevel sl && (isSlimeFamily(mob) || isHoglin(mob))) {
                // Hoglins run every tick and never reach this branch, so on off ticks only slimes
                // get here, which gives a slime with a target one melee attempt per tick.
                tryMeleeAssist(mob, mob.getTarget(), sl);
            }
            return;
        }

        // Current focus is the live vanilla target, or else the brain's attack or anger target.
        LivingEntity current = resolveCurrentTarget(mob);

        // Current target now invalid (died, re-converted, wrong team) → drop it.
        if (current != null && !isValidHuntTarget(mob, current)) {
            clearCombatFocus(mob);
            current = null;
        }

        // A still-valid target is re-written on every run, so the brain memories and their
        // expiries never lapse while the target stays valid.
        if (current != null && current.isAlive()) {
            // Assertively keep it active: ensures brain memory AND vanilla field stay in sync.
            setCombatFocus(mob, current);
            if (mob.level() instanceof ServerLevel sl && (isSlimeFamily(mob) || isHoglin(mob))) {
                tryMeleeAssist(mob, current, sl);
            }
            return;
        }

        // Need a new target.
        LivingEntity next = null;

        // Witches: prefer healing allies over generic hunting.
        if (isWitch(mob)) {
            // A converted witch first looks for the nearest wounded ally in range and falls back
            // to hunting only when none is found.
            next = findNearestHealAlly(mob);
        }
        if (next == null) next = findNearestHuntTarget(mob);

        // If nothing valid is in range the mob keeps no focus until a later run finds one.
        if (next != null) {
            setCombatFocus(mob, next);
            if (mob.level() instanceof ServerLevel sl && (isSlimeFamily(mob) || isHoglin(mob))) {
                tryMeleeAssist(mob, next, sl);
            }
        }
    }

    // ==================== EFFECT REMOVAL HOOK ====================

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // Removal and expiry are both handled, so the corrupted session flags are reset however
        // the effect ends; a missing effect instance is ignored.
        if (event.getEffectInstance() == null) return;
        if (event.getEffectInstance().getEffect().is(ModEffects.CORRUPTED)) {
            CorruptedEffect.clearSessionFlags(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // Same reset as the removal hook, for an effect that runs out on its own.
        if (event.getEffectInstance() == null) return;
        if (event.getEffectInstance().getEffect().is(ModEffects.CORRUPTED)) {
            CorruptedEffect.clearSessionFlags(event.getEntity());
        }
    }

    // ==================== PREDICATES ====================

    /** Full "should this converted ally attack this candidate?" evaluation. */
    public static boolean isValidHuntTarget(LivingEntity hunter, LivingEntity target) {
        // Checks run in a fixed order and the first match decides: the witch heal case comes
        // before the ally exclusion, so a converted witch may focus a wounded converted ally, and
        // the golem and piglin checks come before the generic NeutralMob rule.
        if (target == null || !target.isAlive()) return false;
        if (hunter == target) return false;

        // Witches prioritize healing wounded allies over anything else.
        if (isWitch(hunter) && isConvertedAlly(hunter) && isHealAllyCandidate(hunter, target)) {
            return true;
        }

        // Allies never hunt allies.
        if (isConvertedAlly(target)) return false;
        // Creepers never targeted.
        if (isCreeper(target)) return false;
        // Players are off-limits.
        if (target instanceof Player) return false;
        // Peaceful: villagers.
        if (target instanceof AbstractVillager) return false;
        // Animals other than hoglins are excluded before the neutral and hostile checks, so an
        // animal that implements NeutralMob is never hunted, even after attacking.
        if (target instanceof Animal && !isHoglin(target)) return false;

        // Player-owned pets are off-limits.
        if (target instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return false;

        // Iron Golems & piglins: only if they are fighting an ally OR have attacked the converted hunter.
        if (isIronGolem(target)) {
            // An iron golem becomes valid once it targets the hunter or one of its allies, or when
            // it was the last mob to hurt the hunter.
            return isEngagedAgainstAllies(target, hunter) || wasAttackedBy(hunter, target);
        }
        if (isPiglinFamily(target)) {
            return isEngagedAgainstAllies(target, hunter) || wasAttackedBy(hunter, target);
        }

        // Hoglins are always fair game.
        if (isHoglin(target)) return true;

        // Other neutrals (wolves, bees, foxes, etc.): only if engaging allies or attacked us.
        if (target instanceof NeutralMob) {
            return isEngagedAgainstAllies(target, hunter) || wasAttackedBy(hunter, target);
        }

        // Hostile classes by instanceof, then fallback to MONSTER category.
        if (target instanceof Enemy || target instanceof Monster) return true;
        // Fallback for types that are neither Enemy nor Monster: any entity whose type is in the
        // MONSTER category counts as hostile.
        return target.getType().getCategory() == MobCategory.MONSTER;
    }

    /** Variant without a hunter reference. */
    @Deprecated
    public static boolean isValidMonsterTarget(LivingEntity target) {
        // Same exclusions as isValidHuntTarget, but with no hunter to test engagement against, so
        // piglins, iron golems and all neutral mobs are always rejected.
        if (target == null || !target.isAlive()) return false;
        if (isConvertedAlly(target)) return false;
        if (isCreeper(target)) return false;
        if (target instanceof Player) return false;
        if (target instanceof AbstractVillager) return false;
        if (target instanceof Animal) return false;
        if (target instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return false;
        if (isPiglinFamily(target) || target instanceof NeutralMob || isIronGolem(target)) return false;
        if (target instanceof Enemy || target instanceof Monster) return true;
        return target.getType().getCategory() == MobCategory.MONSTER;
    }

    public static boolean isEngagedAgainstAllies(LivingEntity candidate, LivingEntity convert) {
        // Only Mob candidates have targets; the vanilla target is checked first and the brain
        // attack target second, so a mob hostile to the convert's teammate only through brain
        // memory still counts.
        if (!(candidate instanceof Mob mob)) return false;
        LivingEntity t = mob.getTarget();
        if (t != null && isAllyOfConvert(t, convert)) return true;
        LivingEntity brainT = getBrainAttackTarget(mob);
        return brainT != null && isAllyOfConvert(brainT, convert);
    }

    private static boolean wasAttackedBy(LivingEntity convert, LivingEntity candidate) {
        // Compares the hunter's last attacker by identity, so only that single most recent
        // attacker qualifies.
        return convert.getLastHurtByMob() == candidate;
    }

    private static boolean isAllyOfConvert(LivingEntity entity, LivingEntity convert) {
        // An entity counts as the convert's ally when it is the convert, shares its team, is a
        // player on an allied team, or is owned by the convert or by a teammate of the convert.
        if (entity == convert) return true;
        if (AllyTeamHelper.sameTeam(entity, convert)) return true;
        if (entity instanceof Player && convert.getTeam() != null && entity.getTeam() != null
                && convert.getTeam().isAlliedTo(entity.getTeam())) {
            return true;
        }
        if (entity instanceof OwnableEntity ownable) {
            Entity owner = ownable.getOwner();
            if (owner instanceof LivingEntity lo && (lo == convert || AllyTeamHelper.sameTeam(lo, convert))) {
                return true;
            }
        }
        return false;
    }

    // ==================== TARGET SCAN ====================

    private static LivingEntity findNearestHuntTarget(Mob hunter) {
        // Returns null off the server, when nothing valid is in range, or when the only candidate
        // is the hunter; the predicate filters inside the query, then the loop keeps the smallest
        // squared distance.
        if (!(hunter.level() instanceof ServerLevel level)) return null;
        AABB box = hunter.getBoundingBox().inflate(SCAN_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                cand -> isValidHuntTarget(hunter, cand))) {
            if (e == hunter) continue;
            double d = hunter.distanceToSqr(e);
            // Strict less-than keeps the first of equally distant candidates in query order.
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    // ==================== TARGET CONTROL ====================

    /**
     * Assertively clears combat focus: removes brain memories, clears the vanilla target field,
     * and zeroes out aggression. Re-entry protected.
     */
    public static void clearCombatFocus(Mob mob) {
        // The vanilla field is cleared first under the guard, then aggression, pathing and neutral
        // anger are stopped, and the brain memories are erased last; a navigation failure is
        // ignored.
        setTargetSafe(mob, null);
        mob.setAggressive(false);
        try { mob.getNavigation().stop(); } catch (Throwable ignored) {}
        tryStopAnger(mob);
        clearBrainCombat(mob);
    }

    /**
     * Assertively sets combat focus on a Mob: writes to the vanilla {@code target} field AND
     * to the Brain's {@code ATTACK_TARGET}/{@code ANGRY_AT} memories so piglin/breeze/hoglin brains execute the attack.
     */
    public static void setCombatFocus(Mob mob, LivingEntity target) {
        // A null target is treated as a request to clear focus, not to set a null target.
        if (target == null) { clearCombatFocus(mob); return; }
        setTargetSafe(mob, target);
        mob.setAggressive(true);
        ensureBrainAttack(mob, target);
    }

    private static LivingEntity resolveCurrentTarget(Mob mob) {
        LivingEntity t = mob.getTarget();
        // A dead vanilla target is skipped in favour of the brain target, which
        // getBrainAttackTarget also requires to be alive; null means there is no live focus
        // anywhere.
        if (t != null && t.isAlive()) return t;
        t = getBrainAttackTarget(mob);
        return t != null ? t : null;
    }

    // ==================== BRAIN HELPERS (piglin / breeze / hoglin) ====================

    private static boolean usesBrainCombat(Mob mob) {
        return isPiglinFamily(mob) || isBreeze(mob) || isHoglin(mob);
    }

    private static void clearBrainCombat(Mob mob) {
        try {
            // Erases the attack, anger, universal anger and flee memories; any exception is
            // swallowed, so callers never fail here.
            Brain<?> brain = mob.getBrain();
            if (brain == null) return;
            brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
            brain.eraseMemory(MemoryModuleType.ANGRY_AT);
            brain.eraseMemory(MemoryModuleType.UNIVERSAL_ANGER);
            brain.eraseMemory(MemoryModuleType.AVOID_TARGET);
        } catch (Throwable ignored) {}
    }

    /**
     * Erases the "run from X" brain memories (AVOID_TARGET, NEAREST_VISIBLE_ZOMBIFIED,
     * NEAREST_VISIBLE_NEMESIS, HUNTED_RECENTLY). Runs every tick for converted piglins.
     */
    private static void erasePiglinFear(Mob mob) {
        try {
            Brain<?> brain = mob.getBrain();
            if (brain == null) return;
            brain.eraseMemory(MemoryModuleType.AVOID_TARGET);
            tryErase(brain, "NEAREST_VISIBLE_ZOMBIFIED");
            tryErase(brain, "NEAREST_VISIBLE_NEMESIS");
            tryErase(brain, "HUNTED_RECENTLY");
        } catch (Throwable ignored) {}
    }

    /** Erases a memory looked up by its {@link MemoryModuleType} field name, if it exists. */
    private static void tryErase(Brain<?> brain, String fieldName) {
        try {
            // getField finds only public fields, so a name that is absent or not public makes the
            // lookup throw and the call does nothing; a field holding something other than a
            // MemoryModuleType is skipped.
            Field f = MemoryModuleType.class.getField(fieldName);
            Object mod = f.get(null);
            if (mod instanceof MemoryModuleType<?> mmt) {
                brain.eraseMemory(mmt);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Writes the memories that piglin/breeze/hoglin brain tasks read to decide attack behavior,
     * and switches the brain to the FIGHT activity.
     */
    private static void ensureBrainAttack(Mob mob, LivingEntity target) {
        try {
            Brain<?> brain = mob.getBrain();
            if (brain == null) return;
            // Erase anti-attack memories that would pacify/block combat.
            brain.eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            tryErase(brain, "PACIFIED");
            tryErase(brain, "BREED_TARGET");

            // The attack memory lasts 200 ticks and the anger memory ANGER_TTL_TICKS; the tick
            // hook refreshes them at least every 5 ticks while focus holds, so both expire only
            // after focus stops being re-asserted.
            brain.setMemoryWithExpiry(MemoryModuleType.ATTACK_TARGET, target, 200L);
            brain.setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, target.getUUID(), ANGER_TTL_TICKS);

            // Drop flee memory and expose the target as the nearest attackable.
            brain.eraseMemory(MemoryModuleType.AVOID_TARGET);
            try { brain.setMemory(MemoryModuleType.NEAREST_ATTACKABLE, target); } catch (Throwable ignored) {}

            // Breeze focus is refreshed every tick, so the 60-tick BREEZE_SHOOT memory written
            // below stays set continuously.
            if (isBreeze(mob)) {
                // Drop walk/jump targets so the breeze stays put and fights.
                brain.eraseMemory(MemoryModuleType.WALK_TARGET);
                brain.eraseMemory(MemoryModuleType.BREEZE_JUMP_TARGET);
                try { mob.getNavigation().stop(); } catch (Throwable ignored) {}
                // Keep BREEZE_SHOOT set so the shoot task keeps running.
                try { brain.setMemoryWithExpiry(MemoryModuleType.BREEZE_SHOOT, Unit.INSTANCE, 60L); } catch (Throwable ignored) {}
                // Every ~2s (40 ticks), wipe any vanilla cooldown memories that block shooting.
                if (mob.tickCount % 40 == 0) {
                    tryErase(brain, "BREEZE_SHOOT_COOLDOWN");
                    tryErase(brain, "BREEZE_SHOOT_CHARGING");
                    tryErase(brain, "BREEZE_SHOOT_RECOVERING");
                }
                forceFightActivity(brain);
            } else if (isHoglin(mob) || isPiglinFamily(mob)) {
                forceFightActivity(brain);
            }
        } catch (Throwable ignored) {}
    }

    /** Switches the brain to the FIGHT activity, falling back to IDLE. */
    private static void forceFightActivity(Brain<?> brain) {
        try {
            // FIGHT is used when its requirements are met, otherwise IDLE; if that call throws, a
            // direct switch to FIGHT is tried and its failure is ignored.
            brain.setActiveActivityToFirstValid(List.of(Activity.FIGHT, Activity.IDLE));
        } catch (Throwable ignored) {
            try { brain.setActiveActivityIfPossible(Activity.FIGHT); } catch (Throwable ignored2) {}
        }
    }

    /** Reads the {@code ATTACK_TARGET} memory if present and alive; otherwise resolves via {@code ANGRY_AT} UUID. */
    private static LivingEntity getBrainAttackTarget(Mob mob) {
        try {
            Brain<?> brain = mob.getBrain();
            if (brain == null) return null;
            Optional<LivingEntity> atk = brain.getMemory(MemoryModuleType.ATTACK_TARGET);
            // A dead ATTACK_TARGET does not end the lookup; it falls through to the anger memory.
            if (atk != null && atk.isPresent()) {
                LivingEntity e = atk.get();
                if (e != null && e.isAlive()) return e;
            }
            Optional<UUID> angry = brain.getMemory(MemoryModuleType.ANGRY_AT);
            if (angry != null && angry.isPresent() && mob.level() instanceof ServerLevel level) {
                // The UUID is resolved only in a server level; an entity that is missing, not
                // living or dead yields null.
                Entity entity = level.getEntity(angry.get());
                if (entity instanceof LivingEntity le && le.isAlive()) return le;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    // ==================== SLIME MELEE ASSIST ====================

    /**
     * Explicit doHurtTarget() for slimes/magma cubes and hoglins so they connect with their target,
     * with a per-mob cooldown kept in persistent data.
     */
    private static void tryMeleeAssist(Mob attacker, LivingEntity target, ServerLevel level) {
        if (target == null || !target.isAlive()) return;

        double reach;
        int cooldownTicks;
        if (isSlimeFamily(attacker)) {
            int size = getSlimeSize(attacker);
            // Slime reach grows with size: size 2 against a target 0.6 wide gives max(1.0, 1.6) +
            // 0.3 = 1.9 and a cooldown of max(12, 24 - 6) = 18; size 4 or larger always gets the
            // 12 floor.
            reach = Math.max(1.0, 0.8 * size) + target.getBbWidth() * 0.5;
            cooldownTicks = Math.max(12, 24 - size * 3);
        } else {
            // Other attackers, which here means hoglins, reach at least 2.5; widths of 1.4 and 0.6
            // give max(2.5, 3.0) = 3.0, with a fixed 20-call cooldown.
            reach = Math.max(2.5, attacker.getBbWidth() + target.getBbWidth() + 1.0);
            cooldownTicks = 20;
        }

        // An out-of-reach call returns before the cooldown is touched, so the cooldown only counts
        // down on calls made while in reach.
        if (attacker.distanceTo(target) > reach) return;

        int cd = attacker.getPersistentData().getIntOr(TAG_SLIME_ATK_CD, 0);
        if (cd > 0) {
            // Each in-reach call spends one cooldown unit instead of attacking; a cooldown of 18
            // skips the next 18 in-reach calls.
            attacker.getPersistentData().putInt(TAG_SLIME_ATK_CD, cd - 1);
            return;
        }

        try {
            // Signature varies per mapping; try both forms.
            boolean hurt = attacker.doHurtTarget(level, target);
            if (hurt) {
                // The cooldown starts only after a hit lands, so a failed attack is retried on the
                // next in-reach call.
                attacker.getPersistentData().putInt(TAG_SLIME_ATK_CD, cooldownTicks);
            }
        } catch (Throwable t) {
            try {
                // If the two-argument call throws, a public one-argument doHurtTarget is looked up
                // reflectively; a true Boolean result arms the cooldown the same way, and any
                // failure is ignored.
                Method m = Mob.class.getMethod("doHurtTarget", LivingEntity.class);
                Object r = m.invoke(attacker, target);
                if (r instanceof Boolean b && b) {
                    attacker.getPersistentData().putInt(TAG_SLIME_ATK_CD, cooldownTicks);
                }
            } catch (Throwable ignored) {}
        }
    }

    /** {@code Slime#getSize()} (or {@code MagmaCube#getSize()}) via reflection with bounding-box fallback. */
    private static int getSlimeSize(Mob slime) {
        try {
            // getMethod finds public methods, inherited ones included; a missing method or a
            // non-Integer result falls back to the rounded bounding-box width, e.g. 2.04 becomes
            // 2, never below 1.
            Method m = slime.getClass().getMethod("getSize");
            Object v = m.invoke(slime);
            if (v instanceof Integer i) return Math.max(1, i);
        } catch (Throwable ignored) {}
        return Math.max(1, Math.round(slime.getBbWidth()));
    }

    // ==================== WITCH HEAL ASSIST ====================

    private static boolean isHealAllyCandidate(LivingEntity witch, LivingEntity target) {
        // A target at full health is never a heal candidate, even an ally; a wounded one qualifies
        // as a converted ally, a teammate, a player on an allied team, or a pet owned by the witch
        // or a teammate.
        if (target.getHealth() >= target.getMaxHealth()) return false;
        if (isConvertedAlly(target)) return true;
        if (AllyTeamHelper.sameTeam(witch, target)) return true;
        if (target instanceof Player && witch.getTeam() != null && target.getTeam() != null
                && witch.getTeam().isAlliedTo(target.getTeam())) {
            return true;
        }
        if (target instanceof OwnableEntity ownable) {
            Entity owner = ownable.getOwner();
            if (owner instanceof LivingEntity lo && (AllyTeamHelper.sameTeam(witch, lo) || lo == witch)) {
                return true;
            }
        }
        return false;
    }

    private static LivingEntity findNearestHealAlly(Mob witch) {
        // Mirrors findNearestHuntTarget with the heal predicate: the same box, nearest by squared
        // distance, and null when nothing qualifies.
        if (!(witch.level() instanceof ServerLevel level)) return null;
        AABB box = witch.getBoundingBox().inflate(SCAN_RANGE);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                cand -> isHealAllyCandidate(witch, cand))) {
            if (e == witch) continue;
            double d = witch.distanceToSqr(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    // ==================== HELPERS ====================

    private static boolean isCreeper(LivingEntity e) { return pathIs(e, "creeper"); }

    private static boolean isIronGolem(LivingEntity e) { return pathIs(e, "iron_golem"); }

    /** piglin, piglin_brute — both use a Brain with ATTACK_TARGET memory. */
    public static boolean isPiglinFamily(LivingEntity e) {
        // Matches only the registry path and ignores the namespace, so a piglin or piglin_brute
        // path in any namespace counts; an unregistered type gives false.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (id == null) return false;
        String p = id.getPath();
        return "piglin".equals(p) || "piglin_brute".equals(p);
    }

    /** breeze — Brain-driven. */
    public static boolean isBreeze(LivingEntity e) { return pathIs(e, "breeze"); }

    /** hoglin — Brain-driven. */
    public static boolean isHoglin(LivingEntity e) { return pathIs(e, "hoglin"); }

    /** slime, magma_cube — get the manual doHurtTarget assist. */
    public static boolean isSlimeFamily(LivingEntity e) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (id == null) return false;
        String p = id.getPath();
        return "slime".equals(p) || "magma_cube".equals(p);
    }

    /** witch. */
    public static boolean isWitch(LivingEntity e) { return pathIs(e, "witch"); }

    /**
     * Path-only match shared by the single-type checks; a null key gives false.
     */
    private static boolean pathIs(LivingEntity e, String path) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        return id != null && path.equals(id.getPath());
    }

    private static void tryStopAnger(LivingEntity e) {
        try {
            // Only NeutralMob instances hold anger to stop; other mobs are left untouched, and
            // failures are ignored.
            if (e instanceof NeutralMob neutral) {
                neutral.stopBeingAngry();
            }
        } catch (Throwable ignored) {}
    }
}
