/*
 * On the server, handles each sufficiently charged hit from a living attacker whose weapon or
 * projectile carries the crystal enchantment, resolved through EnchantResolveHelper. It raises the
 * damage by a third, scaled with ProcPower and rounded up. Then, with a 33% chance, it wears the
 * attacker's main-hand item by one point, but never past its last point. There is no proc roll for
 * the bonus, so it applies on every hit that qualifies.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class CrystalEnchantmentHandler {
    public static final ResourceKey<Enchantment> KEY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "crystal"));

    private CrystalEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;

        LivingEntity target   = event.getEntity();
        Entity attackerEnt    = event.getSource().getEntity();
        Entity direct         = event.getSource().getDirectEntity();

        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) return;
        if (attacker == target) return;

        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;

        int level = EnchantResolveHelper.resolveLevel(server, attacker, direct, KEY);
        if (level <= 0) return;

        float amount = event.getAmount();

        // With 10 damage and multiplier 1 this gives ceil(3.3) = 4 extra, for 14 in total; 1
        // damage gives ceil(0.33) = 1.
        float extra = (float) Math.ceil(
                amount * 0.33f * ProcPower.multiplier(attacker)
        );

        // extra is zero or below only when the product is, as with a zero amount, and then the
        // amount is left unchanged.
        if (extra > 0f) {
            event.setAmount(amount + extra);
        }

        // 33% chance to wear the main-hand weapon by one point, never breaking it
        ItemStack weapon = attacker.getMainHandItem();
        // The wear roll always reads the main hand, even when the hit came from a projectile.
        if (!weapon.isEmpty()
                && weapon.isDamageableItem()
                && attacker.getRandom().nextFloat() < 0.33f) {
            int d = weapon.getDamageValue();
            int max = weapon.getMaxDamage();
            // Wear stops at max − 1: an item with 250 max damage stops at 249.
            if (d < max - 1) weapon.setDamageValue(d + 1);
        }
    }
}
