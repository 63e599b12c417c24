// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Flies straight toward the target in three dimensions at the flying speed (walking speed if the mob has none); hovers. */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }

    protected boolean hasReached(Vec3 delta) { return delta.lengthSqr() < 0.25; }

    protected void moveToward(Vec3 delta, double speedModifier) {
        double distance = delta.length();
        double speed = this.attribute(Attributes.FLYING_SPEED);
        if (speed <= 0.0) speed = this.walkSpeed();
        double step = Math.min(speed * speedModifier, distance);
        this.mob.setNoGravity(true);
        this.mob.setDeltaMovement(delta.scale(step / distance));
    }

    /** Hovers in place. */
    protected void halt() { this.mob.setDeltaMovement(Vec3.ZERO); }
}
