/*
 * Tracks overkill damage as a float on the attacker and spends it as bonus damage on that
 * attacker's next enchanted hit. On every qualifying hit, onIncoming first records the target's
 * health and the hit amount on the target, then spends any stored charge. If that hit kills,
 * onDeath reads the record back, computes the overkill and adds it to the attacker's store. onTick
 * decays every living entity's store once per 20 ticks, and syncVisual keeps one tier of the
 * charge effect in step with the store.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.KineticChargeEffect;
import com.elrolor.spd.event.effect.StickyEffectHandlers;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Kinetic ("Kinetic Charge" system).
 *
 * Any overkill damage (damage dealt past a kill shot's remaining HP) is conserved as Kinetic
 * Charge on the attacker. The next qualifying hit on any target by that attacker consumes the
 * entire stored charge and adds (ceil(charge)) flat damage. Charge decays by 2.5% (min 0.1)
 * every second. A tiered MobEffect (low / mid / high) is applied while charge exists.
 */
@SuppressWarnings({"null"})
@EventBusSubscriber(modid = "spd")
public final class KineticEnchantmentHandler {

    // Registry key that resolveLevel and the tooltip use to find the enchantment; if the entry is
    // absent, the tooltip lookup throws and the exception is swallowed.
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "kinetic")
    );

    // NBT keys.
    public static final String NBT_CONSERVED  = "SpdKineticConserved";
    // Written on the defender, not the attacker, on every qualifying hit; onDeath treats a missing
    // or zero value as no recorded hit.
    public static final String NBT_PRE_HP     = "SpdKineticPreHp";
    public static final String NBT_HIT_AMOUNT = "SpdKineticHitAmount";
    // Removed whenever charge is spent or cleared, so charge gained after spending waits a full 20
    // ticks before its first decay.
    public static final String NBT_DECAY_ACC  = "SpdKineticDecayAcc";  // ticks since last decay step

    private KineticEnchantmentHandler() {}

    /*
    Phase 1: snapshot the defender's HP and the hit amount before damage, so the death handler
    can work out the overkill.

    Also performs last-second application: if the attacker has pending kinetic charge, the
    defender takes (ceil(charge) bonus damage) on this hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct      = event.getSource().getDirectEntity();
        if (!(attackerEnt instanceof LivingEntity attacker)) return;
        if (direct == null) return;
        // Hits that AttackChargeHelper.allowsWeaponProc rejects neither record the target's health
        // nor spend charge.
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;
        int kineticLevel = resolveLevel(level, attacker, direct);
        if (kineticLevel <= 0) return;

        // The record is taken before the bonus below is added, so overkill counts only the hit's
        // own amount. With health 4, incoming 10 and carry 3.2, the record says 10, the target
        // takes 14, and the kill stores 6, not 10.
        target.getPersistentData().putFloat(NBT_PRE_HP, target.getHealth());
        target.getPersistentData().putFloat(NBT_HIT_AMOUNT, event.getAmount());

        float carry = attacker.getPersistentData().getFloat(NBT_CONSERVED).orElse(0f);
        // Charge under 1 is kept for later rather than spent. Spending is all-or-nothing: carry
        // 3.2 adds ceil = 4 damage and empties the store.
        if (carry >= 1f) {
            int bonus = (int) Math.ceil(carry);
            event.setAmount(event.getAmount() + bonus);
            // Set to 0 rather than removed; the next onTick sees a value at or below 0.05 and
            // deletes the key.
            attacker.getPersistentData().putFloat(NBT_CONSERVED, 0f);
            attacker.getPersistentData().remove(NBT_DECAY_ACC);
            syncVisual(attacker, 0f);
        }
    }

    // Death: convert overkill to carry.
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct      = event.getSource().getDirectEntity();
        if (!(attackerEnt instanceof LivingEntity attacker)) return;
        if (direct == null) return;
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;
        int kineticLevel = resolveLevel(level, attacker, direct);
        if (kineticLevel <= 0) return;

        CompoundTag targetData = target.getPersistentData();
        float preHp  = targetData.getFloat(NBT_PRE_HP).orElse(0f);
        if (preHp <= 0f) return;                                  // no record of the hit
        float hitAmt = targetData.getFloat(NBT_HIT_AMOUNT).orElse(0f);
        // Example: preHp 4 and hitAmt 10 give overkill 6; preHp 4 and hitAmt 4.5 give 0.5, which
        // is dropped.
        float overkill = Math.max(0f, hitAmt - preHp);
        if (overkill < 1f) return;                                // not a real overkill → no carry

        // Scaling comes after the 1-point check, so the multiplier changes how much is stored but
        // never whether a kill counts.
        overkill *= ProcPower.multiplier(attacker);

        // Charge from several kills adds up with no cap: 6 more on a store of 2.5 gives 8.5.
        float prev = attacker.getPersistentData().getFloat(NBT_CONSERVED).orElse(0f);
        float total = prev + overkill;

        attacker.getPersistentData().putFloat(NBT_CONSERVED, total);
        syncVisual(attacker, total);
    }

    // Global decay tick. Also re-syncs the visual to match current carry (in case it changed).
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Runs for every living entity each tick, whether or not it holds the enchantment, so
        // stored charge keeps decaying after the weapon is put away.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();
        float stored = data.getFloat(NBT_CONSERVED).orElse(0f);
        // At or below 0.05 the store counts as empty, which also removes the 0 written when
        // onIncoming spends charge.
        if (stored <= 0.05f) {
            if (data.contains(NBT_CONSERVED)) data.remove(NBT_CONSERVED);
            if (data.contains(NBT_DECAY_ACC)) data.remove(NBT_DECAY_ACC);
            clearAllKineticVisuals(entity);
            return;
        }

        int acc = data.getInt(NBT_DECAY_ACC).orElse(0) + 1;
        if (acc >= 20) {
            data.putInt(NBT_DECAY_ACC, 0);
            // The 0.1 floor governs below 4 charge: 10 decays to 9.75, but 2 loses 0.1 per step
            // and is gone after about 20 seconds.
            stored -= Math.max(stored * 0.025f, 0.1f);
            if (stored <= 0.05f) {
                data.remove(NBT_CONSERVED);
                data.remove(NBT_DECAY_ACC);
                clearAllKineticVisuals(entity);
                return;
            }
            data.putFloat(NBT_CONSERVED, stored);
        } else {
            data.putInt(NBT_DECAY_ACC, acc);
        }
        // Runs on every tick with charge, not only on decay steps, so a tier change or a lost
        // effect is repaired within a tick.
        syncVisual(entity, stored);
    }

    // Tooltip: show carry value.
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        var stack = event.getItemStack();
        if (stack.isEmpty()) return;
        Player player = event.getEntity();
        if (player == null) return;
        float carry = player.level().isClientSide()
                ? chargeFromEffect(player)
                : player.getPersistentData().getFloat(NBT_CONSERVED).orElse(0f);
        // Values under 1 are hidden, matching the point at which onIncoming would spend them.
        if (carry < 1f) return;
        try {
            var level = player.level();
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            // The charge belongs to the player, but it is shown only on items that carry Kinetic.
            if (EnchantmentHelper.getItemEnchantmentLevel(holder, stack) <= 0) return;
            int rounded = (int) Math.ceil(carry);
            event.getToolTip().add(
                    Component.translatable("tooltip.spd.kinetic_charge", rounded)
                            .withColor(0xFFAA33)
            );
        } catch (Exception ignored) {}
    }

    /** Charge as seen through the synced display effect, one second per point. */
    private static float chargeFromEffect(Player player) {
        MobEffectInstance inst = player.getEffect(ModEffects.KINETIC_CHARGE);
        if (inst == null) inst = player.getEffect(ModEffects.KINETIC_CHARGE_MID);
        if (inst == null) inst = player.getEffect(ModEffects.KINETIC_CHARGE_HIGH);
        return inst == null ? 0f : inst.getDuration() / 20f;
    }

    /*
    Visual: apply / swap Kinetic tiered effects so the player sees their current carry
    level. Only touches ModEffects.KINETIC_CHARGE* (our own namespaced holders), never vanilla
    effects.
     */
    private static void syncVisual(LivingEntity entity, float carry) {
        if (carry < 0.05f) {
            clearAllKineticVisuals(entity);
            return;
        }
        // Duration follows the rounded charge: 3.2 gives ceil 4 × 20 = 80 ticks, and anything from
        // 0.05 up to 1 gets 20 ticks.
        int duration = Math.max(1, (int) Math.ceil(carry)) * 20;   // one second per charge point
        DeferredHolder<MobEffect, KineticChargeEffect> wanted = switch (KineticChargeEffect.tierFor(carry)) {
            case LOW  -> ModEffects.KINETIC_CHARGE;
            case MID  -> ModEffects.KINETIC_CHARGE_MID;
            case HIGH -> ModEffects.KINETIC_CHARGE_HIGH;
        };
        // Removing the other two tiers leaves at most one Kinetic effect active after a tier
        // change.
        if (wanted != ModEffects.KINETIC_CHARGE)      entity.removeEffect(ModEffects.KINETIC_CHARGE);
        if (wanted != ModEffects.KINETIC_CHARGE_MID)  entity.removeEffect(ModEffects.KINETIC_CHARGE_MID);
        if (wanted != ModEffects.KINETIC_CHARGE_HIGH) entity.removeEffect(ModEffects.KINETIC_CHARGE_HIGH);

        MobEffectInstance cur = entity.getEffect(wanted);
        // The 10-tick tolerance stops the instance being replaced every tick. With a target of 80,
        // an effect at 75 is kept and one at 69 is replaced, so while charge holds steady the
        // effect is renewed about every 11 ticks.
        if (cur == null || Math.abs(cur.getDuration() - duration) > 10) {
            entity.addEffect(new MobEffectInstance(wanted, duration, 0, true, true, true));
        }
    }

    // Sets StickyEffectHandlers.ALLOW_REMOVE to true only for these removals and restores the
    // previous value in finally, so an exception cannot leave the flag changed.
    private static void clearAllKineticVisuals(LivingEntity entity) {
        Boolean prev = StickyEffectHandlers.ALLOW_REMOVE.get();
        try {
            StickyEffectHandlers.ALLOW_REMOVE.set(Boolean.TRUE);
            entity.removeEffect(ModEffects.KINETIC_CHARGE);
            entity.removeEffect(ModEffects.KINETIC_CHARGE_MID);
            entity.removeEffect(ModEffects.KINETIC_CHARGE_HIGH);
        } finally {
            StickyEffectHandlers.ALLOW_REMOVE.set(prev);
        }
    }

    // Shared by both damage handlers; passes the attacker, the direct entity and this
    // enchantment's key to EnchantResolveHelper.
    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        return EnchantResolveHelper.resolveLevel(level, attacker, direct, KEY);
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int getLevelFromProjectile(ServerLevel level, Projectile proj) {
        try {
            var holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);

            if (proj instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(holder, weapon);
                    if (l > 0) return l;
                }
                ItemStack origin = arrow.getPickupItemStackOrigin();
                if (origin != null && !origin.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(holder, origin);
                    if (l > 0) return l;
                }
                return 0;
            }
            Entity owner = proj.getOwner();
            if (owner instanceof LivingEntity living) {
                int l = getLevel(level, living.getMainHandItem());
                if (l > 0) return l;
                return getLevel(level, living.getOffhandItem());
            }
            return 0;
        } catch (Exception ignored) {
            return 0;
        }
    }
}
