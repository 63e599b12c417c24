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

public class BarrierEffect extends MobEffect {
    public static final String KEY_LEFT = "spd_barrier_left";
    public static final String KEY_JUST_CONVERTED = "spd_barrier_just_converted";
    public static final String KEY_INCOMING_DURATION = "spd_barrier_incoming_duration";
    public static final String KEY_INCOMING_AMP = "spd_barrier_incoming_amp";
    // Multiplicador de la tasa de decaimiento y resto fraccionario acumulado, guardados por instancia.
    public static final String KEY_RATE_MULT = "spd_barrier_rate_mult";
    public static final String KEY_PARTIAL = "spd_barrier_partial";
    // Duración con la que se concedió.
    public static final String KEY_INIT_DUR = "spd_barrier_init_dur";
    // Última absorción vista, para detectar golpes y recargas entre segundos.
    public static final String KEY_LAST_ABS = "spd_barrier_last_abs";
    // Pool concedido al iniciar la barrera.
    public static final String KEY_OUR_MAX = "spd_barrier_our_max";
    // Duración de referencia (ticks) para el factor de calidad y la tasa de decaimiento.
    public static final int BASE_DURATION_TICKS = 3600;

    private static final Identifier MAX_ABS_MOD_ID = Identifier.fromNamespaceAndPath("spd", "barrier_max_absorption");

    public BarrierEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFCCCCFF);
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide()) return;
        CompoundTag data = entity.getPersistentData();

        // Re-aplicación propia tras convertir la concesión: no vuelve a sumar.
        if (data.getBoolean(KEY_JUST_CONVERTED).orElse(false)) {
            data.remove(KEY_JUST_CONVERTED);
            return;
        }

        // Duración/amp entrantes, si se dejaron en persistentData.
        int incomingDuration = data.contains(KEY_INCOMING_DURATION)
                ? data.getInt(KEY_INCOMING_DURATION).orElse(-1) : -1;
        int incomingAmp = data.contains(KEY_INCOMING_AMP) ? data.getInt(KEY_INCOMING_AMP).orElse(amplifier) : amplifier;
        // Se consumen para ESTA barrera.
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);

        // El amp final es el mayor entre el actual y el entrante.
        MobEffectInstance current = entity.getEffect(ModEffects.BARRIER);
        int oldAmp = current != null ? current.getAmplifier() : -1;
        int finalAmp = Math.max(oldAmp, incomingAmp);
        int duration = incomingDuration > 0
                ? incomingDuration
                : (current != null ? current.getDuration() : BASE_DURATION_TICKS);
        if (duration <= 0) duration = BASE_DURATION_TICKS;

        // Factor de calidad derivado de la duración, acotado por amp+1.
        float factor = factorFromDuration(duration);
        float ampPlus = finalAmp + 1;
        float qualityFactor = Math.min(ampPlus, factor * ampPlus * ampPlus);

        float maxHp = entity.getMaxHealth();
        float basePool = 0.6F * maxHp + 10.0F;
        float grant = Math.max(1.0F, basePool * qualityFactor);
        // Tasa derivada de la duración concedida (más tiempo = cae más lento).
        float rateMult = rateMultFromDuration(duration);

        float existing = data.getFloat(KEY_LEFT).orElse(0.0F);
        boolean hadPool = existing >= 1.0F;

        float pool;
        if (!hadPool) pool = grant;
        else if (incomingDuration < 0) pool = existing;                       // sin duración entrante: intacto
        else pool = (grant > existing) ? grant : existing;                    // concesión mayor: reemplaza;
                                                                              // si no, mantiene lo que le quedaba

        float absBefore = entity.getAbsorptionAmount();
        // Un pool vivo ya está en la absorción: solo se rellena hasta el nuevo pool.
        float absAfter = hadPool ? Math.max(absBefore, pool) : absBefore + pool;
        data.putFloat(KEY_LEFT, pool);
        data.putFloat(KEY_RATE_MULT, rateMult);
        data.putFloat(KEY_PARTIAL, 0.0F);
        data.putInt(KEY_INIT_DUR, duration);
        data.putFloat(KEY_OUR_MAX, pool);
        // Sube el máximo antes de sumar el pool a la absorción.
        ensureMaxAtLeast(entity, absAfter);
        entity.setAbsorptionAmount(absAfter);
        data.putFloat(KEY_LAST_ABS, entity.getAbsorptionAmount());
        msgStart(entity, pool, factor, finalAmp, rateMult, duration, basePool, grant, absBefore, entity.getAbsorptionAmount());

        // Reemplaza la instancia por una infinita; la bandera evita volver a procesarla.
        data.putBoolean(KEY_JUST_CONVERTED, true);
        entity.removeEffect(ModEffects.BARRIER);
        entity.addEffect(new MobEffectInstance(ModEffects.BARRIER, -1, finalAmp, false, true, true));
    }

    /** Fracción de la duración de referencia, en [0.01, 1]; 1 si la duración es negativa o la alcanza. */
    public static float factorFromDuration(int duration) {
        boolean ok = duration >= 0 && duration < BASE_DURATION_TICKS;
        if (ok) return Math.max(0.01F, Math.min(1.0F, duration / (float) BASE_DURATION_TICKS));
        return 1.0F;
    }

    /** Tasa por duración: 3600 -> 1.0; más duración -> cae más lento; menos -> más rápido. Acotado. */
    public static float rateMultFromDuration(int duration) {
        int d = duration;
        if (d < 0) return 1.0F;
        int clamped = Math.max(BASE_DURATION_TICKS / 180, d);
        float m = BASE_DURATION_TICKS / (float) clamped;
        return Math.max(0.25F, Math.min(4.0F, m));
    }

    // Pérdida por segundo: hasta 1 punto (proporcional bajo 20 de pool), escalada por la tasa.
    private static float decayPerSecond(float dpool, float mult) {
        float ratio = Math.min(1.0F, dpool / 20.0F);
        return ratio * mult;
    }

    private static void ensureMaxAtLeast(LivingEntity entity, float needed) {
        var maxAbs = entity.getAttribute(Attributes.MAX_ABSORPTION);
        if (maxAbs == null) return;
        maxAbs.removeModifier(MAX_ABS_MOD_ID);
        // Nunca una max-absorción negativa.
        float add = Math.max(0.0F, needed);
        if (add > 0.0F) maxAbs.addTransientModifier(
                new AttributeModifier(MAX_ABS_MOD_ID, add, AttributeModifier.Operation.ADD_VALUE));
    }

    public static void removeOurMaxModifier(LivingEntity entity) {
        var maxAbs = entity.getAttribute(Attributes.MAX_ABSORPTION);
        if (maxAbs != null) maxAbs.removeModifier(MAX_ABS_MOD_ID);
    }

    private static float getMaxAbsorption(LivingEntity entity) {
        var maxAbs = entity.getAttribute(Attributes.MAX_ABSORPTION);
        return maxAbs != null ? (float) maxAbs.getValue() : 0.0F;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        // Se procesa una vez por segundo.
        if (entity.tickCount % 20 != 0) return true;
        CompoundTag data = entity.getPersistentData();
        float dpool = data.getFloat(KEY_LEFT).orElse(0.0F);
        if (dpool < 1.0F) { endEffect(entity, data); return true; }

        float curAbs = entity.getAbsorptionAmount();
        float lastAbs = data.getFloat(KEY_LAST_ABS).orElse(curAbs);
        float mult = data.getFloat(KEY_RATE_MULT).orElse(1.0F);
        int init = data.getInt(KEY_INIT_DUR).orElse(BASE_DURATION_TICKS);

        // CARGA: si la absorción subió desde fuera, se le suma el pool encima.
        if (curAbs > lastAbs + 0.05F) {
            float newPool = dpool + curAbs;
            ensureMaxAtLeast(entity, newPool);
            entity.setAbsorptionAmount(newPool);
            curAbs = entity.getAbsorptionAmount();
            data.putFloat(KEY_LAST_ABS, curAbs);
        }

        curAbs = entity.getAbsorptionAmount();
        lastAbs = data.getFloat(KEY_LAST_ABS).orElse(curAbs);
        // DRENAJE: un golpe redujo la absorción, y con ella el pool.
        if (curAbs < lastAbs - 0.05F) {
            float drop = lastAbs - curAbs;
            dpool = Math.max(0.0F, dpool - drop);
            data.putFloat(KEY_LEFT, dpool);
            if (dpool < 1.0F) { endEffect(entity, data); return true; }
        }

        // DESCARGA escalada por la tasa; el resto fraccionario se acumula entre segundos.
        float decay = decayPerSecond(dpool, mult);
        float partial = data.getFloat(KEY_PARTIAL).orElse(0.0F) + decay;
        int dec = 0;
        if (partial >= 1.0F) {
            dec = (int) partial;
            partial -= dec;
            dpool = Math.max(0.0F, dpool - dec);
        }
        data.putFloat(KEY_PARTIAL, partial);
        data.putFloat(KEY_LEFT, dpool);

        curAbs = entity.getAbsorptionAmount();
        if (dec > 0) {
            float set = Math.max(0.0F, curAbs - dec);
            // Si la absorción quedaría a 0 con pool vivo, se repone al pool.
            if (set < 0.05F && dpool >= 1.0F) { ensureMaxAtLeast(entity, dpool); set = dpool; }
            entity.setAbsorptionAmount(set);
            curAbs = entity.getAbsorptionAmount();
        } else if (curAbs < 0.05F && dpool >= 1.0F) {
            // La absorción quedó a 0 pero el pool sigue vivo: se reconstruye al pool.
            ensureMaxAtLeast(entity, dpool);
            entity.setAbsorptionAmount(dpool);
            curAbs = entity.getAbsorptionAmount();
        }
        data.putFloat(KEY_LAST_ABS, curAbs);

        if (dpool < 1.0F) { endEffect(entity, data); return true; }
        return true;
    }

    /** Cierre: limpia las claves y el modifier y quita el efecto. */
    private void endEffect(LivingEntity entity, CompoundTag data) {
        float leftover = data.getFloat(KEY_LEFT).orElse(0.0F);
        float frate = data.getFloat(KEY_RATE_MULT).orElse(1.0F);
        int finitDur = data.getInt(KEY_INIT_DUR).orElse(-1);
        float fabs = entity.getAbsorptionAmount();
        data.remove(KEY_LEFT);
        data.remove(KEY_JUST_CONVERTED);
        data.remove(KEY_INCOMING_DURATION);
        data.remove(KEY_INCOMING_AMP);
        data.remove(KEY_RATE_MULT);
        data.remove(KEY_PARTIAL);
        data.remove(KEY_INIT_DUR);
        data.remove(KEY_LAST_ABS);
        data.remove(KEY_OUR_MAX);
        removeOurMaxModifier(entity);
        // La absorción no se toca aquí; solo se retira el modifier.
        entity.removeEffect(ModEffects.BARRIER);
    }

    private void msgStart(LivingEntity t, float pool, float factor, int amplifier, float rateMult,
                          int durTicks, float base, float grant, float absBefore, float absAfter) {}

    private static float round2(float v) {
        return Math.round(v * 100.0F) / 100.0F;
    }
}
