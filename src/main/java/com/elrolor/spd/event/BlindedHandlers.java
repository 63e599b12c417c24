/*
 * Cancels a Blinded mob's target change whenever the new target is more than 1.25 blocks away, so
 * a blinded mob can only take a target that is almost touching it.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

@EventBusSubscriber(modid = "spd")
public final class BlindedHandlers {
    private BlindedHandlers() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.BLINDED)) return;
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        // A null target means the target is being cleared, and clearing is always allowed.
        if (newTarget == null) return;
        if (entity.distanceTo(newTarget) > 1.25) {
            event.setCanceled(true);
        }
    }
}
