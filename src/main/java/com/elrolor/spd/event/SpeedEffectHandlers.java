/*
 * Strips the attribute modifier that a haste, stamina or max-health-boost effect placed on an
 * entity once that effect ends, whether it is removed early or runs out. Removal and expiry events
 * both feed one dispatcher, which picks the cleanup by the effect's runtime class.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.HasteEffect;
import com.elrolor.spd.effect.MaxHealthBoostEffect;
import com.elrolor.spd.effect.StaminaEffect;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class SpeedEffectHandlers {

    private SpeedEffectHandlers() {}

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        // An event without an instance has no effect to inspect, so nothing is cleared.
        if (inst == null) return;
        clear(event.getEntity(), inst.getEffect());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;
        clear(event.getEntity(), inst.getEffect());
    }

    /**
     * Only the first matching class runs its cleanup, and any other effect is ignored.
     */
    private static void clear(LivingEntity entity, Holder<MobEffect> effect) {
        if (effect.value() instanceof HasteEffect) {
            HasteEffect.clearModifier(entity);
        } else if (effect.value() instanceof StaminaEffect) {
            StaminaEffect.clearModifier(entity);
        } else if (effect.value() instanceof MaxHealthBoostEffect) {
            MaxHealthBoostEffect.clearModifier(entity);
        }
    }
}
