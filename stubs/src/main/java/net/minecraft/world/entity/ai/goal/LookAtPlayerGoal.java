// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;

/** Now and then looks at the nearest entity of the class (the target, when looking for players and it has one). */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    @Nullable protected Entity lookAt;
    protected final float lookDistance;
    private int lookTime;
    protected final float probability;
    protected final Class<? extends LivingEntity> lookAtType;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    public boolean canUse() {
        if (this.mob.getRandom().nextFloat() >= this.probability) return false;
        if (this.mob.getTarget() != null) this.lookAt = this.mob.getTarget();
        else {
            this.lookAt = null;
            double best = this.lookDistance * this.lookDistance;
            // The nearest candidate is picked by distance from the mob's feet, with no filter
            // beyond self and liveness. The game's goal measures from the mob's eyes and applies
            // non-combat targeting conditions whose range is lookDistance.
            for (LivingEntity candidate : this.mob.level().getEntitiesOfClass(this.lookAtType,
                    this.mob.getBoundingBox().inflate(this.lookDistance, 3.0, this.lookDistance))) {
                if (candidate == this.mob || !candidate.isAlive()) continue;
                double d = this.mob.distanceToSqr(candidate);
                if (d <= best) { best = d; this.lookAt = candidate; }
            }
        }
        return this.lookAt != null;
    }

    public boolean canContinueToUse() {
        if (this.lookAt == null || !this.lookAt.isAlive()) return false;
        if (this.mob.distanceToSqr(this.lookAt) > this.lookDistance * this.lookDistance) return false;
        return this.lookTime > 0;
    }

    public void start() { this.lookTime = this.adjustedTickDelay(40 + this.mob.getRandom().nextInt(40)); }

    public void stop() { this.lookAt = null; }

    public void tick() {
        if (this.lookAt != null && this.lookAt.isAlive()) {
            this.mob.getLookControl().setLookAt(this.lookAt.getX(), this.lookAt.getEyeY(), this.lookAt.getZ());
            this.lookTime--;
        }
    }
}
