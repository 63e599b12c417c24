/*
 * Restores hunger to a player wearing the Potential armor enchantment when they are hit. Each
 * incoming hit rolls a level-based chance, and on success adds food and saturation scaled by
 * ProcPower.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@SuppressWarnings({"null"})
@EventBusSubscriber(modid = "spd")
public final class PotentialEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "potential")
    );

    private PotentialEnchantmentHandler() {}

    // When a player takes any hit, chance to regain some hunger (and saturation).
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity defender = event.getEntity();

        // Damage that DeferredDamageEffect marks as deferred never rolls.
        if (DeferredDamageEffect.isDeferredSource(event.getSource())) return;
        if (!(defender instanceof Player player)) return;

        int pLevel = ArmorEnchantHelper.getAnyArmorLevel(level, defender, KEY);
        if (pLevel <= 0) return;

        int s = EnchantLevels.spd(pLevel);
        // Base odds rise with level toward 1: s = 1 gives 2/7 and s = 4 gives 5/10, before
        // ProcPower.chance adjusts them for the defender.
        float chance = ProcPower.chance(defender, (s + 1.0f) / (s + 6.0f));
        if (player.getRandom().nextFloat() >= chance) return;

        float power = ProcPower.powerMulti(defender, chance);
        // Food is at least 1 even when power rounds to 0, while saturation uses the unrounded
        // power.
        int food = Math.max(1, Math.round(power));
        float sat = power;
        FoodData fd = player.getFoodData();
        fd.setFoodLevel(Math.min(20, fd.getFoodLevel() + food));
        // Saturation is capped by the food level already raised above, so it never exceeds food.
        // At food 18 with 3 gained, food becomes 20 and saturation may reach 20.
        fd.setSaturation(Math.min(fd.getFoodLevel(), fd.getSaturationLevel() + sat));
    }

}
