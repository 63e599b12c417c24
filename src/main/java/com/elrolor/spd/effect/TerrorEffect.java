package com.elrolor.spd.effect;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class TerrorEffect extends MobEffect {

    private static final String KEY_SOURCE = "SpdTerrorSource";

    public TerrorEffect() {
        super(MobEffectCategory.HARMFUL, 0x222222);
    }

    /**
     * Store (or refresh) which entity applied the terror to the target.
     * The source UUID is kept in the target's persistent data.
     */
    public static void setSource(LivingEntity target, LivingEntity source) {
        CompoundTag tag = target.getPersistentData();
        tag.putString(KEY_SOURCE, source.getUUID().toString());
    }

    public static UUID getSource(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        String s = tag.getString(KEY_SOURCE).orElse("");
        if (s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (Exception e) {
            return null;
        }
    }
}
