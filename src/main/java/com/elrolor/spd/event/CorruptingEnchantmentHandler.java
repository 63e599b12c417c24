/*
 * Lets the spd:corrupting enchantment turn a would-be killing blow on a non-boss Mob into
 * permanent corruption. On a proc, the damage is zeroed, the target gets an infinite CORRUPTED
 * effect, and it joins the team of the leader that CorruptionTeamHelper resolves from the
 * attacker. The handler runs on the server at HIGH priority. The enchantment level comes from the
 * melee main hand or from the projectile, and boss detection combines entity-type tags, fixed
 * registry paths and a reflective search for boss-bar fields or getters.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.effect.CorruptedEffect;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.CorruptionTeamHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "spd")
public final class CorruptingEnchantmentHandler {

    private CorruptingEnchantmentHandler() {}

    public static final ResourceKey<Enchantment> KEY =
            ResourceKey.create(Registries.ENCHANTMENT,
                    Identifier.fromNamespaceAndPath("spd", "corrupting"));

    /**
     * These are boss tags under four namespaces; membership in any one of them marks a boss.
     */
    private static final List<TagKey<EntityType<?>>> BOSS_TAGS = List.of(
            TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", "bosses")),
            TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("neoforge", "bosses")),
            TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("c", "bosses")),
            TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("forge", "bosses"))
    );

    /**
     * Passed as the effect duration; -1 is the duration that MobEffectInstance treats as infinite.
     */
    private static final int INFINITE = -1;

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        LivingEntity target = event.getEntity();

        Entity attackerEnt = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        if (!(attackerEnt instanceof LivingEntity attacker)) return;
        if (direct == null) return;

        // Only corrupt "mob-like" targets
        if (!(target instanceof Mob)) return;

        // A target that is already corrupted is skipped, so the effect and team assignment are not
        // reapplied.
        if (target.hasEffect(ModEffects.CORRUPTED)) return;
        if (isBoss(target)) return;

        int lvl = resolveLevel(level, attacker, direct);
        if (lvl <= 0) return;

        float amount = event.getAmount();
        // Zero or negative damage cannot kill, so it never procs.
        if (amount <= 0.0f) return;

        // Only proc on the killing blow
        if (target.getHealth() - amount > 0) return;

        // Worked values: level 1 gives 5/20 = 0.25, level 2 gives 6/21 ≈ 0.286, and level 3 gives
        // 7/22 ≈ 0.318.
        float procChance = (4.0f + lvl) / (19.0f + lvl);
        if (attacker.getRandom().nextFloat() >= procChance) return;

        // Cancel the hit. Target becomes CORRUPTED instead.
        event.setAmount(0.0f);

        // Reset session flags + apply corruption permanently
        CorruptedEffect.clearSessionFlags(target);
        // Session flags are cleared just before this call so the new effect starts from a fresh
        // state; CorruptedAiHandlers clears them again when the effect is removed or expires.
        target.addEffect(new MobEffectInstance(
                ModEffects.CORRUPTED, INFINITE, 0, false, true, true
        ));

        // Assimilate the target into the corruption team
        LivingEntity leader = CorruptionTeamHelper.resolveLeader(attacker);
        // The corrupted target joins the team of the leader resolved from the attacker, not
        // necessarily the attacker itself.
        CorruptionTeamHelper.assignCorruptedToLeaderTeam(level, leader, target);

        // FX
        level.sendParticles(ParticleTypes.WITCH,
                target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                28, 0.45, 0.45, 0.45, 0.02);
        // The witch particles burst at mid-height and the smoke near the feet, only as a visual
        // signal of the conversion.
        level.sendParticles(ParticleTypes.SMOKE,
                target.getX(), target.getY() + 0.2, target.getZ(),
                12, 0.3, 0.2, 0.3, 0.01);
    }

    // ---------------- boss detect ----------------

    static boolean isBoss(LivingEntity target) {
        EntityType<?> type = target.getType();

        // Tag-based, if the tag exists in the loaded packs/datapacks
        try {
            // Tag membership is read from the type's built-in registry holder; if anything throws,
            // the exception is swallowed and the checks below still run.
            var holder = type.builtInRegistryHolder();
            for (var tag : BOSS_TAGS) {
                if (holder.is(tag)) return true;
            }
        } catch (Exception ignored) {
            // Fall through to heuristics
        }

        // Registry-ID based
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id != null) {
            String p = id.getPath();
            if (p.equals("ender_dragon")) return true;
            if (p.equals("wither")) return true;
            if (p.equals("warden")) return true;
            if (p.equals("elder_guardian")) return true;
            // Any path containing "boss" counts, whatever its namespace.
            if (p.contains("boss") || p.endsWith("_boss")) return true;
        }

        // Also block entities that have a boss bar.
        if (hasBossBar(target)) return true;

        return false;
    }

    /**
     * Reflection scan for ServerBossEvent / boss bar presence.
     */
    private static boolean hasBossBar(LivingEntity entity) {
        // The scan walks from the runtime class up through each superclass, stopping before
        // Object.
        Class<?> c = entity.getClass();
        while (c != null && c != Object.class) {
            // Fields
            for (Field f : c.getDeclaredFields()) {
                String tn = f.getType().getName();
                // Fields are matched by the suffix of their type's name and count only when the
                // field holds a non-null value on this entity.
                if (tn.endsWith("ServerBossEvent") || tn.endsWith("BossEvent")) {
                    try {
                        f.setAccessible(true);
                        // setAccessible or get may throw; such fields are skipped silently.
                        if (f.get(entity) != null) return true;
                    } catch (Exception ignored) {}
                }
            }

            // Methods
            for (Method m : c.getDeclaredMethods()) {
                String name = m.getName();
                if (!(name.equals("getBossEvent") || name.equals("getBossBar") || name.equals("bossEvent"))) continue;
                // Only no-argument methods with one of the three names above are invoked.
                if (m.getParameterCount() != 0) continue;

                String rn = m.getReturnType().getName();
                if (rn.endsWith("ServerBossEvent") || rn.endsWith("BossEvent") || rn.equals("java.util.Optional")) {
                    try {
                        m.setAccessible(true);
                        Object v = m.invoke(entity);
                        // A method returning Optional counts only when the Optional is present;
                        // any other return counts when it is non-null.
                        if (v instanceof Optional<?> opt) {
                            if (opt.isPresent()) return true;
                        } else if (v != null) {
                            return true;
                        }
                    } catch (Exception ignored) {}
                }
            }

            c = c.getSuperclass();
        }
        return false;
    }

    // ---------------- level resolve ----------------

    private static int resolveLevel(ServerLevel level, LivingEntity attacker, Entity direct) {
        // A direct entity that is neither a foreign projectile nor the attacker gives 0.
        if (direct instanceof Projectile proj && direct != attacker) {
            return getLevelFromProjectile(level, proj);
        }
        if (direct == attacker) {
            return getLevel(level, attacker.getMainHandItem());
        }
        return 0;
    }

    private static int getLevel(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);
            return EnchantmentHelper.getItemEnchantmentLevel(h, stack);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int getLevelFromProjectile(ServerLevel level, Projectile projectile) {
        try {
            Holder<Enchantment> h = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(KEY);

            // Unlike the chilling lookup, an arrow with no enchanted weapon or pickup stack falls
            // through to the owner's hands below.
            if (projectile instanceof AbstractArrow arrow) {
                ItemStack weapon = arrow.getWeaponItem();
                if (weapon != null && !weapon.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, weapon);
                    if (l > 0) return l;
                }

                ItemStack pickup = arrow.getPickupItemStackOrigin();
                if (pickup != null && !pickup.isEmpty()) {
                    int l = EnchantmentHelper.getItemEnchantmentLevel(h, pickup);
                    if (l > 0) return l;
                }
            }

            Entity owner = projectile.getOwner();
            // A projectile without a living owner gives 0.
            if (!(owner instanceof LivingEntity living)) return 0;

            int main = getLevel(level, living.getMainHandItem());
            if (main > 0) return main;
            return getLevel(level, living.getOffhandItem());
        } catch (Exception e) {
            return 0;
        }
    }
}
