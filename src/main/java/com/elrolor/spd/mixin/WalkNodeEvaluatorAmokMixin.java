/*
 * Rewrites the result of WalkNodeEvaluator#getPathType after the game computes it. Gap or open-air
 * cell types become WALKABLE, but only when the evaluator's current mob has the Amok effect. The
 * mob is read through NodeEvaluatorAccessor, and every other type or mob passes through untouched.
 */
package com.elrolor.spd.mixin;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes path-typing gap-aware only for mobs that ARE amoked: when the mob
 * being pathed has the Amok effect, gap/air path types are reported as
 * WALKABLE so the pathfinder can route across them.
 */
@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorAmokMixin {

    @Inject(method = "getPathType", at = @At("RETURN"), cancellable = true)
    private void spd$amokGapsAsWalkable(PathfindingContext context, int x, int y, int z, CallbackInfoReturnable<PathType> cir) {
        PathType original = cir.getReturnValue();
        // The cheap type check runs first, so the mob lookup and effect query happen only for gap
        // cells. A null result is left as it is.
        if (original == null || !isGapType(original)) return;

        // This cast works because the accessor interface is mixed into NodeEvaluator, which
        // WalkNodeEvaluator extends.
        Mob mob = ((NodeEvaluatorAccessor) this).spd$getMob();
        if (mob == null || !mob.hasEffect(ModEffects.AMOK)) return;

        // Overwriting the return at RETURN means the pathfinder treats the cell like solid ground
        // for this call only.
        cir.setReturnValue(PathType.WALKABLE);
    }

    private static boolean isGapType(PathType type) {
        // Match the constant and, additionally, gap/air type names.
        if (type == PathType.OPEN) return true;
        // Name matching also catches any constant whose name contains OPEN_AIR or equals AIR,
        // without referencing those constants directly.
        String name = type.name();
        return name.equals("OPEN") || name.contains("OPEN_AIR") || name.equals("AIR");
    }
}
