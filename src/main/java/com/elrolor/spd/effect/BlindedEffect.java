/*
 * Makes a blinded Mob drop its attack target and walk to the spot where that target stood. When
 * the effect starts, the target is always dropped. On later checks it is dropped only if it is
 * farther than DETECT_RANGE.
 */
package com.elrolor.spd.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

public class BlindedEffect extends MobEffect {
    /** Distancia hasta la que el mob cegado conserva su objetivo. */
    public static final double DETECT_RANGE = 1.25D;

    public BlindedEffect() {
        super(MobEffectCategory.HARMFUL, 0x555555);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        // Only a Mob has a target and navigation, so other living entities, players included, are
        // left unaffected.
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.getTarget();
            if (target == null) return;
            // Última posición conocida: el mob irá a donde estaba su objetivo.
            Vec3 last = target.position();
            mob.setTarget(null);
            PathNavigation nav = mob.getNavigation();
            if (nav != null) nav.moveTo(last.x, last.y, last.z, 1.0D);
        }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The check runs when the remaining duration is a multiple of 5: durations 100, 95 and 90
        // trigger it. An infinite instance, with duration -1, gives -1 and never triggers it.
        return duration % 5 == 0;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        if (entity instanceof Mob mob) {
            LivingEntity target = mob.getTarget();
            // A target within 1.25 blocks is kept. A farther one is cleared, and the mob heads for
            // that target's current position instead.
            if (target != null && mob.distanceTo(target) > DETECT_RANGE) {
                Vec3 last = target.position();
                mob.setTarget(null);
                PathNavigation nav = mob.getNavigation();
                if (nav != null) nav.moveTo(last.x, last.y, last.z, 1.0D);
            }
        }
        return true;
    }
}
