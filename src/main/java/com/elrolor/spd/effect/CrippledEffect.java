/*
 * Slows an entity by attaching a movement-speed attribute modifier to the effect; it does no
 * per-tick work.
 */
package com.elrolor.spd.effect;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class CrippledEffect extends MobEffect {
    public static final Identifier SPEED_MOD_ID =
            Identifier.fromNamespaceAndPath("spd", "crippled_speed");

    /**
     * 200 ticks is ten seconds at the usual 20 ticks per second.
     */
    public static final int DEFAULT_DURATION_TICKS = 200;
    public static final int DRAGON_BREATH_DURATION = 200;

    public CrippledEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B4513);
        // ADD_MULTIPLIED_TOTAL with -0.5 scales final speed by 0.5, so 0.1 becomes 0.05.
        this.addAttributeModifier(Attributes.MOVEMENT_SPEED, SPEED_MOD_ID, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // With false, applyEffectTick is never called, so the slowdown comes only from the
        // modifier.
        return false;
    }

    @Override
    public boolean applyEffectTick(ServerLevel serverLevel, LivingEntity livingEntity, int amplifier) {
        return true;
    }
}
