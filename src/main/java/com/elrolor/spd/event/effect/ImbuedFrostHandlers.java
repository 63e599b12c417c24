/*
 * Protects holders of IMBUED_WITH_FROST from cold and lets their attacks chill. CHILLED, FROZEN
 * and any effects listed in the config cannot be applied to them. Their powder-snow freeze ticks
 * are reset after every tick, and freeze damage or damage the config blocks is cancelled. When a
 * holder hits a target directly, CHILLED is stacked onto that target, adding time derived from the
 * holder's amplifier to any duration already present.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.config.effect.ImbuedWithFrostConfig;
import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.effect.ImbuedWithFrostEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Event handlers for Imbued with Frost mechanics.
 */
@EventBusSubscriber(modid = "spd")
public final class ImbuedFrostHandlers {

    private ImbuedFrostHandlers() {}

    private static boolean hasImbued(LivingEntity e) {
        return e.hasEffect(ModEffects.IMBUED_WITH_FROST);
    }

    /**
     * Blocks chilled, frozen, and additional configured effects from being applied to
     * Imbued with Frost holders.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (!hasImbued(entity)) {
            return;
        }
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) {
            return;
        }
        if (inst.getEffect().is(ModEffects.CHILLED) || inst.getEffect().is(ModEffects.FROZEN)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // Looking up the registry id lets the config extend the block list by effect id. An effect
        // with no registry id is never blocked by this check.
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value());
        if (id != null && ImbuedWithFrostConfig.isExtraBlockedEffect(id)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Clears vanilla powder-snow freeze state each tick for Imbued with Frost holders.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (!hasImbued(living)) {
            return;
        }
        // This runs in the Post phase, so freeze ticks gained during the vanilla tick are wiped
        // before they can build up. The guard skips writing when the value is already zero.
        if (living.getTicksFrozen() > 0) {
            living.setTicksFrozen(0);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();

        // The handler returns after cancelling, so a blocked hit never goes on to apply chill.
        if (hasImbued(target) && ImbuedWithFrostConfig.isFreezeOrBlockedDamage(event.getSource())) {
            event.setCanceled(true);
            target.setTicksFrozen(0);
            return;
        }

        Entity src = event.getSource().getEntity();
        if (!(src instanceof LivingEntity attacker) || !hasImbued(attacker)) {
            return;
        }
        // Indirect damage, such as a holder's projectile, gives no chill.
        if (event.getSource().getDirectEntity() != attacker) {
            return;
        }
        // Targets listed as chill-immune in the config receive no CHILLED.
        if (ChillImmuneEntitiesConfig.isChillImmune(target)) {
            return;
        }
        MobEffectInstance imb = attacker.getEffect(ModEffects.IMBUED_WITH_FROST);
        // Falls back to amplifier 0 if the attacker's instance cannot be read.
        int amp = imb != null ? imb.getAmplifier() : 0;
        int add = ImbuedWithFrostEffect.chillTicksForAmplifier(amp);
        MobEffectInstance cur = target.getEffect(ModEffects.CHILLED);
        // Durations add up. Suppose the target already has 40 ticks of CHILLED and
        // chillTicksForAmplifier returns 60. The target then receives a new 100-tick instance at
        // amplifier 0, which is not ambient and shows both particles and icon.
        int base = cur != null ? cur.getDuration() : 0;
        target.addEffect(new MobEffectInstance(ModEffects.CHILLED, base + add, 0, false, true, true));
    }
}
