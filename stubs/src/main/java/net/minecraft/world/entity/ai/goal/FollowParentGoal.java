// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;
import org.jetbrains.annotations.Nullable;

/** A baby walks after the nearest adult of its class while 3 to 16 blocks away from it. */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    @Nullable private Animal parent;
    private final double speedModifier;
    private int timeToRecalcPath;

    public FollowParentGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
    }

    public boolean canUse() {
        if (this.animal.getAge() >= 0) return false;
        Animal nearest = null;
        double best = Double.MAX_VALUE;
        for (Animal other : this.animal.level().getEntitiesOfClass(this.animal.getClass(), this.animal.getBoundingBox().inflate(8.0, 4.0, 8.0))) {
            if (other.getAge() < 0) continue;
            double d = this.animal.distanceToSqr(other);
            if (d <= best) { best = d; nearest = other; }
        }
        if (nearest == null || best < 9.0) return false;
        this.parent = nearest;
        return true;
    }

    public boolean canContinueToUse() {
        if (this.animal.getAge() >= 0 || this.parent == null || !this.parent.isAlive()) return false;
        double d = this.animal.distanceToSqr(this.parent);
        return d >= 9.0 && d <= 256.0;
    }

    public void start() { this.timeToRecalcPath = 0; }

    public void stop() { this.parent = null; }

    public void tick() {
        if (--this.timeToRecalcPath <= 0 && this.parent != null) {
            this.timeToRecalcPath = this.adjustedTickDelay(10);
            this.animal.getNavigation().moveTo(this.parent, this.speedModifier);
        }
    }
}
