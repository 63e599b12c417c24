// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** No real pathfinding: while in progress the mob is pushed straight toward the wanted point (or followed entity) each tick. */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    private boolean inProgress;
    private double wantedX, wantedY, wantedZ;
    @Nullable private Entity followEntity;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Only records the point and always returns true; the game's navigation builds a path and
     * returns false when it finds none.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.followEntity = null;
        this.speedModifier = speed;
        this.inProgress = true;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        this.followEntity = entity;
        return true;
    }

    public boolean moveTo(BlockPos pos, double speed) { return this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, speed); }

    public void stop() {
        if (this.inProgress) this.halt();
        this.inProgress = false;
        this.followEntity = null;
    }

    public boolean isDone() { return !this.inProgress; }
    public boolean isInProgress() { return this.inProgress; }
    public void setSpeedModifier(double speed) { this.speedModifier = speed; }
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public boolean canFloat() { return this.canFloat; }
    @Nullable public BlockPos getTargetPos() { return this.inProgress ? BlockPos.containing(wantedX, wantedY, wantedZ) : null; }

    public void tick() {
        if (!this.inProgress) return;
        if (this.followEntity != null) {
            if (!this.followEntity.isAlive()) { this.stop(); return; }
            this.wantedX = this.followEntity.getX();
            this.wantedY = this.followEntity.getY();
            this.wantedZ = this.followEntity.getZ();
        }
        Vec3 delta = new Vec3(this.wantedX - this.mob.getX(), this.wantedY - this.mob.getY(), this.wantedZ - this.mob.getZ());
        if (this.hasReached(delta)) {
            // Reaching a followed entity only halts, so isDone stays false until stop or the
            // entity's death; the game's path counts as done once its end is reached.
            if (this.followEntity == null) this.stop();
            else this.halt();
            return;
        }
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        if (horizontal > 1.0E-4) this.mob.setYRot((float) (Math.atan2(delta.z, delta.x) * 180.0 / Math.PI) - 90.0F);
        this.moveToward(delta, this.speedModifier);
    }

    /** Attribute value, or 0 when the mob has no such attribute. */
    protected double attribute(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        AttributeInstance instance = this.mob.getAttribute(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    protected double walkSpeed() { return this.attribute(Attributes.MOVEMENT_SPEED); }

    protected abstract boolean hasReached(Vec3 delta);

    protected abstract void moveToward(Vec3 delta, double speedModifier);

    /** Stops pushing the mob (the target is reached or the way is blocked). */
    protected abstract void halt();
}
