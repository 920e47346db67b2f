// Stand-in for MineColonies' AbstractBuildingModule: a module that knows its building.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;

public abstract class AbstractBuildingModule implements IBuildingModule
{
    protected IBuilding building;

    @Override
    public void setBuilding(IBuilding building)
    {
        this.building = building;
    }
}
