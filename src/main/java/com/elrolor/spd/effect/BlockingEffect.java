package com.elrolor.spd.effect;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Blocking — escudo de absorción temporal. Al activarlo se SUMA el escudo a la absorción
 * actual y ese delta queda MARCADO en persistent data (KEY_SHIELD). Al salir se resta solo
 * LO MARCADO de la absorción real, preservando la absorción que ya había.
 */
public class BlockingEffect extends MobEffect {
    public static final int DURATION_TICKS = 100;
    public static final String KEY_SHIELD = "SpdBlockingShield";
    private static final Identifier MAX_ABS_MOD_ID =
            Identifier.fromNamespaceAndPath("spd", "blocking_max_absorption");

    public BlockingEffect() { super(MobEffectCategory.BENEFICIAL, 0x4488FF); }

    public static void apply(LivingEntity target, int shieldPoints) {
        int pts = Math.max(1, shieldPoints);
        clearAbsorptionContribution(target);
        CompoundTag data = target.getPersistentData();
        data.putInt(KEY_SHIELD, pts);
        // Sube el máximo y suma el escudo a la absorción actual.
        float cur = target.getAbsorptionAmount();
        float newAmt = cur + pts;
        ensureMaxAtLeast(target, newAmt);
        target.setAbsorptionAmount(newAmt);
        target.addEffect(new MobEffectInstance(ModEffects.BLOCKING, DURATION_TICKS,
                Math.max(0, pts - 1), false, true, true));
    }

    /** Quita SOLO lo que este efecto sumó: resta el delta marcado de la vida de absorción real. El resto
     *  de la absorción (la sobrante que ya tenías) queda intacta. El máximo vuelve a lo que de verdad quedó. */
    public static void clearAbsorptionContribution(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        if (!data.contains(KEY_SHIELD)) { removeOurMaxModifier(target); return; }
        int pts = data.getInt(KEY_SHIELD).orElse(0);
        data.remove(KEY_SHIELD);
        float cur = target.getAbsorptionAmount();
        target.setAbsorptionAmount(Math.max(0.0F, cur - pts));
        removeOurMaxModifier(target);
        float realRemaining = target.getAbsorptionAmount();
        if (realRemaining > 0.0F) ensureMaxAtLeast(target, realRemaining);
    }

    private static void ensureMaxAtLeast(LivingEntity target, float needed) {
        var maxAbs = target.getAttribute(Attributes.MAX_ABSORPTION);
        if (maxAbs == null) return;
        maxAbs.removeModifier(MAX_ABS_MOD_ID);
        // Nunca una max-absorción negativa.
        float bonus = Math.max(0.0F, needed);
        if (bonus > 0.0F) maxAbs.addTransientModifier(new AttributeModifier(
                MAX_ABS_MOD_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeOurMaxModifier(LivingEntity target) {
        var maxAbs = target.getAttribute(Attributes.MAX_ABSORPTION);
        if (maxAbs != null) maxAbs.removeModifier(MAX_ABS_MOD_ID);
    }

    @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return true; }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        CompoundTag data = entity.getPersistentData();
        int pts = data.getInt(KEY_SHIELD).orElse(0);
        MobEffectInstance inst = entity.getEffect(ModEffects.BLOCKING);
        if (inst == null || inst.getDuration() <= 1 || pts <= 0) {
            clearAbsorptionContribution(entity);
            return true;
        }
        // El máximo sigue a la absorción real; si los golpes la bajaron, el escudo marcado se reduce con ella.
        float real = entity.getAbsorptionAmount();
        if (real > pts) {
            ensureMaxAtLeast(entity, real);
        } else if (real < pts) {
            int newPts = Math.max(0, Math.round(real));
            data.putInt(KEY_SHIELD, newPts);
            ensureMaxAtLeast(entity, real);
        }
        return true;
    }

    @Override public void onEffectStarted(LivingEntity entity, int amp) {}
}
