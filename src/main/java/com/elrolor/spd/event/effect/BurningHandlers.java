package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.BurningEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Clears fire when Burning is removed or expires.
 */
@EventBusSubscriber(modid = "spd")
public final class BurningHandlers {

    /**
     * Calls BurningEffect.clearFireOnEnd whenever Burning is removed or runs out, so fire ends
     * together with the effect.
     */
    private BurningHandlers() {}

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        // Removal and expiry events can arrive with no instance, and then nothing is cleared.
        if (inst == null) return;
        if (!inst.getEffect().is(ModEffects.BURNING)) return;
        // Removal and expiry both end the same way.
        BurningEffect.clearFireOnEnd(event.getEntity());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;
        if (!inst.getEffect().is(ModEffects.BURNING)) return;
        BurningEffect.clearFireOnEnd(event.getEntity());
    }
}
