/*
 * Gives holders of IMBUED_WITH_FIRE fire protection and a fire-based attack. The Burning effect
 * cannot be applied to them, fire and heat damage to them is cancelled, and lava damage is halved.
 * When a holder hits something directly, there is a coin-flip chance to relight Burning on the
 * target. onDamage first runs the defensive checks against the target and then the offensive check
 * against the attacker, so a single event can pass through both.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.ImbuedWithFireEffect;
import com.elrolor.spd.init.ModEffects;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class ImbuedFireHandlers {

    private ImbuedFireHandlers() {}

    /**
     * Used for both sides of a hit: the damaged target and the attacking entity.
     */
    private static boolean hasImbued(LivingEntity e) {
        return e.hasEffect(ModEffects.IMBUED_WITH_FIRE);
    }

    /**
     * HIGH priority lets this veto take effect before normal-priority listeners handle the effect
     * application.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onApplicable(MobEffectEvent.Applicable event) {
        if (!hasImbued(event.getEntity())) return;
        MobEffectInstance inst = event.getEffectInstance();
        // Only BURNING is refused; every other effect is left alone. A null instance is ignored.
        if (inst != null && inst.getEffect().is(ModEffects.BURNING)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (hasImbued(target)) {
            // Returning here means a cancelled heat hit never reaches the reignite step. clearFire
            // also drops any remaining fire ticks, so ON_FIRE damage stops arriving.
            if (isBlockedFireHeat(event)) {
                event.setCanceled(true);
                target.clearFire();
                return;
            }
            // isBlockedFireHeat always rejects lava, so lava is halved rather than cancelled: a
            // 4.0 hit becomes 2.0.
            if (isLava(event)) {
                event.setAmount(event.getAmount() * 0.5F);
            }
        }
        Entity src = event.getSource().getEntity();
        if (!(src instanceof LivingEntity attacker) || !hasImbued(attacker)) return;
        // The attacker must also be the direct entity, so projectiles or other indirect damage
        // from a holder never reignite the target.
        if (event.getSource().getDirectEntity() != attacker) return;
        // nextBoolean gives a 50% chance per qualifying hit.
        if (attacker.getRandom().nextBoolean()) {
            ImbuedWithFireEffect.reigniteBurning(target);
        }
    }

    /**
     * Lava is excluded first so it falls through to the halving path. The vanilla fire types match
     * by identity. Any other type matches by a substring of its registry path, unless that path
     * also contains "lava". For example, a path "lava_burn" returns false even though it contains
     * "burn".
     */
    private static boolean isBlockedFireHeat(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (source.is(DamageTypes.LAVA)) return false;
        if (source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.CAMPFIRE)
                || source.is(DamageTypes.HOT_FLOOR)) {
            return true;
        }
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // A type with no registry key cannot be matched by name and is not blocked.
        if (key.isEmpty()) return false;
        String path = key.get().identifier().getPath();
        if (path.contains("lava")) return false;
        return path.contains("fire") || path.contains("burn") || path.contains("hot_floor")
                || path.contains("magma");
    }

    /**
     * Counts as lava if it is the vanilla LAVA type or its registry path contains "lava" anywhere.
     */
    private static boolean isLava(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (source.is(DamageTypes.LAVA)) return true;
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        return key.isPresent() && key.get().identifier().getPath().contains("lava");
    }
}
