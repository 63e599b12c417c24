// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import org.jetbrains.annotations.Nullable;

/** An animal in love walks to the nearest mate of its class in love and, after 3 seconds near it, breeds. */
public class BreedGoal extends Goal {
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    @Nullable protected Animal partner;
    private int loveTime;
    private final double speedModifier;

    public BreedGoal(Animal animal, double speedModifier) { this(animal, speedModifier, animal.getClass()); }

    public BreedGoal(Animal animal, double speedModifier, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        this.partnerClass = partnerClass;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        if (!this.animal.isInLove()) return false;
        this.partner = this.getFreePartner();
        return this.partner != null;
    }

    public boolean canContinueToUse() {
        return this.partner != null && this.partner.isAlive() && this.partner.isInLove() && this.loveTime < 60;
    }

    public void stop() {
        this.partner = null;
        this.loveTime = 0;
    }

    public void tick() {
        if (this.partner == null) return;
        this.animal.getLookControl().setLookAt(this.partner, 10.0F, this.animal.getMaxHeadXRot());
        this.animal.getNavigation().moveTo(this.partner, this.speedModifier);
        this.loveTime++;
        if (this.loveTime >= this.adjustedTickDelay(60) && this.animal.distanceToSqr(this.partner) < 9.0) this.breed();
    }

    @Nullable
    private Animal getFreePartner() {
        Animal found = null;
        double best = Double.MAX_VALUE;
        // Any animal of the partner class inside the box grown by 8 blocks on each side can be
        // picked, corners included. The game's goal also passes candidates through non-combat
        // targeting conditions with an 8-block range, so a mate in a far corner of the box counts
        // here but not there.
        for (Animal other : this.animal.level().getEntitiesOfClass(this.partnerClass, this.animal.getBoundingBox().inflate(8.0))) {
            if (!this.animal.canMate(other)) continue;
            double d = this.animal.distanceToSqr(other);
            if (d < best) { best = d; found = other; }
        }
        return found;
    }

    protected void breed() {
        if (this.animal.level() instanceof ServerLevel level && this.partner != null) this.animal.spawnChildFromBreeding(level, this.partner);
    }
}
