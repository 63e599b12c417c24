/*
 * While an entity has the imbued-with-toxicity effect, any attempt to apply poison to it is
 * refused by marking the event not to apply.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class ToxicImbueHandlers {
    
    private ToxicImbueHandlers() {
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (null == event.getEffectInstance()) return;
        // Entities without the imbued effect return early, so their effects apply as usual.
        if (!event.getEntity().hasEffect(ModEffects.IMBUED_WITH_TOXICITY)) return;
        if (event.getEffectInstance().getEffect().is(MobEffects.POISON)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
