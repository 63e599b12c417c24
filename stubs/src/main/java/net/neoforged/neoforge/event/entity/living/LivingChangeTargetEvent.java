// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

/** Posted when a mob is about to change target; cancel keeps the old target, setNewAboutToBeSetTarget replaces the new one. */
public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final ILivingTargetType targetType;
    @Nullable private final LivingEntity originalTarget;
    @Nullable private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, ILivingTargetType targetType, @Nullable LivingEntity originalTarget) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    @Nullable public LivingEntity getNewAboutToBeSetTarget() { return newTarget; }
    public void setNewAboutToBeSetTarget(@Nullable LivingEntity target) { this.newTarget = target; }
    public ILivingTargetType getTargetType() { return targetType; }
    @Nullable public LivingEntity getOriginalAboutToBeSetTarget() { return originalTarget; }

    public interface ILivingTargetType {}

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET, BEHAVIOR_TARGET
    }
}
