// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.server.commands;

import java.util.Collection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** The /effect command's clear: every effect of each living target is removed; returns how many targets lost one. */
public class EffectCommands {
    public static int clearEffects(Collection<? extends Entity> targets) {
        int cleared = 0;
        for (Entity target : targets) {
            if (target instanceof LivingEntity living && living.removeAllEffects()) cleared++;
        }
        return cleared;
    }
}
