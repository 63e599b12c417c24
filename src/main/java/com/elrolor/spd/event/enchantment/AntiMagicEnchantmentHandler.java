/*
 * Shrinks magical damage to an armor wearer by a random flat amount that grows with the
 * enchantment level. onHit ignores deferred damage and anything isMagicDamage rejects. It then
 * rolls a reduction between a minimum and a maximum, both scaled by ProcPower.multiplier.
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class AntiMagicEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "anti_magic")
    );

    private AntiMagicEnchantmentHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }
        LivingEntity defender = event.getEntity();

        DamageSource src = event.getSource();
        if (DeferredDamageEffect.isDeferredSource(src)) {
            return;
        }
        if (!isMagicDamage(src)) {
            return;
        }

        int anti = ArmorEnchantHelper.getAnyArmorLevel(server, defender, KEY);
        if (anti <= 0) {
            return;
        }

        int spd = EnchantLevels.spd(anti);
        float mult = ProcPower.multiplier(defender);
        // These are the bounds for the reduction roll: with spd 2 and multiplier 1, min is 2 and
        // max is round(6) = 6.
        int min = Math.round(spd * mult);
        int max = Math.round((3f + spd * 1.5f) * mult);
        // Clamping keeps the range non-empty if scaling leaves max below min.
        if (max < min) {
            max = min;
        }
        // The roll includes both ends: for 2..6, nextInt(5) yields 0..4, giving 2 to 6; Math.max
        // keeps the bound above zero.
        int roll = min + defender.getRandom().nextInt(Math.max(1, max - min + 1));
        // Damage is floored at zero, so a roll larger than the hit absorbs it completely.
        event.setAmount(Math.max(0f, event.getAmount() - roll));
    }

    /**
     * Magic here means a damage type in the witch-resistant tag or the lightning tag.
     */
    private static boolean isMagicDamage(DamageSource source) {
        return source.is(DamageTypeTags.WITCH_RESISTANT_TO)
                || source.is(DamageTypeTags.IS_LIGHTNING);
    }
}
