/*
 * Turns an item entity into a thrown Aqua Brew projectile. createThrown places it just below the
 * thrower's eye and launches it along their look direction. tick then moves it by hand every tick,
 * testing the coming move vector for a hit before it moves. On a block or entity hit, the server
 * turns the hit into a block position, passes it to AquaBrewItem.activate and discards the entity;
 * a client only discards its copy. A flight that hits nothing is discarded by the server after 80
 * ticks.
 */
package com.elrolor.spd.entity.projectile;

import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModItems;
import com.elrolor.spd.item.AquaBrewItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * In-flight Aqua Brew. Travels with gravity, then detonates on impact — block
 * hit or entity hit — or is discarded after a timeout. The activation itself is
 * {@link AquaBrewItem#activate}.
 */
public class ThrownAquaBrewEntity extends ItemEntity {

    public ThrownAquaBrewEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        // An infinite pickup delay keeps players from collecting the flying brew as an ordinary
        // item.
        setPickUpDelay(Integer.MAX_VALUE);
        // An entity built by its type alone, not through createThrown, still carries an Aqua Brew
        // stack, so getItem is never left empty.
        if (getItem().isEmpty()) {
            setItem(new ItemStack(ModItems.AQUA_BREW.get()));
        }
    }

    public static ThrownAquaBrewEntity createThrown(Level level, Player thrower) {
        ThrownAquaBrewEntity e = new ThrownAquaBrewEntity(ModEntities.THROWN_AQUA_BREW.get(), level);
        e.setItem(new ItemStack(ModItems.AQUA_BREW.get()));
        e.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        e.shootFromRotation(thrower.getXRot(), thrower.getYRot(), 0f, 1.5f, 1f);
        return e;
    }

    public void shootFromRotation(float xRot, float yRot, float roll, float speed, float div) {
        // Pitch and yaw become a unit direction vector. With yRot 0 and xRot 0 the vector is (0,
        // 0, 1); with xRot -90 it points straight up as (0, 1, 0).
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        Vec3 dir = new Vec3(x, y, z).normalize().scale(speed);
        RandomSource r = level().getRandom();
        // Each axis gets a jitter of at most ±0.00375 × div, so a div of 1 gives a near-straight
        // throw.
        dir = dir.add(
                (r.nextDouble() - 0.5d) * 0.0075d * div,
                (r.nextDouble() - 0.5d) * 0.0075d * div,
                (r.nextDouble() - 0.5d) * 0.0075d * div);
        setDeltaMovement(dir);
    }

    @Override
    public void tick() {
        baseTick();
        // The filter accepts every living, pickable entity that is not a spectator, the thrower
        // included.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, e -> !e.isSpectator() && e.isAlive() && e.isPickable());
        // The hit test runs before the entity moves, and the return skips the move, so the brew
        // never steps through the surface it struck.
        if (hit.getType() != HitResult.Type.MISS) {
            onImpact(hit);
            return;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // Gravity of 0.03 is applied, then 1% drag; a vertical speed of 0 becomes -0.0297 after
        // one tick.
        setDeltaMovement(motion.add(0, -0.03, 0).scale(0.99));
        if (!level().isClientSide() && tickCount > 80) discard();
    }

    private void onImpact(HitResult result) {
        if (level().isClientSide()) { discard(); return; }
        BlockPos pos;
        if (result instanceof BlockHitResult bhr) {
            // Activation is placed in the block next to the struck face, not inside the solid
            // block that was hit.
            pos = bhr.getBlockPos().relative(bhr.getDirection());
        } else if (result instanceof EntityHitResult ehr) {
            pos = ehr.getEntity().blockPosition();
        } else {
            pos = BlockPos.containing(result.getLocation());
        }
        // Both the chosen block and the exact entity position are passed on.
        AquaBrewItem.activate((ServerLevel) level(), pos, position());
        discard();
    }

    /**
     * Returning false means attacks cannot target the flying brew.
     */
    @Override
    public boolean isAttackable() { return false; }
}
