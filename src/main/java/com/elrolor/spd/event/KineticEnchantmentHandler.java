/*
 * Turns overkill from kinetic-enchanted kills into a stored charge that boosts the next kinetic
 * hit, with all state kept in entity persistent data. On each incoming hit from a kinetic weapon,
 * the target's pre-hit health and the hit amount are recorded, and any charge of at least 1 on the
 * attacker is spent as bonus damage. On death, the killing blow's recorded amount minus the
 * recorded health is added to the killer's charge. A per-tick server handler decays the charge
 * once per 20 ticks. A tiered display effect mirrors the charge, and the client tooltip reads it
 * back from that effect's duration.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.KineticChargeEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.Holder;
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

/**
 * Kinetic enchantment.
 *
 * Overkill damage dealt by a killing blow with a Kinetic weapon is banked on the
 * attacker as Kinetic Charge, which decays over time. The next Kinetic hit with at
 * least one point of charge consumes it (rounded up) as bonus damage.
 *
 * Levels are resolved through the enchantment registry
 * ({@link Registries#ENCHANTMENT} for {@code spd:kinetic}).
 */
@EventBusSubscriber(modid = "spd")
public final class KineticEnchantmentHandler {

    /**
     * Registry key used by every level lookup and by the tooltip check; a lookup that fails counts
     * as level 0.
     */
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "kinetic"));

    /**
     * The charge and the decay counter live on the charged entity; the pre-hit health and hit
     * amount live on the entity being hit, for onDeath to read.
     */
    public static final String NBT_CONSERVED = "SpdKineticConserved";
    public static final String NBT_PRE_HP = "SpdKineticPreHp";
    public static final String NBT_HIT_AMOUNT = "SpdKineticHitAmount";
    public static final String NBT_DECAY_ACC = "SpdKineticDecayAcc";

    private KineticEnchantmentHandler() {
    }

    /**
     * Fires for every incoming hit; only attacks with a living source, a direct entity and a
     * positive kinetic level go on.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }

        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) {
            return;
        }

        int level = resolveLevel(server, attacker, direct);
        if (level <= 0) {
            return;
        }

        // Snapshot pre-hit HP so we can measure overkill in onDeath.
        target.getPersistentData().putFloat(NBT_PRE_HP, target.getHealth());
        // The hit amount is stored before the bonus below is added, so spent charge never counts
        // toward the next overkill.
        target.getPersistentData().putFloat(NBT_HIT_AMOUNT, event.getAmount());

        // Apply whatever buffered kinetic charge exists as bonus damage.
        float conserved = attacker.getPersistentData().getFloat(NBT_CONSERVED).orElse(0.0F);
        // Charge below 1 is not spent and keeps decaying; at or above 1 it is rounded up, so 2.3
        // stored adds 3 damage.
        if (conserved >= 1.0F) {
            int bonus = (int) Math.ceil(conserved);
            event.setAmount(event.getAmount() + bonus);
            // Spending clears the charge, restarts the decay count and removes the display effect.
            attacker.getPersistentData().putFloat(NBT_CONSERVED, 0.0F);
            attacker.getPersistentData().remove(NBT_DECAY_ACC);
            syncVisual(attacker, 0.0F);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) {
            return;
        }

        LivingEntity dead = event.getEntity();
        Entity killerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        if (!(killerEnt instanceof LivingEntity killer) || direct == null) {
            return;
        }

        int level = resolveLevel(server, killer, direct);
        if (level <= 0) {
            return;
        }

        CompoundTag data = dead.getPersistentData();
        float preHp = data.getFloat(NBT_PRE_HP).orElse(0.0F);
        // A missing or zero snapshot means no kinetic hit was recorded on this entity, so nothing
        // is banked.
        if (preHp <= 0.0F) {
            return;
        }

        float amount = data.getFloat(NBT_HIT_AMOUNT).orElse(0.0F);
        // Overkill is the recorded hit amount minus the recorded health; for example, a 10-damage
        // hit on 4 health banks 6, while anything under 1 is dropped.
        float overkill = Math.max(0.0F, amount - preHp);
        if (overkill < 1.0F) {
            return;
        }

        // Bank the overkill damage on the killer as kinetic charge.
        float existing = killer.getPersistentData().getFloat(NBT_CONSERVED).orElse(0.0F);
        // New overkill is added to charge already held, with no upper limit in this code.
        float total = existing + overkill;
        killer.getPersistentData().putFloat(NBT_CONSERVED, total);
        syncVisual(killer, total);
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        // Decay and display upkeep run only on the server, for every living entity.
        if (living.level().isClientSide()) {
            return;
        }

        CompoundTag data = living.getPersistentData();
        float conserved = data.getFloat(NBT_CONSERVED).orElse(0.0F);
        // With no charge, all three tier effects are removed, which also clears the display left
        // after decay reaches zero.
        if (conserved <= 0.0F) {
            living.removeEffect(ModEffects.KINETIC_CHARGE);
            living.removeEffect(ModEffects.KINETIC_CHARGE_MID);
            living.removeEffect(ModEffects.KINETIC_CHARGE_HIGH);
            return;
        }

        // Decay: every 20 ticks lose 2.5% of the charge, at least 0.1.
        int acc = data.getInt(NBT_DECAY_ACC).orElse(0) + 1;
        if (acc < 20) {
            data.putInt(NBT_DECAY_ACC, acc);
            return;
        }
        data.putInt(NBT_DECAY_ACC, 0);

        // Loses 2.5% or 0.1, whichever is larger: 10 drops to 9.75, while 2 drops to 1.9 because
        // 2.5% of it is only 0.05.
        float next = conserved - Math.max(conserved * 0.025F, 0.1F);
        if (next <= 0.0F) {
            data.remove(NBT_CONSERVED);
            living.removeEffect(ModEffects.KINETIC_CHARGE);
        } else {
            data.putFloat(NBT_CONSERVED, next);
            // Each decay step re-creates the display effect, so its tier and duration follow the
            // new charge.
            syncVisual(living, next);
        }
    }

    /** Tooltip line showing banked charge on a Kinetic weapon. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            return;
        }

        Player player = event.getEntity();
        if (player == null) {
            return;
        }

        // On the client the charge is estimated from the display effect; on the server it is read
        // from persistent data.
        float conserved = player.level().isClientSide()
                ? chargeFromEffect(player)
                : player.getPersistentData().getFloat(NBT_CONSERVED).orElse(0.0F);
        if (conserved < 1.0F) {
            return;
        }

        try {
            Holder<Enchantment> h = player.level().registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            // The line is added only when the hovered stack itself has the kinetic enchantment.
            if (EnchantmentHelper.getItemEnchantmentLevel(h, stack) <= 0) {
                return;
            }

            int shown = (int) Math.ceil(conserved);
            event.getToolTip().add(Component.translatable("tooltip.spd.kinetic_charge", shown)
                    .withColor(0xffaa33));
        } catch (Exception ignored) {
            // Enchantment lookup failed; no tooltip line.
        }
    }

    /** Charge as seen through the synced display effect, one second per point. */
    private static float chargeFromEffect(Player player) {
        MobEffectInstance inst = player.getEffect(ModEffects.KINETIC_CHARGE);
        if (inst == null) {
            inst = player.getEffect(ModEffects.KINETIC_CHARGE_MID);
        }
        if (inst == null) {
            inst = player.getEffect(ModEffects.KINETIC_CHARGE_HIGH);
        }
        // Durations are whole seconds of rounded-up charge, so 3.4 charge shows as 80 ticks and
        // reads back as 4.0, falling as the effect counts down between syncs.
        return inst == null ? 0.0F : inst.getDuration() / 20.0F;
    }

    /**
     * Replaces the kinetic charge display effect with the one for the current tier,
     * lasting one second per (rounded up) point of charge.
     */
    private static void syncVisual(LivingEntity entity, float conserved) {
        entity.removeEffect(ModEffects.KINETIC_CHARGE);
        entity.removeEffect(ModEffects.KINETIC_CHARGE_MID);
        entity.removeEffect(ModEffects.KINETIC_CHARGE_HIGH);
        // Charges under 0.05 leave no display effect.
        if (conserved < 0.05F) {
            return;
        }

        // Rounded up to whole seconds, at least 1: a charge of 0.3 gives 20 ticks and 7.2 gives
        // 160 ticks; the tier is chosen from the unrounded charge.
        int seconds = Math.max(1, (int) Math.ceil(conserved));
        int ticks = seconds * 20;
        Holder<MobEffect> effectHolder = switch (KineticChargeEffect.tierFor(conserved)) {
            case LOW -> ModEffects.KINETIC_CHARGE;
            case MID -> ModEffects.KINETIC_CHARGE_MID;
            case HIGH -> ModEffects.KINETIC_CHARGE_HIGH;
        };

        entity.addEffect(new MobEffectInstance(effectHolder, ticks, 0, true, true, true));
    }

    /**
     * Kinetic level behind a hit: the projectile's weapon for ranged hits, the
     * attacker's main hand for direct hits.
     */
    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        // A projectile that is not the attacker reads its level from its weapon; the attacker
        // hitting directly uses its main hand; any other direct entity yields 0.
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        if (direct == attacker) {
            return getLevel(level, attacker.getMainHandItem());
        }
        return 0;
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Arrows first check the weapon that fired them, then their pickup stack. Any projectile then
     * falls back to its living owner's main hand and then the offhand. Any exception during the
     * lookup gives 0.
     */
    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);

            if (projectile instanceof AbstractArrow arrow) {
                var weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int lvl = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (lvl > 0) {
                        return lvl;
                    }
                }

                var pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int lvl = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (lvl > 0) {
                        return lvl;
                    }
                }
            }

            Entity owner = projectile.getOwner();
            if (!(owner instanceof LivingEntity living)) {
                return 0;
            }

            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) {
                return main;
            }

            return getLevel(level, living.getOffhandItem());
        } catch (Exception ignored) {
            return 0;
        }
    }
}
