/*
 * Stops Corruption, Dread or Enthralled from being applied at all to entities that
 * EntityClassHelper marks as immune to that effect. Each effect is checked against its own
 * immunity test.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Per-entity effect immunities to Corruption, Dread and Enthralled, as decided
 * by {@link EntityClassHelper}. Runs at {@link EventPriority#HIGHEST} on
 * {@link MobEffectEvent.Applicable}.
 */
@EventBusSubscriber(modid = "spd")
public final class BossControlImmunityHandlers {

    private BossControlImmunityHandlers() {}

    /**
     * At HIGHEST priority the refusal is set before lower-priority listeners handle the Applicable
     * event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance inst = event.getEffectInstance();
        // With no effect instance there is nothing to test, so the default result stays.
        if (inst == null) return;
        Holder<MobEffect> holder = inst.getEffect();
        if (holder.is(ModEffects.CORRUPTED) && EntityClassHelper.immuneToCorruption(entity)) {
            // DO_NOT_APPLY blocks the effect; the return skips the other checks, since one holder
            // matches at most one effect.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        if (holder.is(ModEffects.DREAD) && EntityClassHelper.immuneToDread(entity)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        if (holder.is(ModEffects.ENTHRALLED) && EntityClassHelper.immuneToEnthralled(entity)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }
}
