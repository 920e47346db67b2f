// Stand-in for MineColonies' IBuildingModule: a part of a building.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;

public interface IBuildingModule
{
    void setBuilding(IBuilding building);
}
