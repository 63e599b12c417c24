/*
 * Applies four weapon enchantments on server-side hits and implements the behaviour of the Terror
 * effect. onHit resolves each enchantment level through the same lookup order as the vampiric
 * handler, then venomous lengthens poison, vorpal applies bleeding, eldritch spreads Terror around
 * the target and records the attacker as its source, and crystal adds damage while wearing the
 * weapon. Terrified mobs drop their targets each tick and walk away from the recorded source.
 * Handlers also cancel their new targets, projectiles spawned by terrified owners and damage dealt
 * by terrified attackers, and taking damage cuts 100 ticks off the remaining Terror.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.AttackChargeHelper;
import com.elrolor.spd.util.EnchantLevels;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "spd")
public final class WeaponEnchantmentHandlers {
    /**
     * These keys are resolved against the level's registry on every hit, not cached.
     */
    public static final ResourceKey<Enchantment> VENOMOUS = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "venomous")
    );
    public static final ResourceKey<Enchantment> VORPAL = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "vorpal")
    );
    public static final ResourceKey<Enchantment> ELDRITCH = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "eldritch")
    );
    public static final ResourceKey<Enchantment> CRYSTAL = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("spd", "crystal")
    );

    private WeaponEnchantmentHandlers() {
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHit(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel server)) return;

        LivingEntity target = event.getEntity();
        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();

        if (!(attackerEnt instanceof LivingEntity attacker) || direct == null) return;
        if (attacker == target) return;
        // Hits that fail AttackChargeHelper.isChargedEnough skip all four enchantments.
        if (!AttackChargeHelper.isChargedEnough(attacker, direct)) return;

        // Each resolve repeats the registry lookup and returns 0 when the item lacks that
        // enchantment.
        int venom = resolve(server, attacker, direct, VENOMOUS);
        int vorpal = resolve(server, attacker, direct, VORPAL);
        int eldritch = resolve(server, attacker, direct, ELDRITCH);
        int crystal = resolve(server, attacker, direct, CRYSTAL);

        if (venom > 0 && attacker.getRandom().nextFloat() < 0.33333334f) {
            int s = EnchantLevels.spd(venom);
            // Example: if spd returns 2, this adds (3 + 1) * 20 = 80 ticks.
            int addTicks = (int) ((3.0f + (s / 2.0f)) * 20.0f);
            MobEffectInstance cur = target.getEffect(MobEffects.POISON);
            // Existing poison keeps its amplifier and is lengthened; without poison the base is 60
            // ticks, so the example gives 140 ticks at amplifier 0.
            int base = (cur != null) ? cur.getDuration() : 60;
            int amp = (cur != null) ? cur.getAmplifier() : 0;
            target.addEffect(new MobEffectInstance(MobEffects.POISON, base + addTicks, amp, false, true, true));
        }

        if (vorpal > 0 && attacker.getRandom().nextFloat() < 0.25f) {
            // Bleeding always lasts 200 ticks, and the amplifier rises with the spd value,
            // starting at 2.
            int amp = 2 + EnchantLevels.spd(vorpal);
            target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 200, amp, false, true, true));
        }

        if (eldritch > 0) {
            int s = EnchantLevels.spd(eldritch);
            // Example: s = 0 gives 1/4 = 0.25, and s = 2 gives 3/6 = 0.5; the chance nears 1 as s
            // grows.
            float chance = (s + 1.0f) / (s + 4.0f);
            if (attacker.getRandom().nextFloat() < chance) {
                // For any s of 0 or more the chance is below 1, so this comes to 100 ticks.
                int terrorTicks = (int) (100.0f * Math.max(1.0f, chance));
                // Terrify every other living entity around the target
                AABB box = target.getBoundingBox().inflate(10.0);
                // The box reaches 10 blocks past the target's bounds, and the struck target itself
                // is not terrified.
                for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, box, x -> x != attacker && x != target && x.isAlive())) {
                    e.addEffect(new MobEffectInstance(ModEffects.TERROR, terrorTicks, 0, false, true, true));
                    // The recorded source is what onTerrorTick flees from.
                    TerrorEffect.setSource(e, attacker);
                    // Mobs hunting the attacker drop it at once instead of on their next tick.
                    if (e instanceof Mob mob && mob.getTarget() == attacker) {
                        mob.setTarget(null);
                    }
                }
                server.sendParticles(ParticleTypes.SMOKE, attacker.getX(), attacker.getY() + 1.0, attacker.getZ(), 12, 0.4, 0.4, 0.4, 0.01);
            }
        }

        if (crystal > 0) {
            // Example: a 9-damage hit becomes 9 + 2.97 = 11.97.
            float extra = event.getAmount() * 0.33f;
            if (extra > 0f) event.setAmount(event.getAmount() + extra);
            // Extra wear on the held weapon, never breaking it
            ItemStack weapon = attacker.getMainHandItem();
            if (!weapon.isEmpty() && weapon.isDamageableItem() && attacker.getRandom().nextFloat() < 0.33f) {
                int d = weapon.getDamageValue();
                int max = weapon.getMaxDamage();
                // Wear stops at max - 1, so this wear never breaks the item; a weapon already at
                // that value is left unchanged.
                if (d < max - 1) weapon.setDamageValue(d + 1);
            }
        }
    }

    @SubscribeEvent
    public static void onTerrorTick(EntityTickEvent.Post event) {
        // Only Mob instances flee; other living entities with Terror are still held back by the
        // cancel handlers below.
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel server)) return;
        if (!mob.hasEffect(ModEffects.TERROR)) return;

        // Targets and hurt memory are cleared on every tick so that no retaliation logic can
        // resume.
        if (mob.getTarget() != null) mob.setTarget(null);
        mob.setLastHurtByMob(null);
        mob.setLastHurtMob(null);

        // A new path is set only every fifth tick, keeping navigation from being replaced on each
        // tick.
        if (mob.tickCount % 5 != 0) return;

        UUID uuid = TerrorEffect.getSource(mob);
        // Without a live source the mob stays put but still has no target.
        if (uuid == null) return;

        Entity src = server.getEntity(uuid);
        if (!(src instanceof LivingEntity source) || !source.isAlive()) return;

        // Flee directly away from the source; pick a random direction when on top of it
        double dx = mob.getX() - source.getX();
        double dz = mob.getZ() - source.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the two are within 0.1 blocks, a random Gaussian direction replaces the near-zero
        // vector.
        if (len < 0.1) {
            dx = mob.getRandom().nextGaussian();
            dz = mob.getRandom().nextGaussian();
            len = Math.sqrt(dx * dx + dz * dz);
        }
        // Example: dx 3 and dz 4 give len 5 and a unit direction of (0.6, 0.8).
        dx /= len;
        dz /= len;

        double dist = mob.distanceTo(source);
        // Within 12 blocks the mob aims 10 blocks away, otherwise 6, at speed 1.3.
        double step = dist < 12.0 ? 10.0 : 6.0;
        mob.getNavigation().moveTo(mob.getX() + dx * step, mob.getY(), mob.getZ() + dz * step, 1.3);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onTerrorDamaged(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        if (!e.hasEffect(ModEffects.TERROR)) return;
        MobEffectInstance inst = e.getEffect(ModEffects.TERROR);
        if (inst == null) return;
        // Taking damage shortens the remaining terror
        int neu = Math.max(0, inst.getDuration() - 100);
        // The effect is removed first, because adding a shorter instance over an equal-amplifier
        // one would not shorten it.
        e.removeEffect(ModEffects.TERROR);
        if (neu > 0) {
            e.addEffect(new MobEffectInstance(ModEffects.TERROR, neu, 0, false, true, true));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTerrorTarget(LivingChangeTargetEvent event) {
        if (!event.getEntity().hasEffect(ModEffects.TERROR)) return;
        // Only new non-null targets are blocked, so clearing a target still goes through.
        if (event.getNewAboutToBeSetTarget() == null) return;
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTerrorProjectile(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (!(e instanceof Projectile proj)) return;
        Entity owner = proj.getOwner();
        // The spawn is cancelled, so projectiles owned by a terrified entity never enter the
        // world.
        if (owner instanceof LivingEntity living && living.hasEffect(ModEffects.TERROR)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTerrorAttack(LivingIncomingDamageEvent event) {
        Entity atk = event.getSource().getEntity();
        if (!(atk instanceof LivingEntity living)) return;
        if (!living.hasEffect(ModEffects.TERROR)) return;
        // At HIGH priority this zeroes and cancels the hit before onHit and the vampiric handler
        // run.
        event.setAmount(0f);
        event.setCanceled(true);
    }

    private static int resolve(ServerLevel level, LivingEntity attacker, Entity direct, ResourceKey<Enchantment> key) {
        // A projectile fired by the attacker is read from the projectile; a direct hit reads the
        // main hand; other direct entities yield 0.
        if (direct instanceof Projectile proj && direct != attacker) {
            return fromProjectile(level, proj, key);
        }
        if (direct == attacker) {
            return levelOf(level, attacker.getMainHandItem(), key);
        }
        return 0;
    }

    private static int levelOf(ServerLevel level, ItemStack stack, ResourceKey<Enchantment> key) {
        if (stack == null || stack.isEmpty()) return 0;
        // A failed lookup of the key in the registry is turned into 0.
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(key);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int fromProjectile(ServerLevel level, Projectile projectile, ResourceKey<Enchantment> key) {
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(key);

            // The arrow's launching weapon is checked before its pickup item, and the first level
            // above 0 is returned.
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (l > 0) return l;
                }
                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int l2 = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (l2 > 0) return l2;
                }
            }

            // Fall back to whatever the shooter is holding
            Entity owner = projectile.getOwner();
            // The owner's main hand is checked before its offhand; a non-living or missing owner
            // gives 0.
            if (!(owner instanceof LivingEntity living)) return 0;
            int main = levelOf(level, living.getMainHandItem(), key);
            if (main > 0) return main;
            return levelOf(level, living.getOffhandItem(), key);
        } catch (Exception e) {
            return 0;
        }
    }
}
