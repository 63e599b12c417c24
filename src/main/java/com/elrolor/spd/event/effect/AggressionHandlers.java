/*
 * Makes hostile mobs near an entity marked with Aggression target it. Every 10 server ticks the
 * marked entity pulls in hostile mobs within 8 blocks. When the effect is removed or expires,
 * clearAggro searches a much wider 48-block box. It releases every mob still targeting the marked
 * entity and resets the marked entity's own target too.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Aggression mechanics:
 * <ul>
 *   <li>Hostile mobs within a small radius of the marked entity are forced
 *       to acquire it as their target.</li>
 *   <li>When the effect is removed or expires, nearby mobs drop the marked
 *       entity as their target.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "spd")
public final class AggressionHandlers {

    private AggressionHandlers() {}

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity marked)) return;
        if (marked.level().isClientSide()) return;
        if (!(marked.level() instanceof ServerLevel level)) return;
        if (!marked.hasEffect(ModEffects.AGGRESSION)) return;
        // Only enforce periodically.
        if (marked.tickCount % 10 != 0) return;

        final double r = 8.0;
        AABB box = marked.getBoundingBox().inflate(r);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && m != marked)) {
            if (!isHostileish(mob)) continue;
            if (mob.distanceToSqr(marked) > r * r) continue;
            // A mob that already targets the marked entity is skipped, so its target is not set
            // again.
            if (mob.getTarget() == marked) continue;
            // Direct-set, forced for the duration of the effect.
            mob.setTarget(marked);
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        // Expiry and removal events can carry no effect instance, and those are ignored.
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.AGGRESSION)) return;
        clearAggro(event.getEntity());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.AGGRESSION)) return;
        clearAggro(event.getEntity());
    }

    /**
     * Drops this entity from every nearby mob's target and resets the
     * entity's own target.
     */
    private static void clearAggro(LivingEntity marked) {
        if (!(marked.level() instanceof ServerLevel level)) return;
        // This radius is much larger than the 8 used to force targeting, so mobs that chased the
        // marked entity farther away are still released.
        final double r = 48.0;
        AABB box = marked.getBoundingBox().inflate(r);
        // Here every living mob is checked, not just hostile ones.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive)) {
            if (mob.getTarget() == marked) {
                mob.setTarget(null);
                // The whole last-attacker record is cleared, even if it names a different entity.
                mob.setLastHurtByMob(null);
            }
        }
        // If the marked entity is itself a mob, its own aggression is reset as well.
        if (marked instanceof Mob self) {
            self.setTarget(null);
            self.setLastHurtByMob(null);
        }
    }

    private static boolean isHostileish(Mob mob) {
        // A mob counts as hostile if it implements Enemy or if its type is in the MONSTER
        // category.
        return mob instanceof Enemy || mob.getType().getCategory() == MobCategory.MONSTER;
    }
}
