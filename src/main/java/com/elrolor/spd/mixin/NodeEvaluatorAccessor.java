/*
 * Mixin accessor interface applied to NodeEvaluator. Other code reads the protected mob field by
 * casting an evaluator to this interface and calling the generated getter.
 */
package com.elrolor.spd.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes NodeEvaluator's protected 'mob' field so our WalkNodeEvaluator
 * mixin can check whether the entity being pathed is amoked.
 */
@Mixin(NodeEvaluator.class)
public interface NodeEvaluatorAccessor {
    /**
     * Mixin generates this body at runtime. Callers still null-check the result.
     */
    @Accessor("mob")
    Mob spd$getMob();
}
