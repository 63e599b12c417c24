/*
 * Drives Amok mobs to attack whatever living thing is closest. When the effect is added,
 * AmokPathfinding swaps the mob's goals and the old target is cleared. The mob then locks onto the
 * nearest living entity within 16 blocks. Each server tick keeps the swap in place and retargets
 * within 24 blocks. A mob still tracked by AmokPathfinding has its goals restored once the effect
 * ends, by removal, expiry or any other way.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AmokPathfinding;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Amok: a mob driven into a frenzy that attacks the nearest living entity
 * indiscriminately. The goal-list swap is handled by {@link AmokPathfinding}.
 */
@EventBusSubscriber(modid = "spd")
public final class AmokHandlers {

    private AmokHandlers() {}

    @SubscribeEvent
    public static void onApplied(MobEffectEvent.Added event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.AMOK)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        AmokPathfinding.apply(mob);
        // Wipe any current target / aggro before picking a new one.
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
        if (mob.level() instanceof ServerLevel level) {
            // The first pick uses a 16-block search and a 1.25 navigation speed; later ticks use
            // 24 blocks and speed 1.2.
            LivingEntity nearest = findNearestLiving(level, mob, 16.0);
            if (nearest != null) {
                mob.setTarget(nearest);
                mob.getNavigation().moveTo(nearest, 1.25);
            }
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.AMOK)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Remove is posted while the mob still has Amok, so restore with no presence check.
        AmokPathfinding.restore(mob);
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.AMOK)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // Expiry restores with no presence check.
        AmokPathfinding.restore(mob);
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.level().isClientSide()) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        if (!mob.hasEffect(ModEffects.AMOK)) {
            // This covers the effect vanishing with no Remove or Expired event reaching this
            // class; isTracked makes sure restore runs only for mobs that were swapped.
            if (AmokPathfinding.isTracked(mob)) AmokPathfinding.restore(mob);
            return;
        }

        // Periodically re-apply the swapped goal list.
        if (mob.tickCount % 40 == 0) AmokPathfinding.apply(mob);

        // Re-target the nearest living entity periodically.
        LivingEntity cur = mob.getTarget();
        // A missing, dead or self target means a new search, but only on every 10th tick.
        if (cur == null || !cur.isAlive() || cur == mob) {
            if (mob.tickCount % 10 == 0) {
                LivingEntity nearest = findNearestLiving(level, mob, 24.0);
                if (nearest != null) {
                    mob.setTarget(nearest);
                    mob.getNavigation().moveTo(nearest, 1.2);
                }
            }
        } else if (mob.tickCount % 25 == 0) {
            // Swap if someone meaningfully closer is in range.
            LivingEntity nearest = findNearestLiving(level, mob, 24.0);
            // Four squared blocks of margin stop the mob flip-flopping. With the current target at
            // 5 blocks (25), a rival at 4 blocks gives 16 + 4 = 20 < 25 and wins; a rival at 4.7
            // blocks gives 22.09 + 4 = 26.09 and does not.
            if (nearest != null && nearest != cur
                    && nearest.distanceToSqr(mob) + 4.0 < cur.distanceToSqr(mob)) {
                mob.setTarget(nearest);
                // Fresh path towards the new target.
                mob.getNavigation().moveTo(nearest, 1.2);
            } else if (mob.getNavigation().isDone()) {
                // The navigator has finished — re-path to the current target.
                mob.getNavigation().moveTo(cur, 1.2);
            }
        }
    }

    /**
     * Checks every living entity, players and other mobs alike. Because the best distance starts
     * at range squared, entities in the box corners beyond range are never picked. Ties keep the
     * first one found. Returns null if nothing qualifies.
     */
    private static LivingEntity findNearestLiving(ServerLevel level, Mob self, double range) {
        AABB box = self.getBoundingBox().inflate(range);
        LivingEntity best = null;
        double bestD = range * range;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                LivingEntity::isAlive)) {
            if (e == self) continue;
            double d = e.distanceToSqr(self);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }
}
