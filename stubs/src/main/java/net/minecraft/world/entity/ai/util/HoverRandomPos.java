// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** A random air position in a cone of half-angle amplifier around the direction (x, z), lifted minSwimUp..maxSwimUp above ground. */
public class HoverRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange, double x, double z, float amplifier, int maxSwimUp, int minSwimUp) {
        RandomSource random = mob.getRandom();
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos offset = randomDirection(random, radius, yRange, x, z, amplifier);
            if (offset == null) continue;
            BlockPos pos = mob.blockPosition().offset(offset.getX(), offset.getY(), offset.getZ());
            if (!mob.level().getBlockState(pos).isAir()) continue;
            int up = minSwimUp + (maxSwimUp > minSwimUp ? random.nextInt(maxSwimUp - minSwimUp + 1) : 0);
            BlockPos lifted = pos;
            for (int i = 0; i < up && mob.level().getBlockState(lifted.above()).isAir(); i++) lifted = lifted.above();
            return Vec3.atBottomCenterOf(lifted);
        }
        return null;
    }

    @Nullable
    static BlockPos randomDirection(RandomSource random, int radius, int yRange, double x, double z, double amplifier) {
        double base = Math.atan2(z, x) - Math.PI / 2;
        double angle = base + (2.0 * random.nextFloat() - 1.0) * amplifier;
        double distance = Math.sqrt(random.nextDouble()) * Math.sqrt(2.0) * radius;
        double dx = -distance * Math.sin(angle);
        double dz = distance * Math.cos(angle);
        if (Math.abs(dx) > radius || Math.abs(dz) > radius) return null;
        int dy = random.nextInt(2 * yRange + 1) - yRange;
        return BlockPos.containing(dx, dy, dz);
    }
}
