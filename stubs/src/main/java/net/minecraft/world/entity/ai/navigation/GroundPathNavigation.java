// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

/**
 * Walks straight toward the target the way the game's move control does: faces it and sets the mob's speed and
 * forward input (LivingEntity.travel does the rest). Before each step it asks a WalkNodeEvaluator for the type of the cell ahead:
 * a negative malus, or an OPEN drop deeper than the mob's max fall distance, holds the mob at the edge; a blocked
 * cell with a free cell above makes it jump.
 */
public class GroundPathNavigation extends PathNavigation {
    private final WalkNodeEvaluator nodeEvaluator = new WalkNodeEvaluator();
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    protected boolean hasReached(Vec3 delta) {
        double reach = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0 : 0.75 - this.mob.getBbWidth() / 2.0;
        return delta.x * delta.x + delta.z * delta.z < reach * reach && Math.abs(delta.y) < 1.0;
    }

    protected void moveToward(Vec3 delta, double speedModifier) {
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        if (horizontal < 1.0E-4) return;
        double nx = delta.x / horizontal, nz = delta.z / horizontal;
        float speed = (float) (this.walkSpeed() * speedModifier);
        double ahead = this.mob.getBbWidth() / 2.0 + 0.5;
        BlockPos next = BlockPos.containing(this.mob.getX() + nx * ahead, this.mob.getY(), this.mob.getZ() + nz * ahead);
        boolean jump = false;
        if (!next.equals(this.mob.blockPosition())) {
            PathfindingContext context = new PathfindingContext(this.level, this.mob);
            this.nodeEvaluator.prepare(context, this.mob);
            PathType type = this.nodeEvaluator.getPathType(context, next.getX(), next.getY(), next.getZ());
            boolean blocked = this.mob.getPathfindingMalus(type) < 0.0F;
            if (type == PathType.BLOCKED) {
                PathType above = this.nodeEvaluator.getPathType(context, next.getX(), next.getY() + 1, next.getZ());
                blocked = above == PathType.BLOCKED || this.mob.getPathfindingMalus(above) < 0.0F;
                jump = !blocked;
            } else if (type == PathType.OPEN) {
                blocked = blocked || this.dropBelow(next) > this.mob.getMaxFallDistance();
            }
            this.nodeEvaluator.done();
            if (blocked) {
                this.halt();
                return;
            }
        }
        this.mob.setSpeed(speed);
        this.mob.zza = speed;
        this.mob.setJumping(jump);
    }

    protected void halt() {
        this.mob.zza = 0.0F;
        this.mob.setJumping(false);
    }

    private int dropBelow(BlockPos pos) {
        int drop = 0;
        BlockPos cursor = pos.below();
        while (drop <= this.mob.getMaxFallDistance() && cursor.getY() > this.level.getMinY() && this.level.getBlockState(cursor).isAir()) {
            drop++;
            cursor = cursor.below();
        }
        return drop;
    }
}
