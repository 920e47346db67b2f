// Stand-in for MineColonies' PathJobCanSee: a path to the nearest block around the start from which the target is in sight.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathJobCanSee extends AbstractPathJob
{
    private BlockPos destination;

    /**
     * Picks the destination here from rings at the start's height, radius up to 16; MineColonies
     * instead runs a path search.
     */
    public PathJobCanSee(Mob user, LivingEntity target, Level level, BlockPos start, int range)
    {
        for (int radius = 0; radius <= Math.min(range, 16) && destination == null; radius++)
        {
            for (int dx = -radius; dx <= radius && destination == null; dx++)
            {
                for (int dz = -radius; dz <= radius; dz++)
                {
                    BlockPos pos = start.offset(dx, 0, dz);
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == radius && level.isLineClear(new Vec3(pos.getX() + 0.5, pos.getY() + 1.62, pos.getZ() + 0.5), target.getEyePosition()))
                    {
                        destination = pos;
                        break;
                    }
                }
            }
        }
        if (destination == null)
        {
            destination = start;
        }
    }

    @Override
    public BlockPos getDestination()
    {
        return destination;
    }
}
