// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

public abstract class MobEffectEvent extends LivingEvent {
    @Nullable protected final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity living, @Nullable MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    @Nullable public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Posted by removeEffect; cancelling keeps the effect. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity living, Holder<MobEffect> effect) {
            super(living, living.getEffect(effect));
            this.effect = effect;
        }

        public Remove(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
            this.effect = effectInstance.getEffect();
        }

        public Holder<MobEffect> getEffect() { return effect; }
    }

    /** Posted before an effect is applied; DO_NOT_APPLY vetoes, APPLY forces, DEFAULT asks LivingEntity.canBeAffected. */
    public static class Applicable extends MobEffectEvent {
        @Nullable protected final Entity source;
        protected Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance, @Nullable Entity source) {
            super(living, effectInstance);
            this.source = source;
        }

        @Override public MobEffectInstance getEffectInstance() { return super.getEffectInstance(); }
        @Nullable public Entity getEffectSource() { return source; }
        public void setResult(Result result) { this.result = result; }
        public Result getResult() { return result; }
        public boolean getApplicationResult() {
            if (result == Result.APPLY) return true;
            return result == Result.DEFAULT && getEntity().canBeAffected(getEffectInstance());
        }

        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }
    }

    /** Posted when an effect is added or merged, before the new instance is stored. */
    public static class Added extends MobEffectEvent {
        @Nullable private final MobEffectInstance oldEffectInstance;
        @Nullable private final Entity source;

        public Added(LivingEntity living, @Nullable MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, @Nullable Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }

        @Override public MobEffectInstance getEffectInstance() { return super.getEffectInstance(); }
        @Nullable public MobEffectInstance getOldEffectInstance() { return oldEffectInstance; }
        @Nullable public Entity getEffectSource() { return source; }
    }

    /** Posted when an effect runs out; cancelling keeps it. */
    public static class Expired extends MobEffectEvent implements ICancellableEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) { super(living, effectInstance); }
    }
}
