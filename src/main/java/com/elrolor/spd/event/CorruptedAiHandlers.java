package com.elrolor.spd.event;

import com.elrolor.spd.effect.CorruptedEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.CorruptionTeamHelper;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * AI + takeover enforcement for Corrupted:
 * - While CORRUPTED: default target = nearest alive hostile mob in range.
 * - If a corrupted mob targets an invalid entity (animals/villagers/players/etc), cancel it.
 * - If someone targets a corrupted mob and the targeter is on the corruption team, cancel it.
 * - Also periodically clear mobs' targets on friendly corrupted entities.
 */
@EventBusSubscriber(modid = "spd")
public final class CorruptedAiHandlers {

    private CorruptedAiHandlers() {}

    // Tuning:
    private static final double SCAN_RANGE = 16.0;          // how far corrupted mobs look for threats
    
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        LivingEntity neu = event.getNewAboutToBeSetTarget();
        if (neu == null) return;

        // (1) Corrupted mobs only care about mobs.
        if (entity.hasEffect(ModEffects.CORRUPTED)) {
            if (!isValidMonsterTarget(neu)) {
                event.setCanceled(true);
            }
            return;
        }

        // (2) Corrupted mobs are on the "corrupter team"; friendly entities don't target them.
        if (neu.hasEffect(ModEffects.CORRUPTED)) {
            // Cancel any mob on the same team from acquiring or keeping this target
            if (CorruptionTeamHelper.isFriendlyForPets(entity, neu)) {
                event.setCanceled(true);
                return;
            }
            
            // Additional tameable-specific check for owners
            if (entity instanceof OwnableEntity ownable) {
                if (ownable.getOwner() instanceof Player) {
                    if (neu.getTeam() != null) {
                        event.setCanceled(true);
                    }
                }
            }
        }
    }

    /**
     * Re-check + re-acquire targets every 10 ticks (0.5s).
     * Also clears mobs' targets on friendly corrupted entities.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.level().isClientSide()) return;

        // ==========================================
        // Native AI Explicit Team Override
        // ==========================================
        if (mob.tickCount % 10 == 0) {
            LivingEntity t = mob.getTarget();
            if (t != null && t.hasEffect(ModEffects.CORRUPTED)) {
                if (CorruptionTeamHelper.isFriendlyForPets(mob, t)) {
                    mob.setTarget(null);
                }
            }
        }
        // ==========================================

        if (!mob.hasEffect(ModEffects.CORRUPTED)) return;

        // Don't re-check every tick.
        if (mob.tickCount % 10 != 0) return;

        LivingEntity current = mob.getTarget();
        if (current != null && isValidMonsterTarget(current) && current.isAlive()) {
            return;
        }

        // Acquire nearest valid monster.
        LivingEntity next = findNearestMonster(mob);
        if (next != null) {
            mob.setTarget(next);
        } else {
            // No targets: drop the invalid current target.
            if (current != null) {
                mob.setTarget(null);
            }
        }
    }

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().is(ModEffects.CORRUPTED)) {
            CorruptedEffect.clearSessionFlags(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().is(ModEffects.CORRUPTED)) {
            CorruptedEffect.clearSessionFlags(event.getEntity());
        }
    }

    // ------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------

    public static boolean isValidMonsterTarget(LivingEntity target) {
        if (target == null || !target.isAlive()) return false;

        // Never allow targeting corrupted entities
        if (target.hasEffect(ModEffects.CORRUPTED)) return false;

        // Hard block common non-hostiles
        if (target instanceof Player) return false;
        if (target instanceof AbstractVillager) return false;
        if (target instanceof Animal) return false;
        if (target instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) return false;

        // Accept explicit monsters
        if (target instanceof Enemy) return true;
        if (target instanceof Monster) return true;

        // Fallback: anything categorized as MONSTER
        return target.getType().getCategory() == MobCategory.MONSTER;
    }

    private static LivingEntity findNearestMonster(Mob mob) {
        if (!(mob.level() instanceof ServerLevel sl)) return null;

        AABB box = mob.getBoundingBox().inflate(SCAN_RANGE);
        List<LivingEntity> list = sl.getEntitiesOfClass(
                LivingEntity.class,
                box,
                CorruptedAiHandlers::isValidMonsterTarget
        );

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : list) {
            if (e == mob) continue;
            double d = mob.distanceToSqr(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }
}
