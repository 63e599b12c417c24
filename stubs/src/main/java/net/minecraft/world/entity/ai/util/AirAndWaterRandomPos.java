// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A random air or water position in a cone around the direction (x, z), offset by y vertically. */
public class AirAndWaterRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int maxDistance, int yRange, int y, double x, double z, double amplifier) {
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos offset = HoverRandomPos.randomDirection(mob.getRandom(), maxDistance, yRange, x, z, amplifier);
            if (offset == null) continue;
            BlockPos pos = mob.blockPosition().offset(offset.getX(), offset.getY() + y, offset.getZ());
            var state = mob.level().getBlockState(pos);
            if (state.isAir() || state.is(Blocks.WATER)) return Vec3.atBottomCenterOf(pos);
        }
        return null;
    }
}
