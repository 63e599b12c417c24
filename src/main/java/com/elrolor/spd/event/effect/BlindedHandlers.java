/*
 * Stops a Blinded entity from taking a new target that is more than 1.25 blocks away; closer
 * targets and clearing the target still go through.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Blinded entities only react to very-close targets — modelled as a
 * {@link LivingChangeTargetEvent} cancellation when the new target is
 * farther than {@link #AWARENESS_DISTANCE} while the entity is blinded.
 */
@EventBusSubscriber(modid = "spd")
public final class BlindedHandlers {

    /** Within this distance, blinded mobs will still acquire a fresh target. */
    private static final double AWARENESS_DISTANCE = 1.25d;

    private BlindedHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.BLINDED)) return;
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        // A null new target means the target is being cleared, which is always allowed.
        if (newTarget == null) return;
        // distanceTo is the true distance, not its square, so the limit is exactly 1.25 blocks.
        if (entity.distanceTo(newTarget) > AWARENESS_DISTANCE) {
            event.setCanceled(true);
        }
    }
}
