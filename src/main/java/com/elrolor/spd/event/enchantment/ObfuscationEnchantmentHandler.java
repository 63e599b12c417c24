package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.EnchantLevels;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

@SuppressWarnings({"null"})
@EventBusSubscriber(modid = "spd")
public final class ObfuscationEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "obfuscation")
    );

    private ObfuscationEnchantmentHandler() {}

    // When a mob is about to target the player, roll against a detection chance
    // and cancel the new target if the roll fails.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (!(newTarget instanceof Player)) return;
        int pLevel = ArmorEnchantHelper.getAnyArmorLevel(level, newTarget, KEY);
        if (pLevel <= 0) return;

        int s = EnchantLevels.spd(pLevel);
        float base = 1.0f + (s / 3.0f);
        float chance = base * ProcPower.multiplier(newTarget);
        // Detection falls with level but never reaches zero. With s = 3 and multiplier 1, base is
        // 2 and detect is 1/3, so about two target changes in three are cancelled. A larger chance
        // only pushes detect closer to 0.
        float detect = 1.0f / (1.0f + chance);
        if (mob.getRandom().nextFloat() > detect) {
            event.setCanceled(true);
        }
    }
}
