/*
 * Handles an armor enchantment, found by KEY on any worn armor piece, through three separate
 * server-side listeners. One blocks the Burning effect before it is added. One cancels fire-tick
 * and in-fire damage, halves campfire damage, and strips leftover burn state on any hit. One runs
 * once per second and grants a BlockingEffect shield while the wearer is burning or standing on a
 * hot floor. Each listener reads the armor level for itself, so they share no state and need no
 * call order.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.BlockingEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.ArmorEnchantHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * <p>Brimstone full implementation:</p>
 * <ul>
 *   <li>Immunity to fire damage + immunity to the Burning effect</li>
 *   <li>Periodic "empowered shield": once per second, if the wearer is burning or standing on a
 *       hot block (magma, campfire, fire, lava) and {@link ProcPower} is above 1, gain a shield
 *       of at least 1, scaled with {@link ProcPower}.</li>
 * </ul>
 *
 * <p>Correct event for mob effect immunity/negation:</p>
 * <ul>
 *   <li>{@link MobEffectEvent.Applicable} — fired in {@code addEffect()} before the effect is
 *       applied. Calling {@code setResult(DO_NOT_APPLY)} prevents the effect from ever being
 *       added.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "spd")
public final class BrimstoneEnchantmentHandler {

    /**
     * Registry key passed to ArmorEnchantHelper by every listener here; a level of 0 or below
     * means the entity is ignored.
     */
    public static final ResourceKey<Enchantment> KEY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "brimstone"));

    private BrimstoneEnchantmentHandler() {}

    // ------------------------------------------------------------------
    // 1) Block the Burning MobEffect before it is applied
    // ------------------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBurningApplicable(MobEffectEvent.Applicable event) {
        // Only server levels go on, and the ServerLevel is also what the armor lookup needs.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        int brim = ArmorEnchantHelper.getAnyArmorLevel(level, event.getEntity(), KEY);
        if (brim <= 0) return;

        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null) return;

        // Only Burning is vetoed; every other effect is left to apply normally.
        if (inst.getEffect().is(ModEffects.BURNING)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    // ------------------------------------------------------------------
    // 2) Fire immunity (damage)
    // ------------------------------------------------------------------
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFireDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity entity = event.getEntity();
        int brim = ArmorEnchantHelper.getAnyArmorLevel(level, entity, KEY);
        if (brim <= 0) return;

        DamageSource src = event.getSource();
        // Both kinds of fire damage are cancelled outright, and fire ticks and Burning are cleared
        // at once; the early return skips the cleanup below, which would do nothing more here.
        if (src.is(DamageTypes.ON_FIRE) || src.is(DamageTypes.IN_FIRE)) {
            event.setCanceled(true);
            entity.clearFire();
            entity.removeEffect(ModEffects.BURNING);
            return;
        }
        // halve damage from campfire
        if (src.is(DamageTypes.CAMPFIRE)) {
            // Campfire damage is kept but halved, so 2.0 becomes 1.0, and the code then falls
            // through to the cleanup below.
            event.setAmount(event.getAmount() * 0.5f);
        }

        // Safety valve: if something slipped/granted BURNING, strip it and clear fire ticks.
        if (entity.hasEffect(ModEffects.BURNING)) {
            entity.removeEffect(ModEffects.BURNING);
        }
        // Fire ticks are left alone while the entity is in lava; anywhere else any remaining ticks
        // are cleared.
        if (!entity.isInLava() && entity.getRemainingFireTicks() > 0) {
            entity.clearFire();
        }
    }

    // ------------------------------------------------------------------
    // 3) Empowered shield from standing in fire (1/sec)
    // ------------------------------------------------------------------
    @SubscribeEvent
    public static void onTickEmpoweredShield(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e)) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        // The modulo limits the check to every 20th tick of each entity's own tickCount, which is
        // once a second at the normal tick rate.
        if (e.tickCount % 20 != 0) return;

        int brim = ArmorEnchantHelper.getAnyArmorLevel(level, e, KEY);
        if (brim <= 0) return;

        float mult = ProcPower.multiplier(e);
        // A multiplier of 1 or less, with a small float tolerance, grants nothing, so the shield
        // needs an active ProcPower bonus.
        if (mult <= 1.001f) return;

        boolean inFire = e.getRemainingFireTicks() > 0 || e.isOnFire() || isHotFloor(e);
        if (!inFire) return;

        // The shield is twice the multiplier, rounded, with a floor of 1. A multiplier of 1.3
        // gives round(2.6) = 3, 1.6 gives round(3.2) = 3, and 2.0 gives 4.
        int shield = Math.max(1, Math.round(2f * mult));
        BlockingEffect.apply(e, shield);
    }

    /** True for magma, campfires, any block with "fire" in its path, and lava under the entity. */
    private static boolean isHotFloor(LivingEntity e) {
        // Only the block below the entity's block position is read. Fire in the entity's own block
        // is covered by the fire-tick checks in the caller instead.
        BlockState st = e.level().getBlockState(e.blockPosition().below());
        Identifier id = BuiltInRegistries.BLOCK.getKey(st.getBlock());
        // A block with no registry key counts as not hot.
        if (id == null) return false;

        // Only the path is matched, so a block from any namespace qualifies. Any path containing
        // "fire" matches, and that includes both campfire paths.
        String p = id.getPath();
        return p.contains("magma") || p.equals("campfire") || p.equals("soul_campfire")
                || p.contains("fire") || p.equals("lava");
    }
}
