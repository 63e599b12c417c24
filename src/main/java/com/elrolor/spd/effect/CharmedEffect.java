/*
 * Records which entity charmed a target by storing the charmer's UUID as text in the target's
 * persistent data, then reads it back and compares it later.
 */
package com.elrolor.spd.effect;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class CharmedEffect extends MobEffect {

    private static final String KEY_CHARMER = "SpdCharmerUUID";

    public CharmedEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF4488);
    }

    public static void setCharmer(LivingEntity target, LivingEntity charmer) {
        // Replaces any charmer recorded earlier.
        target.getPersistentData().putString(KEY_CHARMER, charmer.getUUID().toString());
    }

    public static UUID getCharmer(LivingEntity target) {
        // An absent key gives an empty string, which is read as no charmer.
        String s = target.getPersistentData().getString(KEY_CHARMER).orElse("");
        if (s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isCharmedBy(LivingEntity target, LivingEntity possibleCharmer) {
        UUID charmerId = getCharmer(target);
        return charmerId != null && possibleCharmer != null && charmerId.equals(possibleCharmer.getUUID());
    }
}
