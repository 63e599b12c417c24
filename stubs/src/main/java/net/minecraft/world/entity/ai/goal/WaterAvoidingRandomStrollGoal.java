// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Now and then (1 in 60 ticks on average) walks to a random dry spot up to 10 blocks away. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final float probability;
    private double wantedX, wantedY, wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, 0.001F); }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // The stub stores probability but never reads it; the game uses it to choose between a
        // land-only spot and any random spot.
        this.probability = probability;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    public boolean canUse() {
        if (this.mob.getRandom().nextInt(reducedTickDelay(120)) != 0) return false;
        Vec3 pos = this.getPosition();
        if (pos == null) return false;
        this.wantedX = pos.x;
        this.wantedY = pos.y;
        this.wantedZ = pos.z;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = this.mob.getRandom().nextInt(21) - 10;
            int dz = this.mob.getRandom().nextInt(21) - 10;
            int dy = this.mob.getRandom().nextInt(15) - 7;
            BlockPos pos = this.mob.blockPosition().offset(dx, dy, dz);
            if (this.mob.level().getBlockState(pos).is(Blocks.WATER)) continue;
            return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }

    public boolean canContinueToUse() { return !this.mob.getNavigation().isDone(); }

    public void start() { this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier); }

    public void stop() { this.mob.getNavigation().stop(); }
}
