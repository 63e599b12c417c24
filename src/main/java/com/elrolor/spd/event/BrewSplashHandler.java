/*
 * Handles the impact of thrown-potion projectiles on the server. It names which of four spd brews
 * the projectile's item holds and picks an open-air block near the impact. Infernal and blizzard
 * brews spawn their cloud entity there, shocking brew spawns a field entity, and caustic brew
 * applies Caustic Ooze to living entities in a box around it. The projectile's type is judged by
 * class name, and its item and the hit result are fetched by reflection. openAir tries the air
 * side of a hit block first, then a bounded breadth-first search for a block with no collision
 * shape.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.entity.cloud.BlizzardCloudEntity;
import com.elrolor.spd.entity.cloud.InfernalCloudEntity;
import com.elrolor.spd.entity.cloud.ShockingFieldEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Zone-cloud brews. The hit result ({@code getHitResult()}, else
 * {@code getRayTraceResult()}) and the projectile's item are looked up reflectively.
 */
@EventBusSubscriber(modid = "spd")
public final class BrewSplashHandler {
    /**
     * Caps how many positions the search polls; when the cap is reached the start position is used
     * even if it is solid.
     */
    private static final int AIR_SEARCH = 64;

    private BrewSplashHandler() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onImpact(ProjectileImpactEvent event) {
        Projectile proj = event.getProjectile();
        // Client copies return, so entities are spawned once, by the server.
        if (proj.level().isClientSide()) return;
        if (!isThrownPotion(proj)) return;
        ItemStack item = getItem(proj);
        // A failed reflective item lookup yields EMPTY, so it also ends here.
        if (item.isEmpty()) return;
        String id = potionId(item);
        // Null means none of the four brews; this handler never cancels the event, so other
        // potions are left to their normal impact handling.
        if (id == null) return;

        HitResult hit = resolveHit(event);
        ServerLevel level = (ServerLevel) proj.level();
        // With no hit result, the block holding the projectile's position is used as the start.
        BlockPos seed = hit != null ? openAir(level, hit, proj) : openAir(level, BlockPos.containing(proj.position()));

        switch (id) {
            case "infernal_brew" -> {
                InfernalCloudEntity c = new InfernalCloudEntity(ModEntities.INFERNAL_CLOUD.get(), level);
                // Centres the cloud in the seed block.
                c.setPos(seed.getX() + 0.5, seed.getY() + 0.5, seed.getZ() + 0.5);
                c.seed(seed, 1350);
                level.addFreshEntity(c);
                sound(level, seed, true);
            }
            case "blizzard_brew" -> {
                BlizzardCloudEntity c = new BlizzardCloudEntity(ModEntities.BLIZZARD_CLOUD.get(), level);
                c.setPos(seed.getX() + 0.5, seed.getY() + 0.5, seed.getZ() + 0.5);
                c.seed(seed, 1350);
                level.addFreshEntity(c);
                sound(level, seed, true);
            }
            case "shocking_brew" -> {
                ShockingFieldEntity f = new ShockingFieldEntity(ModEntities.SHOCKING_FIELD.get(), level);
                // The field is given only its origin block; its position is not set here.
                f.setOrigin(seed);
                level.addFreshEntity(f);
                level.playSound(null, seed, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1f, 1f);
                // A quieter thunder at higher pitch is added on top of the glass break.
                level.playSound(null, seed, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.4f, 1.6f);
            }
            case "caustic_brew" -> {
                applyCaustic(level, seed);
                level.playSound(null, seed, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1f, 0.8f);
            }
            // Not reached in practice, since potionId returns only the four names above or null.
            default -> { }
        }
    }

    private static void applyCaustic(ServerLevel level, BlockPos origin) {
        // The box spans origin-3 to origin+4 on x and z and origin to origin+3 on y, so it is 7 by
        // 3 by 7 blocks, resting on the seed's floor.
        int r = 3;
        AABB box = new AABB(
                origin.getX() - r, origin.getY(), origin.getZ() - r,
                origin.getX() + r + 1, origin.getY() + 3, origin.getZ() + r + 1);
        // Only living entities that are alive are affected, including the thrower if it stands
        // inside.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            // 400 ticks at amplifier 0.
            e.addEffect(new MobEffectInstance(ModEffects.CAUSTIC_OOZE, 400, 0, false, true, true));
        }
        // The particle spreads roughly match the box, centred one block above the seed.
        level.sendParticles(ParticleTypes.ITEM_SLIME,
                origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 60, 3.0, 1.2, 3.0, 0.08);
        level.sendParticles(ParticleTypes.SQUID_INK,
                origin.getX() + 0.5, origin.getY() + 0.8, origin.getZ() + 0.5, 40, 2.8, 1.0, 2.8, 0.05);
        level.sendParticles(ParticleTypes.SMOKE,
                origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 25, 2.5, 0.8, 2.5, 0.02);
    }

    private static void sound(ServerLevel level, BlockPos seed, boolean gas) {
        level.playSound(null, seed, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1f, 1f);
        // Both call sites pass true, so the fizz always plays after the glass break.
        if (gas) level.playSound(null, seed, SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.5f, 0.5f);
    }

    private static String potionId(ItemStack item) {
        // A stack without potion contents returns null at once, without trying the string
        // fallback.
        PotionContents c = item.get(DataComponents.POTION_CONTENTS);
        if (c == null) return null;
        try {
            Optional<Holder<Potion>> opt = c.potion();
            if (opt == null || opt.isEmpty()) return null;
            // Exact matches against the registered brew keys are tried first.
            if (opt.get().is(ModPotions.INFERNAL_BREW.getKey())) return "infernal_brew";
            if (opt.get().is(ModPotions.BLIZZARD_BREW.getKey())) return "blizzard_brew";
            if (opt.get().is(ModPotions.SHOCKING_BREW.getKey())) return "shocking_brew";
            if (opt.get().is(ModPotions.CAUSTIC_BREW.getKey())) return "caustic_brew";
            // For spd potions, matching is by path substring: any path containing infernal,
            // blizzard or shocking maps to that brew, while caustic needs the full caustic_brew
            // text.
            Identifier id = BuiltInRegistries.POTION.getKey(opt.get().value());
            if (id != null && "spd".equals(id.getNamespace())) {
                String p = id.getPath();
                if (p.contains("infernal")) return "infernal_brew";
                if (p.contains("blizzard")) return "blizzard_brew";
                if (p.contains("shocking")) return "shocking_brew";
                if (p.contains("caustic_brew")) return "caustic_brew";
            }
        } catch (Throwable ignored) { /* fall through to toString */ }
        // As a last resort, the stack's string form is searched for the brew names.
        String s = item.toString();
        if (s.contains("infernal_brew")) return "infernal_brew";
        if (s.contains("blizzard_brew")) return "blizzard_brew";
        if (s.contains("shocking_brew")) return "shocking_brew";
        if (s.contains("caustic_brew")) return "caustic_brew";
        return null;
    }

    /** Hit block's air neighbour first, else nearest open air around the impact point. */
    private static BlockPos openAir(Level level, HitResult hit, Projectile proj) {
        // This is the block that contains the exact hit point, which may lie inside the struck
        // block.
        BlockPos hitPos = BlockPos.containing(hit.getLocation());
        if (hit instanceof BlockHitResult bh) {
            // This is the block on the struck face's side; for example, hitting the top of a floor
            // gives the block above it.
            BlockPos out = bh.getBlockPos().relative(bh.getDirection());
            if (!blocking(level, out)) return out.immutable();
            if (!blocking(level, hitPos)) return hitPos.immutable();
        }
        if (!blocking(level, hitPos)) return hitPos.immutable();
        // Entity hits, and block hits where both candidates are solid, go to the search.
        return openAir(level, hitPos);
    }

    private static BlockPos openAir(Level level, BlockPos start) {
        if (!blocking(level, start)) return start.immutable();
        Queue<BlockPos> q = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        q.add(start.immutable());
        seen.add(start.immutable());
        // v counts polls, so with v++ < AIR_SEARCH at most 64 positions are examined.
        int v = 0;
        while (!q.isEmpty() && v++ < AIR_SEARCH) {
            BlockPos cur = q.poll();
            if (!blocking(level, cur)) return cur;
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                // seen stops a position from being queued twice; immutable copies keep the set
                // keys from changing.
                if (seen.add(n.immutable())) q.add(n.immutable());
            }
        }
        // If nothing open is found within the cap, the original position is returned even though
        // it is solid.
        return start.immutable();
    }

    private static boolean blocking(Level level, BlockPos pos) {
        // Any block with an empty collision shape counts as open, not only air.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private static HitResult resolveHit(ProjectileImpactEvent event) {
        try {
            // getMethod finds only public methods; if both names fail, null is returned and the
            // caller uses the projectile's position.
            return (HitResult) event.getClass().getMethod("getHitResult").invoke(event);
        } catch (ReflectiveOperationException e) {
            try {
                return (HitResult) event.getClass().getMethod("getRayTraceResult").invoke(event);
            } catch (ReflectiveOperationException e2) {
                return null;
            }
        }
    }

    private static boolean isThrownPotion(Entity e) {
        // Matches the runtime class name, lower-cased, so a projectile class with a different name
        // is not treated as a potion.
        String n = e.getClass().getName().toLowerCase();
        return n.contains("thrownpotion")
                || n.contains("abstractthrownpotion")
                || n.contains("throwableitemprojectile");
    }

    private static ItemStack getItem(Projectile proj) {
        try {
            // Needs a public no-argument getItem; a missing method or a result that is not an
            // ItemStack gives EMPTY.
            Object o = proj.getClass().getMethod("getItem").invoke(proj);
            if (o instanceof ItemStack s) return s;
        } catch (ReflectiveOperationException ignored) { }
        return ItemStack.EMPTY;
    }
}
