// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    @Nullable private MobEffectInstance hiddenEffect;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier, ambient, visible, showIcon, null);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon,
                             @Nullable MobEffectInstance hiddenEffect) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
        this.hiddenEffect = hiddenEffect;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this.effect = other.effect;
        setDetailsFrom(other);
    }

    private void setDetailsFrom(MobEffectInstance other) {
        this.duration = other.duration;
        this.amplifier = other.amplifier;
        this.ambient = other.ambient;
        this.visible = other.visible;
        this.showIcon = other.showIcon;
    }

    /** Merges a newly applied instance of the same effect into this one (vanilla rules); true if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > this.amplifier) {
            if (other.isShorterDurationThan(this)) {
                MobEffectInstance oldHidden = this.hiddenEffect;
                this.hiddenEffect = new MobEffectInstance(this);
                this.hiddenEffect.hiddenEffect = oldHidden;
            }
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (this.isShorterDurationThan(other)) {
            if (other.amplifier == this.amplifier) {
                this.duration = other.duration;
                changed = true;
            } else if (this.hiddenEffect == null) {
                this.hiddenEffect = new MobEffectInstance(other);
            } else {
                this.hiddenEffect.update(other);
            }
        }
        if (!other.ambient && this.ambient || changed) {
            this.ambient = other.ambient;
            changed = true;
        }
        if (other.visible != this.visible) {
            this.visible = other.visible;
            changed = true;
        }
        if (other.showIcon != this.showIcon) {
            this.showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !this.isInfiniteDuration() && (this.duration < other.duration || other.isInfiniteDuration());
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public int mapDuration(java.util.function.IntUnaryOperator mapper) { return isInfiniteDuration() ? duration : mapper.applyAsInt(duration); }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }
    public boolean is(Holder<MobEffect> other) { return other != null && (effect == other || effect.value() == other.value()); }

    private boolean hasRemainingDuration() { return isInfiniteDuration() || duration > 0; }

    /** One server tick: applies the effect's tick when it asks, counts down; false when the instance should end. */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onEffectUpdated) {
        if (!hasRemainingDuration()) return false;
        int remaining = isInfiniteDuration() ? entity.tickCount : duration;
        if (effect.value().shouldApplyEffectTickThisTick(remaining, amplifier) && !effect.value().applyEffectTick(level, entity, amplifier)) {
            return false;
        }
        tickDownDuration();
        if (downgradeToHiddenEffect()) onEffectUpdated.run();
        return hasRemainingDuration();
    }

    private void tickDownDuration() {
        if (hiddenEffect != null) hiddenEffect.tickDownDuration();
        if (!isInfiniteDuration()) duration = Math.max(0, duration - 1);
    }

    private boolean downgradeToHiddenEffect() {
        if (duration == 0 && hiddenEffect != null) {
            setDetailsFrom(hiddenEffect);
            hiddenEffect = hiddenEffect.hiddenEffect;
            return true;
        }
        return false;
    }

    public void onEffectStarted(LivingEntity entity) { effect.value().onEffectStarted(entity, amplifier); }
    public void onEffectAdded(LivingEntity entity) { effect.value().onEffectAdded(entity, amplifier); }
    public void onMobRemoved(ServerLevel level, LivingEntity entity, Entity.RemovalReason reason) { effect.value().onMobRemoved(level, entity, amplifier, reason); }
    public void onMobHurt(ServerLevel level, LivingEntity entity, DamageSource source, float amount) { effect.value().onMobHurt(level, entity, amplifier, source, amount); }

    public String getDescriptionId() { return effect.value().getDescriptionId(); }

    @Override
    public int compareTo(MobEffectInstance other) {
        // This stub orders by ambient alone when both durations pass 32147 or both are ambient,
        // and otherwise by duration alone, so an infinite duration of -1 sorts lowest; the game
        // also ranks ambient and infinite instances within the duration case and breaks ties by
        // effect colour.
        if (this.duration > 32147 && other.duration > 32147 || this.ambient && other.ambient) {
            return Boolean.compare(this.ambient, other.ambient);
        }
        return Integer.compare(this.duration, other.duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && visible == other.visible && showIcon == other.showIcon && is(other.effect);
    }

    @Override
    public int hashCode() { return 31 * (31 * effect.value().hashCode() + duration) + amplifier; }

    @Override
    public String toString() {
        // Unlike the game, this leaves off the ", Particles: false" and ", Show Icon: false"
        // suffixes for hidden particles or icons.
        String s = getDescriptionId() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (isInfiniteDuration() ? "infinite" : duration);
        return s;
    }
}
