// Stand-in for MineColonies' colony manager: creates colonies and finds the one claiming a position.
package com.minecolonies.api.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class IColonyManager
{
    private static final IColonyManager INSTANCE = new IColonyManager();

    private final List<IColony> colonies = new ArrayList<>();

    public static IColonyManager getInstance()
    {
        return INSTANCE;
    }

    public IColony createColony(ServerLevel world, BlockPos center)
    {
        IColony colony = new IColony(colonies.size() + 1, world, center);
        colonies.add(colony);
        return colony;
    }

    public IColony getColonyByPosFromWorld(Level level, BlockPos pos)
    {
        // Picks the first colony whose fixed square holds the position, not MineColonies' chunk
        // claims.
        return colonies.stream().filter(colony -> colony.isCoordInColony(level, pos)).findFirst().orElse(null);
    }
}
