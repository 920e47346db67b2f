// Stand-in for MineColonies' guard buildings: the guards' task (patrol by default) and guard position.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IGuardBuilding;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

public class AbstractBuildingGuards extends AbstractBuilding implements IGuardBuilding
{
    private String task = "com.minecolonies.core.guard.setting.patrol";
    private BlockPos guardPos;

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

    public void setGuardPos(BlockPos guardPos)
    {
        this.guardPos = guardPos;
    }

    @Override
    public BlockPos getGuardPos(AbstractEntityCitizen worker)
    {
        return guardPos == null ? getPosition() : guardPos;
    }
}
