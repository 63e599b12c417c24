/*
 * Every other server tick, recomputes two transient attribute modifiers that speed up wet entities
 * wearing the enchantment. Being in water grants both the water-movement-efficiency bonus and the
 * swim-speed bonus. Rain alone grants a reduced efficiency bonus and no swim bonus. Because each
 * run starts by removing both modifiers, leaving water or drying off drops the bonus within two
 * ticks.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * <b>Flow</b>.
 *
 * <p>Being wet makes you move faster through water.
 *
 * <p>Formula: {@code speedBoost = (2 + 0.5 * SPD) * ProcPower.multiplier}.
 *
 * <ul>
 *   <li>In water: {@code SWIM_SPEED} attribute boost = speedBoost - 1 (additive).</li>
 *   <li>Wet from rain only: speedBoost is reduced to {@code 1 + (speedBoost - 1) * 0.35}
 *       and no swim speed bonus is applied.</li>
 * </ul>
 *
 * <p>Modifiers are applied to {@link Attributes#WATER_MOVEMENT_EFFICIENCY} and
 * {@link NeoForgeMod#SWIM_SPEED}. Runs on {@code EntityTickEvent.Post} every 2 ticks.
 */
@EventBusSubscriber(modid = "spd")
public final class FlowEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "flow"));

    /**
     * Fixed identifiers let each run remove the previous run's modifier before adding a new one,
     * so the bonus never stacks.
     */
    private static final Identifier FLOW_WATER_EFF = Identifier.fromNamespaceAndPath("spd", "flow_water_movement_efficiency");
    private static final Identifier FLOW_SWIM = Identifier.fromNamespaceAndPath("spd", "flow_swim_speed");

    private FlowEnchantmentHandler() {}

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!(living.level() instanceof ServerLevel level)) return;
        // Odd tick counts are skipped, which halves the work.
        if ((living.tickCount & 1) != 0) return;

        AttributeInstance waterEff = living.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        AttributeInstance swim = living.getAttribute(NeoForgeMod.SWIM_SPEED);
        // Removal happens before the enchantment check, so entities that take the armor off lose
        // the bonus as well.
        if (waterEff != null) waterEff.removeModifier(FLOW_WATER_EFF);
        if (swim != null) swim.removeModifier(FLOW_SWIM);

        int lvl = ArmorEnchantHelper.getAnyArmorLevel(level, living, KEY);
        if (lvl <= 0) return;

        boolean inWater = living.isInWater();
        // isInWaterOrRain also covers rain exposure, while inWater separates the full in-water
        // bonus from the rain-only case.
        boolean wet = inWater || living.isInWaterOrRain();
        if (!wet) return;

        int s = EnchantLevels.spd(lvl);
        // speedBoost = 2 + 0.5*SPD, boosted by ProcPower multiplier.
        double speedBoost = (2.0 + 0.5 * s) * ProcPower.multiplier(living);
        // Wet only from rain: a smaller fraction of the bonus applies.
        if (!inWater) speedBoost = 1.0 + (speedBoost - 1.0) * 0.35;

        // Water-movement efficiency scales linearly with the boost, capped at 1.0.
        double efficiency = Math.min(1.0, speedBoost / 2.0);
        // Continuing that example, efficiency is min(1, 1.5) = 1.0 in water and 0.85 in rain.
        // Values of 0.01 or below add no modifier.
        if (waterEff != null && efficiency > 0.01) {
            waterEff.addTransientModifier(new AttributeModifier(FLOW_WATER_EFF, efficiency, AttributeModifier.Operation.ADD_VALUE));
        }

        // Swimming additional bonus (SWIM_SPEED is an independent attribute).
        // Only applied when actually in water.
        double swimAdd = Math.max(0.0, speedBoost - 1.0);
        // In water, the example adds 2.0 swim speed. A speedBoost of 1 or less adds nothing.
        if (swim != null && swimAdd > 0.01 && inWater) {
            swim.addTransientModifier(new AttributeModifier(FLOW_SWIM, swimAdd, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
