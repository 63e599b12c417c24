/*
 * Hooks the end of Mob#getMaxFallDistance, but the injected body is empty, so the value the game
 * computed always passes through unchanged.
 */
package com.elrolor.spd.mixin;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extra fall distance for amoked mobs.
 *
 * This mixin is currently a deliberate no-op: the injection leaves
 * getMaxFallDistance unchanged.
 */
@Mixin(Mob.class)
public abstract class MobAmokFallDistanceMixin {

    private static final boolean ENABLE = false;
    private static final int AMOK_MAX_FALL = 60;

    /**
     * At RETURN the callback could read the computed result. Because nothing calls setReturnValue,
     * the value is left as it is.
     */
    @Inject(method = "getMaxFallDistance", at = @At("RETURN"), cancellable = true)
    private void spd$amokExtraFall(CallbackInfoReturnable<Integer> cir) {
    }
}
