/*
 * Same override as the Entity-level speed mixin, applied to LivingEntity#getBlockSpeedFactor.
 * While the purification barrier is active, the method returns 1.0 before doing anything else;
 * otherwise it runs normally.
 */
package com.elrolor.spd.mixin;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SPD purification barrier: you are not slowed by blocks such as soul sand /
 * soul soil.
 *
 * Forces LivingEntity#getBlockSpeedFactor to 1.0 while the effect is active.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityBlockSpeedMixin {

    @Inject(method = "getBlockSpeedFactor", at = @At("HEAD"), cancellable = true)
    private void spd$purityIgnoreBlockSpeed(CallbackInfoReturnable<Float> cir) {
        // No instanceof check is needed, since this mixin only ever applies to LivingEntity.
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            // The early return value replaces whatever block factor the method would have
            // computed.
            cir.setReturnValue(1.0F);
        }
    }
}
