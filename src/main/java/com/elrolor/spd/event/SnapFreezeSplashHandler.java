/*
 * When a thrown Snap Freeze potion lands, it freezes living entities near the impact and puts out
 * fire around it. The thrown stack is read by reflection through getItem, and its potion contents
 * decide whether it is Snap Freeze. Every failed step returns silently, and client-side impacts
 * are ignored. Each living, non-immune entity in a 3-block cube has Chilled replaced by Frozen.
 * Fire blocks in the surrounding 3x3x3 cells are removed and lit campfires are doused, then a
 * sound and snowflake particles mark the spot.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModPotions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Handles splash mechanics for the Snap Freeze potion.
 *
 * If a thrown Snap Freeze potion hits something:
 * - Apply frozen (dry: 10s, water/underwater: 30s)
 * - Remove fire blocks and put out campfires
 */
@EventBusSubscriber(modid = "spd")
public final class SnapFreezeSplashHandler {
    /**
     * Durations are in ticks at 20 per second: 200 ticks dry, 600 in water.
     */
    public static final int FROZEN_DRY = 20 * 10;
    public static final int FROZEN_WET = 20 * 30;

    /**
     * The half-extent of the target box, so the box is 3 blocks per side, centred on the hit
     * location.
     */
    public static final double HALF = 1.5D;

    private SnapFreezeSplashHandler() {}

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile proj = event.getProjectile();
        if (proj.level().isClientSide()) return;
        // The class-name test is case-sensitive. The lowercase package segment
        // throwableitemprojectile lets any class in that package through, and the potion check
        // then filters the rest.
        if (!isThrownPotion(proj)) return;

        ItemStack item = getPotionItem(proj);
        if (item.isEmpty()) {
            // Fallback: some implementations may not expose the thrown stack.
            return;
        }

        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        // Stacks without potion contents, or with contents holding no potion, are ignored.
        if (contents == null || contents.potion().isEmpty()) {
            // If the stack is not a potion component-holder, we can't key off it.
            return;
        }
        if (!contents.potion().get().is(ModPotions.SNAP_FREEZE)) return;

        HitResult hit = resolveHit(event);
        // Without a hit result nothing happens; there is no fallback to the projectile position.
        if (hit == null) return;

        Vec3 pos = hit.getLocation();
        ServerLevel level = (ServerLevel) proj.level();

        AABB box = new AABB(pos.x - HALF, pos.y - HALF, pos.z - HALF,
                pos.x + HALF, pos.y + HALF, pos.z + HALF);

        // Do NOT ignite recipients. Here we only apply/replace freeze duration.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            // Immune entities: never receive freezing or chill effects.
            if (ChillImmuneEntitiesConfig.isChillImmune(entity)) continue;

            // Entities in or under water get the 600-tick duration, all others 200.
            int ticks = (entity.isInWater() || entity.isUnderWater()) ? FROZEN_WET : FROZEN_DRY;
            // Chilled is removed first, so the entity carries only Frozen afterwards.
            entity.removeEffect(ModEffects.CHILLED);
            // Arguments: amplifier 0, not ambient, particles shown, icon shown.
            entity.addEffect(new MobEffectInstance(ModEffects.FROZEN, ticks, 0, false, true, true));
        }

        // Remove fire at impact and within one block around it.
        extinguish(level, BlockPos.containing(pos));

        // A little feedback.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        // 40 snowflakes, spread up to 1 block on each axis, speed 0.05, starting half a block
        // above the impact.
        level.sendParticles(ParticleTypes.SNOWFLAKE, pos.x, pos.y + 0.5, pos.z, 40, 1.0, 1.0, 1.0, 0.05);
    }

    private static void extinguish(ServerLevel level, BlockPos center) {
        // r = 1 gives the 27 cells of a 3x3x3 cube around the impact block.
        int r = 1;
        for (BlockPos p : BlockPos.betweenClosed(center.getX() - r, center.getY() - r, center.getZ() - r,
                center.getX() + r, center.getY() + r, center.getZ() + r)) {
            BlockState st = level.getBlockState(p);
            // Fire and soul fire blocks are removed outright.
            if (st.getBlock() instanceof BaseFireBlock || st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                // Replaces with air (dropless)
                level.removeBlock(p, false);
            } else if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT)) {
                // Only lit campfires change. Flag 3 both notifies neighbours and sends the change
                // to clients.
                if (st.getValue(CampfireBlock.LIT)) {
                    level.setBlock(p, st.setValue(CampfireBlock.LIT, false), 3);
                }
            }
        }
    }

    /**
     * Tries two accessor names in turn and returns null when neither exists, which makes the
     * caller skip the whole effect.
     */
    private static HitResult resolveHit(ProjectileImpactEvent event) {
        try {
            return (HitResult) event.getClass().getMethod("getHitResult").invoke(event);
        } catch (ReflectiveOperationException ignored) {
            // fall through
        }
        try {
            return (HitResult) event.getClass().getMethod("getRayTraceResult").invoke(event);
        } catch (ReflectiveOperationException ignored) {
            // fall through
        }
        return null;
    }

    private static boolean isThrownPotion(Entity e) {
        String n = e.getClass().getName();
        return n.contains("ThrownPotion")
                || n.contains("AbstractThrownPotion")
                || n.contains("throwableitemprojectile");
    }

    /**
     * Returns EMPTY when the projectile has no public getItem or when it returns something other
     * than an ItemStack.
     */
    private static ItemStack getPotionItem(Projectile proj) {
        try {
            Object o = proj.getClass().getMethod("getItem").invoke(proj);
            if (o instanceof ItemStack stack) return stack;
        } catch (ReflectiveOperationException ignored) {
            // no thrown stack available
        }
        return ItemStack.EMPTY;
    }
}
