package com.elrolor.spd.event;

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

/**
 * Handles the side effects of {@link ModEffects#IMBUED_WITH_FIRE}:
 * <ul>
 *   <li>Prevents {@link ModEffects#BURNING} from being applied while Imbued.</li>
 *   <li>Cancels fire/heat damage; halves Lava damage.</li>
 *   <li>On direct hits by an Imbued attacker, 50% chance to reignite Burning
 *       on the target.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "spd")
public final class ImbuedFireHandlers {
	private ImbuedFireHandlers() { }

	private static boolean hasImbued(LivingEntity e) {
		return e.hasEffect(ModEffects.IMBUED_WITH_FIRE);
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onApplicable(MobEffectEvent.Applicable event) {
		if (!hasImbued(event.getEntity())) return;
		MobEffectInstance inst = event.getEffectInstance();
		if (inst == null) return;
		if (inst.getEffect().is(ModEffects.BURNING)) {
			event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onDamage(LivingIncomingDamageEvent event) {
		LivingEntity target = event.getEntity();
		if (hasImbued(target)) {
			if (isBlockedFireHeat(event)) {
				event.setCanceled(true);
				target.clearFire();
				return;
			}
			if (isLava(event)) {
				event.setAmount(event.getAmount() * 0.5f);
			}
		}

		Entity src = event.getSource().getEntity();
		if (!(src instanceof LivingEntity attacker) || !hasImbued(attacker)) return;
		if (event.getSource().getDirectEntity() != attacker) return; // direct hits only
		if (attacker.getRandom().nextBoolean()) { // 50%
			ImbuedWithFireEffect.reigniteBurning(target);
		}
	}

	/**
	 * Treat vanilla fire/heat damage as blocked, but always exempt Lava, which
	 * is halved instead of cancelled. Other damage types count as fire if their
	 * path mentions fire, burn, hot_floor or magma and not lava.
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
		if (key.isEmpty()) return false;
		String path = key.get().identifier().getPath();
		if (path.contains("lava")) return false;
		return path.contains("fire")
			|| path.contains("burn")
			|| path.contains("hot_floor")
			|| path.contains("magma");
	}

	private static boolean isLava(LivingIncomingDamageEvent event) {
		DamageSource source = event.getSource();
		if (source.is(DamageTypes.LAVA)) return true;
		Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
		return key.isPresent() && key.get().identifier().getPath().contains("lava");
	}
}
