/*
 * Static, stateless perception helpers for mobs. visionRadius chooses 8 blocks, or 1 while BLINDED
 * is active. visionBox and inVision both build on that radius, while alertBox always uses the
 * fixed 48-block zone whatever the viewer's effects.
 */
package com.elrolor.spd.util;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Vision/perception tuning for SPD mobs.
 *
 * <p>Provides a flat sight radius (reduced while {@link ModEffects#BLINDED}
 * is active), boxes for entity queries around a viewer, and a distance-only
 * vision check.
 */
public final class SpdVision {

    /** Sight radius in blocks when not blinded. */
    public static final double BASE_RADIUS = 8.0;

    /** Sight radius when {@link ModEffects#BLINDED} is active. */
    public static final double BLINDED_RADIUS = 1.0;

    /**
     * Private so the class is only used through its static members.
     */
    private SpdVision() {}

    /**
     * Sight radius of the given living entity, taking {@link ModEffects#BLINDED}
     * into account. Otherwise a flat {@link #BASE_RADIUS}, which is also
     * returned for a null viewer.
     */
    public static double visionRadius(LivingEntity viewer) {
        if (viewer == null) return BASE_RADIUS;
        // Blindness overrides the base radius, so a blinded viewer sees only 1 block.
        if (viewer.hasEffect(ModEffects.BLINDED)) return BLINDED_RADIUS;
        return BASE_RADIUS;
    }

    /**
     * Bounding box the viewer's vision covers &middot;
     * convenience for entity queries around the viewer.
     */
    public static AABB visionBox(LivingEntity viewer) {
        double r = visionRadius(viewer);
        // Inflating grows the hitbox by r on every side, so the cube reaches r past the hitbox
        // edges and covers more than the sphere inVision tests.
        return viewer.getBoundingBox().inflate(r);
    }

    /**
     * True if the given target is inside the viewer's vision sphere.
     * <em>Does not</em> check line-of-sight; the caller is responsible for
     * separate path/see checks when that matters.
     */
    public static boolean inVision(LivingEntity viewer, LivingEntity target) {
        if (viewer == null || target == null) return false;
        double r = visionRadius(viewer);
        // Squared distances avoid a square root: with r = 8, a target 7 blocks away gives 49 ≤ 64,
        // which is true.
        return target.distanceToSqr(viewer) <= r * r;
    }

    /**
     * Larger box for "alert nearby mobs" propagation, inflated by
     * {@link #ALERT_RADIUS} around the viewer.
     */
    public static AABB alertBox(LivingEntity viewer) {
        // Blindness is not applied here.
        return viewer.getBoundingBox().inflate(ALERT_RADIUS);
    }

    /** Radius of the wider alert zone in blocks. */
    public static final double ALERT_RADIUS = 48.0;
}
