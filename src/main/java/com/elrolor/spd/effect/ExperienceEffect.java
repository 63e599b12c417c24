/*
 * An instantaneous effect that gives a player the XP bar of their current level, plus the next
 * level's bar at amplifier 1 or higher, scaled by the effect's effectiveness. Non-players and the
 * client side get nothing.
 */
package com.elrolor.spd.effect;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.InstantaneousMobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ExperienceEffect extends InstantaneousMobEffect {
    public ExperienceEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFF55);
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        grant(entity, amplifier, 1.0);
        return true;
    }

    @Override
    public void applyInstantaneousEffect(ServerLevel level, @Nullable Entity source, @Nullable Entity owner, LivingEntity mob, int amplification, double effectiveness) {
        grant(mob, amplification, effectiveness);
    }

    private static void grant(LivingEntity living, int amplifier, double scale) {
        if (living.level().isClientSide()) return;
        if (!(living instanceof Player player)) return;
        int base = baseXpFor(player, amplifier);
        // Math.round rounds half up, so a base of 129 at effectiveness 0.5 gives 65, and a result
        // of 0 grants nothing.
        int amount = Math.max(0, (int) Math.round(base * scale));
        if (amount > 0) player.giveExperiencePoints(amount);
    }

    public static int baseXpFor(Player player, int amplifier) {
        int level = Math.max(0, player.experienceLevel);
        int xp = xpBarForLevel(level);
        if (amplifier >= 1) xp += xpBarForLevel(level + 1);
        return Math.max(1, xp);
    }

    /**
     * This is the vanilla per-level requirement: level 0 needs 7, level 15 needs 37 and level 30
     * needs 112. At level 20 with amplifier 1, baseXpFor gives 62 + 67 = 129.
     */
    public static int xpBarForLevel(int level) {
        if (level >= 30) return 9 * level - 158;
        if (level >= 15) return 5 * level - 38;
        return 2 * level + 7;
    }
}
