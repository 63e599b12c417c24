// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (owner == null && ownerUUID != null && level() instanceof ServerLevel server) owner = server.getEntity(ownerUUID);
        return owner;
    }

    /** The entity credited with effects this projectile applies (its owner). */
    public Entity getEffectSource() { return getOwner(); }

    /** Only the base tick: a projectile moves in its flightTick, not a second time by the entity move. */
    @Override
    public void tick() { baseTick(); }

    /** Sets the velocity toward (x, y, z) at the given speed, with a random spread of inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        double spread = 0.0172275 * inaccuracy;
        dir = dir.add(random.nextGaussian() * spread, random.nextGaussian() * spread, random.nextGaussian() * spread).scale(velocity);
        setDeltaMovement(dir);
        double h = dir.horizontalDistance();
        setYRot((float) (Math.atan2(dir.x, dir.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(dir.y, h) * 180.0 / Math.PI));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float f = -(float) Math.sin(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        float g = -(float) Math.sin(Math.toRadians(xRot + roll));
        float h = (float) Math.cos(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        shoot(f, g, h, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    /** Shoots the projectile toward (x, y, z) and adds it to the level. */
    public static <T extends Projectile> T spawnProjectileUsingShoot(T projectile, ServerLevel level, ItemStack stack,
            double x, double y, double z, float velocity, float inaccuracy) {
        projectile.shoot(x, y, z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public boolean canHitEntity(Entity target) {
        if (!target.isAlive() || !target.isPickable() || target == this) return false;
        Entity o = getOwner();
        return o == null || (tickCount >= 2 || target != o) && !o.isPassengerOfSameVehicle(target);
    }

    /** Posts ProjectileImpactEvent; unless a listener cancels it, the hit is applied through onHit. Returns whether it was. */
    protected boolean hitTargetOrDeflectSelf(HitResult hit) {
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) return false;
        onHit(hit);
        return true;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult ehr) onHitEntity(ehr);
        else if (hit instanceof BlockHitResult bhr) onHitBlock(bhr);
    }

    protected void onHitEntity(EntityHitResult hit) {}

    protected void onHitBlock(BlockHitResult hit) {}

    /** One tick of flight: test the move vector for a hit (applied unless the impact event is cancelled), otherwise move and apply gravity and drag. */
    protected void flightTick(double gravity, double drag) {
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide()) {
            Vec3 before = position();
            setPos(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
            if (hitTargetOrDeflectSelf(hit) || isRemoved()) return;
            setPos(before.x, before.y, before.z);
        }
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
        setDeltaMovement(m.scale(drag).add(0.0, -gravity, 0.0));
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void readAdditionalSaveData(ValueInput input) {
        input.getString("Owner").ifPresent(s -> ownerUUID = UUID.fromString(s));
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUUID != null) output.putString("Owner", ownerUUID.toString());
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
}
