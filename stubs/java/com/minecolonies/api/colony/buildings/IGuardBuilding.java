// Stand-in for MineColonies' IGuardBuilding: where a guard of the building stands.
package com.minecolonies.api.colony.buildings;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import net.minecraft.core.BlockPos;

public interface IGuardBuilding extends IBuilding
{
    BlockPos getGuardPos(AbstractEntityCitizen worker);
}
