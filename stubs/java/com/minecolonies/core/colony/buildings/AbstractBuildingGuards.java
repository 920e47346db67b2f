// Stand-in for MineColonies' guard buildings: guards patrol, and stand at the building.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IGuardBuilding;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

public class AbstractBuildingGuards extends AbstractBuilding implements IGuardBuilding
{
    private static final String PATROL_TASK = "com.minecolonies.core.guard.setting.patrol";

    public AbstractBuildingGuards(IColony colony, BlockPos position)
    {
        super(colony, position);
    }

    public String getTask()
    {
        return PATROL_TASK;
    }

    @Override
    public BlockPos getGuardPos(AbstractEntityCitizen worker)
    {
        return getPosition();
    }
}
