/*
 * Stops poison from taking hold on entities that have Imbued With Toxicity, by answering the
 * applicability check before the effect is added.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class ToxicImbueHandlers {
    private ToxicImbueHandlers() {
    }

    /**
     * Block vanilla {@link MobEffects#POISON} and our {@link ModEffects#POISONED}
     * while the entity is imbued with toxicity.
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance() == null) {
            return;
        }
        // Entities without the imbuement, and every effect other than the two poisons, keep the
        // event's default result.
        if (!event.getEntity().hasEffect(ModEffects.IMBUED_WITH_TOXICITY)) {
            return;
        }
        if (event.getEffectInstance().getEffect().is(MobEffects.POISON)
                || event.getEffectInstance().getEffect().is(ModEffects.POISONED)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
