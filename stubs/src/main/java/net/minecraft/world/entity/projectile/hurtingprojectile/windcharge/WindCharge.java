// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A wind charge: flies straight, hurts what it hits for 1, then bursts and pushes nearby entities away. */
public class WindCharge extends Projectile {
    private static final double BURST_RADIUS = 1.2;

    public WindCharge(EntityType<? extends WindCharge> type, Level level) { super(type, level); }

    public WindCharge(Level level, double x, double y, double z, Vec3 movement) {
        this(EntityType.WIND_CHARGE, level);
        setPos(x, y, z);
        setDeltaMovement(movement);
    }

    @Override
    public void tick() {
        super.tick();
        flightTick(0.0, 1.0);
        if (!level().isClientSide() && tickCount > 100) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        LivingEntity livingOwner = owner instanceof LivingEntity l ? l : null;
        if (level() instanceof ServerLevel server)
            hit.getEntity().hurtServer(server, damageSources().windCharge(this, livingOwner), 1.0F);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        burst(hit.getLocation());
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {}

    /**
     * The game bursts through an explosion that also works blocks such as doors and buttons; this
     * stub only adds a fixed push to nearby entities and touches no blocks.
     */
    private void burst(Vec3 at) {
        AABB box = new AABB(at.x - BURST_RADIUS, at.y - BURST_RADIUS, at.z - BURST_RADIUS,
                at.x + BURST_RADIUS, at.y + BURST_RADIUS, at.z + BURST_RADIUS);
        for (Entity e : level().getEntities(this, box, e -> e.isAlive() && !(e instanceof Projectile))) {
            Vec3 away = e.position().subtract(at);
            Vec3 push = away.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : away.normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(push.scale(1.1)).add(0.0, 0.5, 0.0));
        }
    }
}
