/*
 * Clears the attribute modifier that HasteEffect, StaminaEffect, MaxHealthBoostEffect or ChilledEffect
 * leaves on an entity once that effect is removed or expires. Both events feed the same dispatcher, which
 * picks the clear method by the effect's runtime class.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.ChilledEffect;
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

// clear attribute modifiers when these effects are removed or expire
@EventBusSubscriber(modid = "spd")
public final class SpeedEffectHandlers {


    private SpeedEffectHandlers() { }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }

        clear(event.getEntity(), inst.getEffect());
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }

        // Expiry and removal are separate events, so both route here for the modifier to go in
        // either case.
        clear(event.getEntity(), inst.getEffect());
    }

    /**
     * instanceof on the registered effect object also matches subclasses, and effects of any other
     * class fall through with no action.
     */
    private static void clear(LivingEntity entity, Holder<MobEffect> effect) {

        if (effect.value() instanceof HasteEffect) {
            HasteEffect.clearModifier(entity);

        } else if (effect.value() instanceof StaminaEffect) {
            StaminaEffect.clearModifier(entity);

        } else if (effect.value() instanceof MaxHealthBoostEffect) {
            MaxHealthBoostEffect.clearModifier(entity);

        } else if (effect.value() instanceof ChilledEffect) {
            ChilledEffect.clearModifier(entity);
        }
    }

}
