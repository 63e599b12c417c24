/*
 * Turns an item entity into a thrown runestone carrying any stack given to create. Only the server
 * tests for hits, moves the stone and activates it. A hit, or coming to rest on the ground, sends
 * the stone's SpdStoneItem.onImpact the hit result and the thrower, looked up again by UUID.
 * activated makes activation run once; the next tick removes the entity. A stone that never lands
 * is discarded after 200 ticks.
 */
package com.elrolor.spd.entity.projectile;

import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.item.stone.SpdStoneItem;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * In-flight runestone. Travels with gravity + drag; on first contact it
 * activates the carried {@link SpdStoneItem} via its targeted
 * {@link SpdStoneItem#onImpact} hook, then discards.
 */
public class ThrownStoneEntity extends ItemEntity {

    /**
     * Set once activate has run; from then on tick only discards.
     */
    private boolean activated;
    /**
     * Stored as a UUID, not as a Player reference, and turned back into a player at impact.
     */
    private UUID ownerId;

    public ThrownStoneEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        setPickUpDelay(Integer.MAX_VALUE);
    }

    public static ThrownStoneEntity create(Level level, Player thrower, ItemStack stone) {
        ThrownStoneEntity e = new ThrownStoneEntity(ModEntities.THROWN_STONE.get(), level);
        e.setItem(stone);
        e.setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        e.shootFromRotation(thrower.getXRot(), thrower.getYRot(), 0f, 1.5f, 1f);
        e.ownerId = thrower.getUUID();
        return e;
    }

    public void shootFromRotation(float xRot, float yRot, float roll, float speed, float div) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + roll));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        Vec3 dir = new Vec3(x, y, z).normalize().scale(speed);
        RandomSource r = level().getRandom();
        dir = dir.add(
                (r.nextDouble() - 0.5d) * 0.0075d * div,
                (r.nextDouble() - 0.5d) * 0.0075d * div,
                (r.nextDouble() - 0.5d) * 0.0075d * div);
        setDeltaMovement(dir);
    }

    @Override
    public void tick() {
        baseTick();
        if (activated) {
            if (!level().isClientSide()) discard();
            return;
        }
        // Clients return here, so they never run hit detection, movement or timeout.
        if (level().isClientSide()) return;

        // Skip the thrower for the first few ticks so the stone can't pop on
        // its own hand.
        final int grace = 4;
        // For tickCount 0 to 3 the owner is left out of the hit test; from tick 4 on the stone can
        // hit its own thrower.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, e ->
                !e.isSpectator() && e.isAlive() && e.isPickable()
                        && !(tickCount < grace && ownerId != null && e.getUUID().equals(ownerId)));
        if (hit.getType() != HitResult.Type.MISS) {
            activate(hit);
            return;
        }
        // No contact this tick — advance with gravity + drag. Landing on the
        // ground also triggers activation.
        setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y,
                getZ() + getDeltaMovement().z);
        // Same gravity and drag as the Aqua Brew: vertical speed 0 becomes -0.0297.
        setDeltaMovement(getDeltaMovement().add(0, -0.03, 0).scale(0.99));
        if (onGround()) {
            // Landing has no real block hit, so one is built from the current position and facing
            // for onImpact.
            activate(new BlockHitResult(position(), getDirection(), blockPosition(), false));
            return;
        }
        // The limit is reached only if the stone neither hits nor lands.
        if (tickCount > 200) discard();
    }

    private void activate(HitResult hit) {
        // The activated check and the server-only check make this idempotent; the flag is set
        // before onImpact runs.
        if (activated || !(level() instanceof ServerLevel server)) return;
        activated = true;
        ItemStack stack = getItem();
        if (stack.getItem() instanceof SpdStoneItem stone) {
            Player thrower = null;
            if (ownerId != null) {
                // Null if the thrower has gone offline, and onImpact then receives a null player.
                ServerPlayer pl = server.getServer().getPlayerList().getPlayer(ownerId);
                if (pl != null) thrower = pl;
            }
            stone.onImpact(server, thrower, hit, hit.getLocation());
        }
        // Runs even when the stack is not an SpdStoneItem, so the entity is always removed after
        // activation.
        discard();
    }
}
