// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The first thing the entity's next move (position to position + deltaMovement) runs into: a solid block or an entity passing the filter. */
    public static HitResult getHitResultOnMoveVector(Entity entity, Predicate<Entity> filter) {
        Level level = entity.level();
        Vec3 from = entity.position();
        Vec3 motion = entity.getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult blockHit = clipBlocks(level, from, to);
        if (blockHit.getType() != HitResult.Type.MISS) to = blockHit.getLocation();
        Entity best = null;
        Vec3 bestAt = null;
        double bestDist = Double.MAX_VALUE;
        AABB sweep = entity.getBoundingBox().expandTowards(motion).inflate(1.0);
        for (Entity e : level.getEntities(entity, sweep, filter)) {
            AABB box = e.getBoundingBox().inflate(0.3);
            Optional<Vec3> at = box.clip(from, to);
            if (at.isPresent()) {
                double d = from.distanceToSqr(at.get());
                if (d < bestDist) { bestDist = d; best = e; bestAt = at.get(); }
            }
        }
        if (best != null) return new EntityHitResult(best, bestAt);
        return blockHit;
    }

    private static HitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // The path is sampled every 0.1 block, unlike the game's exact ray clip, so a move that
        // only grazes a block corner between two samples can pass through it.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.1));
        BlockPos prev = BlockPos.containing(from);
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(p);
            if (pos.equals(prev)) continue;
            BlockState state = level.getBlockState(pos);
            // Any block with a collision shape is struck as a full cube here, while the game clips
            // against the real shape; the face comes from the previous sampled cell, else UP.
            if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                Direction face = Direction.UP;
                for (Direction d : Direction.values()) if (pos.relative(d).equals(prev)) face = d;
                return new BlockHitResult(new AABB(pos).clip(from, to).orElse(from), face, pos, false); // the point on the struck face
            }
            prev = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity entity, Predicate<Item> isWeapon) {
        return isWeapon.test(entity.getMainHandItem().getItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /** The arrow a mob shoots from the ammo stack, with damage scaled by the mob's draw power. */
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack ammo, float power, ItemStack weapon) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(shooter.level(), ammo, shooter, weapon);
        arrow.setBaseDamageFromMob(power);
        return arrow;
    }
}
