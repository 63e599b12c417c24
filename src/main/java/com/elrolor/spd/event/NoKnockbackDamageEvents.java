package com.elrolor.spd.event;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.CausticOozeEffect;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

/**
 * Cancels knockback when the entity's last damage source is tagged
 * {@code minecraft:no_knockback} or is Bleeding or Caustic Ooze damage.
 */
@EventBusSubscriber(modid = "spd")
public final class NoKnockbackDamageEvents {
    private NoKnockbackDamageEvents() {
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        LivingEntity entity = event.getEntity();
        DamageSource last = entity.getLastDamageSource();
        if (last == null)
            return;

        if (last.is(DamageTypeTags.NO_KNOCKBACK)
                // Custom damage types, checked even without the tag.
                || last.is(BleedingEffect.DAMAGE_TYPE)
                || last.is(CausticOozeEffect.DAMAGE_TYPE)) {
            event.setCanceled(true);
        }
    }
}
