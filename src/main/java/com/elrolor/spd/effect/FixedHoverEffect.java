/*
 * Pins an entity at the height it had when the effect started. The start hook stores that Y in
 * persistent data. Every tick, the entity is moved back to it with vertical velocity zeroed, fall
 * distance reset and gravity turned off. The effect never turns gravity back on itself; clearHover
 * re-enables gravity and drops the stored height.
 */
package com.elrolor.spd.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class FixedHoverEffect extends MobEffect {
    public static final String KEY_Y = "spd_fixed_hover_y";

    public FixedHoverEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCEFFFF);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        entity.getPersistentData().putDouble(KEY_Y, entity.getY());
        entity.fallDistance = 0;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // If no height was stored, the current Y is used, so the entity stays where it is.
        double lockedY = entity.getPersistentData().getDoubleOr(KEY_Y, entity.getY());
        Vec3 velocity = entity.getDeltaMovement();
        entity.setDeltaMovement(velocity.x, 0.0, velocity.z);
        entity.setPos(entity.getX(), lockedY, entity.getZ());
        entity.fallDistance = 0;
        entity.setNoGravity(true);
        return true;
    }

    public static void clearHover(LivingEntity entity) {
        entity.setNoGravity(false);
        entity.getPersistentData().remove(KEY_Y);
    }
}
