// Stand-in for MineColonies' BlockPosUtil: distances between block positions.
package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;

public final class BlockPosUtil
{
    private BlockPosUtil()
    {
    }

    public static double dist(BlockPos a, BlockPos b)
    {
        return Math.sqrt(a.distSqr(b));
    }

    public static long getDistanceSquared(BlockPos a, BlockPos b)
    {
        return (long) a.distSqr(b);
    }

    public static long getDistance2D(BlockPos a, BlockPos b)
    {
        long dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return (long) Math.sqrt(dx * dx + dz * dz);
    }
}
