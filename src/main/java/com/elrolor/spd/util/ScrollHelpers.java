/*
 * Player-centred helpers: finding the creature the player looks at, teleporting the player to a
 * random or village spot checked by isSafe, damaging and blinding everything in range, and pulling
 * monsters onto the player. The two teleports share isSafe, and the village teleport falls back to
 * the random one with radius 48 whenever it cannot place the player.
 */
package com.elrolor.spd.util;

import com.elrolor.spd.init.ModEffects;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ScrollHelpers {
    private ScrollHelpers() {}

    /**
     * Returns the nearest living entity within range inside a narrow cone around the look
     * direction, or null when none qualifies.
     */
    public static LivingEntity lookTarget(Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The search box sweeps the player's box along the look vector and pads it by one block.
        // The cone test below then filters the candidates.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0D);
        LivingEntity best = null;
        // Starting at range squared rejects anything at or beyond range, and squared distances
        // avoid square roots. Example: range 10 keeps only entities whose squared distance is
        // under 100.
        double bestDist = range * range;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (e == player) continue;
            double d = e.distanceToSqr(player);
            if (d >= bestDist) continue;
            // Distance is measured between entity positions, but the cone is tested on the
            // normalised vector from eye to eye.
            Vec3 to = e.getEyePosition().subtract(eye).normalize();
            if (to.dot(look) > 0.85D) {  // ~32° cone
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Tries up to 48 random columns within radius blocks on X and Z, and moves the player onto the
     * first safe surface spot. If none is found, the player stays put and nothing is reported.
     */
    public static void safeRandomTeleport(ServerLevel level, Player player, int radius) {
        BlockPos origin = player.blockPosition();
        for (int i = 0; i < 48; i++) {
            // nextInt(radius*2+1)-radius gives an offset in [-radius, radius]. With radius 48,
            // that is one of 97 values.
            int dx = level.getRandom().nextInt(radius * 2 + 1) - radius;
            int dz = level.getRandom().nextInt(radius * 2 + 1) - radius;
            int x = origin.getX() + dx;
            int z = origin.getZ() + dz;
            // The heightmap height is the first position above the column's top motion-blocking
            // non-leaf block, and it is used as the feet position.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            if (isSafe(level, feet)) {
                // Adding 0.5 centres the player in the column.
                player.teleportTo(x + 0.5D, y, z + 0.5D);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                return;
            }
        }
    }

    /**
     * A spot is safe when it is inside the world border and stands on a block with collision. Feet
     * and head must have empty collision, there must be no liquid below or at the feet, no lava at
     * either, and no magma below.
     */
    private static boolean isSafe(ServerLevel level, BlockPos feet) {
        if (!level.getWorldBorder().isWithinBounds(feet)) return false;
        BlockState below = level.getBlockState(feet.below());
        BlockState at = level.getBlockState(feet);
        BlockState head = level.getBlockState(feet.above());
        if (below.getCollisionShape(level, feet.below()).isEmpty()) return false;
        if (!at.getCollisionShape(level, feet).isEmpty()) return false;
        if (!head.getCollisionShape(level, feet.above()).isEmpty()) return false;
        if (below.liquid() || at.liquid()) return false;
        // Lava is checked explicitly in addition to liquid(), and magma only underfoot.
        if (below.is(Blocks.LAVA) || at.is(Blocks.LAVA) || below.is(Blocks.MAGMA_BLOCK)) return false;
        return true;
    }

    /**
     * Moves the player to a safe spot near the nearest village, or else to a random safe spot
     * within 48 blocks.
     */
    public static void teleportToNearestVillage(ServerLevel level, Player player) {
        try {
            BlockPos found = level.findNearestMapStructure(StructureTags.VILLAGE, player.blockPosition(), 128, false);
            if (found != null) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, found.getX(), found.getZ());
                BlockPos feet = new BlockPos(found.getX(), y, found.getZ());
                // Rings widen from 0 to 7, and each pass scans the whole square of side 2r+1.
                // Spots closer to the village point are tried first, up to 7 blocks out on each
                // axis.
                for (int r = 0; r < 8; r++) {
                    for (int dx = -r; dx <= r; dx++) {
                        for (int dz = -r; dz <= r; dz++) {
                            // Each candidate takes its own surface height rather than the
                            // centre's, so on sloped ground the feet still land on top.
                            BlockPos p = new BlockPos(feet.getX() + dx, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, feet.getX() + dx, feet.getZ() + dz), feet.getZ() + dz);
                            if (isSafe(level, p)) {
                                player.teleportTo(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D);
                                level.playSound(null, p, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) { }
        // Reached when no village is found, no safe spot lies near it, or any throwable escapes
        // the search, since every success returns early.
        safeRandomTeleport(level, player, 48);
    }

    // Retribution blast: damages every affected enemy and blinds survivors; the
    // psionic variant deals heavier damage and also hurts the player, less so
    // the more targets were caught.
    public static void retributionBlast(ServerLevel level, Player player, boolean psionic) {
        // The fraction of health missing is 0 at full health, and the max guard keeps the divisor
        // at least 1. Example: 10 of 20 HP left gives 0.5.
        float missing = (player.getMaxHealth() - player.getHealth()) / Math.max(1.0F, player.getMaxHealth());
        // Power grows with the player's missing-health fraction, capped at 4.
        float power = Math.min(4F, 4.45F * missing);
        // Targets: living entities within the vision radius, plus glowing
        // entities up to 48 blocks away.
        double r = SpdVision.visionRadius(player);
        // The box is only a coarse prefilter; the squared-distance test below trims it to a sphere
        // of radius r.
        AABB box = player.getBoundingBox().inflate(r);
        ArrayList<LivingEntity> targets = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (e == player || !(e.distanceToSqr(player) <= r * r)) continue;
            targets.add(e);
        }
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(48.0D),
                ent -> ent.isAlive() && ent != player && ent.hasEffect(MobEffects.GLOWING))) {
            // Only the ones outside the vision radius are new — everything
            // inside it is already listed.
            if (e.distanceToSqr(player) > r * r) {
                // Example: with r = 16, a glowing mob 30 blocks away is added here, while one 10
                // blocks away was already taken by the first loop.
                targets.add(e);
            }
        }
        for (LivingEntity e : targets) {
            // Rounded, with a floor of 1.
            float ht = e.getMaxHealth();
            float hp = e.getHealth();
            float dmg;
            if (psionic) {
                // Psionic damage is half max HP plus half current HP, regardless of power.
                // Example: 20 max and 10 current gives 15.
                dmg = Math.round(ht / 2F + hp / 2F);
            } else {
                // Example: missing 0.5 gives power 2.225, so a target with 20 max and 20 current
                // HP takes round(2 + 20 × 2.225 × 0.225) = round(12.01) = 12.
                dmg = Math.round(ht / 10F + hp * power * 0.225F);
            }
            // Applies when both terms are tiny, for instance a low-health target with the player
            // at full health, where power is 0.
            if (dmg < 1F) dmg = 1F;
            // Damage is magic sourced from the player. Whether the target survives is checked
            // right after.
            e.hurtServer(level, player.damageSources().magic(), dmg);
            // Survivors are blinded for a flat 200 ticks.
            if (e.isAlive()) {
                // Arguments: 200 ticks, amplifier 0, not ambient, with particles and icon shown.
                e.addEffect(new MobEffectInstance(
                    ModEffects.BLINDED, 200, 0, false, true, true));
            }
        }
        if (psionic) {
            // Self-damage: 0.5 × max HP × 0.9^n, decaying with how many targets were caught.
            int n = targets.size();
            // Example: 20 max HP with no targets costs round(10) = 10, and three targets cost
            // round(20 × 0.5 × 0.729) = 7.
            float self = Math.round(player.getMaxHealth() * (0.5F * (float) Math.pow(0.9, n)));
            // With 20 max HP, this rounds to 0 from 29 targets, because 10 × 0.9^29 ≈ 0.47, and
            // then the hurt call is skipped.
            if (self > 0) player.hurtServer(level, player.damageSources().magic(), self);
        }
    }

    // Aggroes nearby monsters onto the player; non-monster mobs are only
    // touched if they already target the player.
    public static void alertMonsters(ServerLevel level, Player player, double radius) {
        AABB box = player.getBoundingBox().inflate(radius);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive)) {
            // The filter keeps monsters, plus any other mob already targeting the player. For
            // those, setTarget just reassigns the same target.
            if (mob.getType().getCategory() != MobCategory.MONSTER
                && mob.getTarget() != player) continue;
            // The target is set without checking line of sight or whether the mob can reach the
            // player.
            mob.setTarget(player);
        }
    }
}
