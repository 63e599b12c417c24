/*
 * Gives the Imbued with Frost effect its behavior through three game event hooks, each of which
 * first checks that the entity carries that effect. At high priority, an imbued entity refuses
 * Chilled, Frozen and any effect the config lists by registry id. Its freeze counter is reset
 * every tick, and incoming damage that the config classes as freeze or blocked damage is
 * cancelled. When an imbued attacker is itself the direct source of a hit, the target gains
 * Chilled time stacked on any it already has. No state is kept here; everything is read from the
 * entities' effects and the two config classes.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.config.ChillImmuneEntitiesConfig;
import com.elrolor.spd.config.ImbuedWithFrostConfig;
import com.elrolor.spd.effect.ImbuedWithFrostEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Imbued with Frost: immunity to chill/freeze effects and freeze damage, and chill on melee hit.
 */
@EventBusSubscriber(modid = "spd")
public final class ImbuedFrostHandlers {
    private ImbuedFrostHandlers() {
    }

    private static boolean hasImbued(LivingEntity entity) {
        return entity.hasEffect(ModEffects.IMBUED_WITH_FROST);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (!hasImbued(entity))
            return;
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null)
            return;
        if (inst.getEffect().is(ModEffects.CHILLED) || inst.getEffect().is(ModEffects.FROZEN)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // The config matches extra effects by registry identifier, so the effect is looked up in
        // the registry; an effect with no key is never blocked.
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value());
        if (id != null && ImbuedWithFrostConfig.isExtraBlockedEffect(id)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living))
            return;
        if (!hasImbued(living))
            return;
        // Zeroing the vanilla freeze counter every tick keeps it from building up; the guard skips
        // the write when it is already zero.
        if (living.getTicksFrozen() > 0)
            living.setTicksFrozen(0);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (hasImbued(target) && ImbuedWithFrostConfig.isFreezeOrBlockedDamage(event.getSource())) {
            event.setCanceled(true);
            // Cancelling the damage does not reset frozen ticks, so they are cleared here as well.
            target.setTicksFrozen(0);
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker))
            return;
        if (!hasImbued(attacker))
            return;
        // Only hits where the attacker is also the direct entity count, so projectiles and other
        // intermediaries never apply chill.
        if (event.getSource().getDirectEntity() != attacker)
            return;
        if (ChillImmuneEntitiesConfig.isChillImmune(target))
            return;

        MobEffectInstance imb = attacker.getEffect(ModEffects.IMBUED_WITH_FROST);
        // Falls back to amplifier 0 if the effect cannot be read at this point.
        int amp = imb != null ? imb.getAmplifier() : 0;
        int add = ImbuedWithFrostEffect.chillTicksForAmplifier(amp);
        MobEffectInstance cur = target.getEffect(ModEffects.CHILLED);
        int base = cur != null ? cur.getDuration() : 0;
        // The new duration is the existing Chilled time plus the amount for the attacker's
        // amplifier, so repeated hits extend it; for example, 40 remaining ticks plus 60 added
        // gives 100 ticks, always at amplifier 0.
        target.addEffect(new MobEffectInstance(ModEffects.CHILLED, base + add, 0, false, true, true));
    }
}
