/*
 * On a server-side hit with a living attacker and a known direct entity, passes the hit through
 * the charge and weapon-proc gates, looks up the enchantment level and rolls a proc chance. On
 * success, it terrorizes every living, non-allied entity around the target except the attacker and
 * the target itself. Each victim gets the terror effect and has the attacker recorded as its
 * terror source, and a mob that was chasing the attacker drops it as a target. Smoke and crit
 * particles then mark the attacker and the target.
 */
package com.elrolor.spd.event.enchantment;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * <b>Eldritch</b>.
 *
 * <p>When you strike an entity with a sufficiently charged attack, there is a random chance to induce
 * <i>terror</i> in all nearby living creatures within 10 blocks of the target, except yourself, the
 * target and your allies.
 *
 * <p>Terror duration = 100 ticks (5s) scaled by proc power.
 */
@EventBusSubscriber(modid = "spd")
public final class EldritchEnchantmentHandler {

    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(
            Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", "eldritch"));

    private EldritchEnchantmentHandler() {}

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHit(LivingIncomingDamageEvent event) {
        // Client-side events are ignored, so the effect, the random rolls and the particles all
        // happen on the server only.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        // Damage without a living attacker is skipped, and a null direct entity is rejected
        // because the charge and level helpers take it as an argument.
        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) return;
        // Self-inflicted hits never proc.
        if (attacker == target) return;

        // Charge-gate
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;
        if (!AttackChargeHelper.allowsWeaponProc(attacker, direct)) return;

        int lvl = EnchantResolveHelper.resolveLevel(level, attacker, direct, KEY);
        if (lvl <= 0) return;

        float procChance = ProcPower.standardWeaponProc(attacker, lvl);
        // The roll passes only when the float falls below the chance, so a chance of 0 never procs
        // and a chance of 1 or more always does.
        if (attacker.getRandom().nextFloat() >= procChance) return;
        float powerMulti = ProcPower.powerMulti(attacker, procChance);
        // Rounded to whole ticks: a multiplier of 1.5 gives 150 ticks, and 1.0 gives 100.
        int terrorTicks = Math.round(100f * powerMulti); // 5s base

        // Apply terror to all entities in radius (nearby creatures, not the attacker)
        AABB box = target.getBoundingBox().inflate(10);
        // inflate(10) grows the target's bounding box by 10 blocks on every axis, so the search
        // area is a box reaching 10 blocks past the target's edges, not a sphere. The alliance
        // test runs in both directions, so an alliance from either side excludes the entity.
        for (LivingEntity e : level.getEntitiesOfClass(
                LivingEntity.class, box,
                x -> x != attacker && x != target && x.isAlive()
                        && !attacker.isAlliedTo(x) && !x.isAlliedTo(attacker))) {
            e.addEffect(new MobEffectInstance(
                    ModEffects.TERROR,
                    terrorTicks, 0, false, true, true));
            // Remember who caused the terror.
            TerrorEffect.setSource(e, attacker);

            // Terrified mobs stop targeting the attacker
            if (e instanceof Mob mob
                    && mob.getTarget() == attacker) {
                // The target is cleared only when the mob is currently targeting the attacker;
                // mobs focused on something else keep their target.
                mob.setTarget(null);
            }
        }

        level.sendParticles(ParticleTypes.SMOKE,
                attacker.getX(), attacker.getY() + 1, attacker.getZ(),
                16, 0.45, 0.45, 0.45, 0.02);
        level.sendParticles(ParticleTypes.CRIT,
                target.getX(), target.getY() + 0.5, target.getZ(),
                12, 0.35, 0.4, 0.35, 0.05);
    }
}
