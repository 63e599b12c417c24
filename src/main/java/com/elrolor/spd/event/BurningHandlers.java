/*
 * Listens for the Burning effect leaving an entity, whether it is removed early or runs out, and
 * in both cases passes the entity to BurningEffect.clearFireOnEnd. The two listeners differ only
 * in the event type they receive.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.BurningEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Calls {@link BurningEffect#clearFireOnEnd} when the Burning effect is
 * removed or expires.
 */
@EventBusSubscriber(modid = "spd")
public final class BurningHandlers {
    private BurningHandlers() {}

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        // Events without an effect instance are ignored.
        if (inst == null) return;
        if (!inst.getEffect().is(ModEffects.BURNING)) return;
        BurningEffect.clearFireOnEnd(event.getEntity());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        // Same null guard; expiry is a separate event from removal, so both need the cleanup.
        if (inst == null) return;
        if (!inst.getEffect().is(ModEffects.BURNING)) return;
        BurningEffect.clearFireOnEnd(event.getEntity());
    }
}
