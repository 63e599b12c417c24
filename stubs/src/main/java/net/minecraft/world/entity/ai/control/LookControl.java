// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns the mob's head (and pitch) toward the wanted point, limited per tick, for two ticks after each setLookAt. */
public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) { this.setLookAt(pos.x, pos.y, pos.z); }

    public void setLookAt(Entity entity) { this.setLookAt(entity.getX(), getWantedY(entity), entity.getZ()); }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.setLookAt(entity.getX(), getWantedY(entity), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) { this.setLookAt(x, y, z, this.mob.getHeadRotSpeed(), this.mob.getMaxHeadXRot()); }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    /**
     * Nothing happens here once the cooldown is zero. The game's control instead swings the head
     * back toward the body yaw by up to 10 degrees a tick and resets the pitch to 0 at the start
     * of each tick. While the mob is moving, it also keeps the head yaw within a limit of the
     * body's.
     */
    public void tick() {
        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
            double dx = this.wantedX - this.mob.getX();
            double dy = this.wantedY - this.mob.getEyeY();
            double dz = this.wantedZ - this.mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) {
                float wantedYRot = (float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
                float wantedXRot = (float) (-(Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI));
                this.mob.setYHeadRot(rotateTowards(this.mob.getYHeadRot(), wantedYRot, this.yMaxRotSpeed));
                this.mob.setXRot(rotateTowards(this.mob.getXRot(), wantedXRot, this.xMaxRotAngle));
            }
        }
    }

    public boolean isLookingAtTarget() { return this.lookAtCooldown > 0; }
    public double getWantedX() { return this.wantedX; }
    public double getWantedY() { return this.wantedY; }
    public double getWantedZ() { return this.wantedZ; }

    protected static float rotateTowards(float from, float to, float maxDelta) {
        float delta = Mth.wrapDegrees(to - from);
        return from + Mth.clamp(delta, -maxDelta, maxDelta);
    }

    private static double getWantedY(Entity entity) {
        return entity instanceof LivingEntity ? entity.getEyeY() : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0;
    }
}
