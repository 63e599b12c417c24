// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Swims up while in water or lava. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.JUMP));
        mob.getNavigation().setCanFloat(true);
    }

    public boolean canUse() { return this.mob.isInWater() || this.mob.isInLava(); }

    public boolean requiresUpdateEveryTick() { return true; }

    public void tick() {
        if (this.mob.getRandom().nextFloat() < 0.8F) this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, 0.04, 0.0));
    }
}
