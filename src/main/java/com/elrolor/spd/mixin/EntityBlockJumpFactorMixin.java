/*
 * Cancels Entity#getBlockJumpFactor at its start and returns 1.0 for any living entity under the
 * purification barrier. Non-living entities, and living ones without the effect, fall through to
 * the game's normal calculation.
 */
package com.elrolor.spd.mixin;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SPD purification barrier: while the effect is active, a living entity's jump
 * height is not reduced by the block it stands on (Entity#getBlockJumpFactor is
 * forced to 1.0).
 */
@Mixin(Entity.class)
public abstract class EntityBlockJumpFactorMixin {

    @Inject(method = "getBlockJumpFactor", at = @At("HEAD"), cancellable = true)
    private void spd$purityJumpFactor(CallbackInfoReturnable<Float> cir) {
        // The cast goes through Object because the mixin class has no compile-time relation to
        // Entity. At runtime, this is the target entity.
        Entity self = (Entity) (Object) this;
        if (self instanceof LivingEntity living && living.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            // Setting a return value on a cancellable HEAD injection ends the method here, so the
            // block's own factor is never read.
            cir.setReturnValue(1.0F);
        }
    }
}
