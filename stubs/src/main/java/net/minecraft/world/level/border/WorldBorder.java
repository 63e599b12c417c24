// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public double getCenterX() { return centerX; }

    public double getCenterZ() { return centerZ; }

    public double getSize() { return size; }

    public void setCenter(double x, double z) { this.centerX = x; this.centerZ = z; }

    public void setSize(double size) { this.size = size; }

    /**
     * Bounds here are the centre plus or minus half the size, with no clamp, while the game clamps
     * each bound to its absolute world limit.
     */
    public double getMinX() { return centerX - size / 2.0; }

    public double getMaxX() { return centerX + size / 2.0; }

    public double getMinZ() { return centerZ - size / 2.0; }

    public double getMaxZ() { return centerZ + size / 2.0; }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1);
    }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }
}
