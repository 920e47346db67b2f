// Stand-in for MineColonies' guard buildings: a task setting (patrol unless the building's window sets another), and guards stand at the building.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IGuardBuilding;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

public class AbstractBuildingGuards extends AbstractBuilding implements IGuardBuilding
{
    private static final String PATROL_TASK = "com.minecolonies.core.guard.setting.patrol";

    private String task = PATROL_TASK;

    public AbstractBuildingGuards(IColony colony, BlockPos position)
    {
        super(colony, position);
    }

    public String getTask()
    {
        return task;
    }

    public void setTask(String task)
    {
        this.task = task;
    }

    @Override
    public BlockPos getGuardPos(AbstractEntityCitizen worker)
    {
        return getPosition();
    }
}
