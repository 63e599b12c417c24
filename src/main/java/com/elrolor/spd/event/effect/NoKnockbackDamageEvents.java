/*
 * Cancels knockback whenever the entity's last recorded damage source carries the no-knockback tag
 * or is the Bleeding, Caustic Ooze or Poisoned damage type.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.CausticOozeEffect;
import com.elrolor.spd.effect.PoisonedEffect;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

/**
 * Prevents knockback for any {@link LivingEntity} whose {@code lastDamageSource} is
 * flagged {@link net.minecraft.tags.DamageTypeTags#NO_KNOCKBACK} or is a Bleeding / Caustic Ooze / Poisoned damage type.
 */
@EventBusSubscriber(modid = "spd")
public final class NoKnockbackDamageEvents {

    private NoKnockbackDamageEvents() {}

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource last = entity.getLastDamageSource();
        // An entity with no recorded damage source keeps normal knockback.
        if (last == null) {
            return;
        }
        // The tag covers any type marked no-knockback. The three DAMAGE_TYPE constants are matched
        // individually on top of it.
        if (last.is(DamageTypeTags.NO_KNOCKBACK)
                || last.is(BleedingEffect.DAMAGE_TYPE)
                || last.is(CausticOozeEffect.DAMAGE_TYPE)
                || last.is(PoisonedEffect.DAMAGE_TYPE)) {
            event.setCanceled(true);
        }
    }
}
