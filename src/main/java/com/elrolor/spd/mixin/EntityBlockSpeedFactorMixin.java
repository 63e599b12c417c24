/*
 * Intercepts Entity#getBlockSpeedFactor before any of its own logic runs. It returns a neutral 1.0
 * for living entities holding the purification barrier, and every other entity keeps the vanilla
 * result.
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
 * SPD purification barrier: while the effect is active, a living entity's
 * block speed factor (e.g. the soul sand slow) is forced to 1.0 at the Entity level.
 */
@Mixin(Entity.class)
public abstract class EntityBlockSpeedFactorMixin {

    @Inject(method = "getBlockSpeedFactor", at = @At("HEAD"), cancellable = true)
    private void spd$purityBlockSpeed(CallbackInfoReturnable<Float> cir) {
        // The double cast is required because the mixin class is unrelated to Entity when
        // compiled; at runtime it is the entity itself.
        Entity self = (Entity) (Object) this;
        if (self instanceof LivingEntity living && living.hasEffect(ModEffects.PURIFICATION_BARRIER)) {
            // Cancelling here skips the vanilla lookup entirely, so no block can slow the entity
            // through this method.
            cir.setReturnValue(1.0F);
        }
    }
}
