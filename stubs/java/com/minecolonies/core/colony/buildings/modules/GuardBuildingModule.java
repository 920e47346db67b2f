// Stand-in for MineColonies' GuardBuildingModule: hires citizens as guards of its type, up to the size limit.
package com.minecolonies.core.colony.buildings.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAssignsCitizen;
import com.minecolonies.api.colony.guardtype.GuardType;

public class GuardBuildingModule extends AbstractBuildingModule implements IAssignsCitizen
{
    private final GuardType guardType;
    private final Function<IBuilding, Integer> sizeLimit;
    private final List<ICitizenData> assigned = new ArrayList<>();

    public GuardBuildingModule(GuardType guardType, boolean canWorkDuringRain, Function<IBuilding, Integer> sizeLimit)
    {
        this.guardType = guardType;
        this.sizeLimit = sizeLimit;
    }

    /**
     * The citizen works here and gets its job from the guard type's job entry.
     */
    @Override
    public boolean assignCitizen(ICitizenData citizen)
    {
        if (assigned.contains(citizen) || assigned.size() >= sizeLimit.apply(building))
        {
            return false;
        }
        assigned.add(citizen);
        citizen.setWorkBuilding(building);
        citizen.setJob(guardType.getJobEntry().get().produceJob(citizen));
        return true;
    }

    /**
     * The citizen leaves and becomes unemployed.
     */
    @Override
    public boolean removeCitizen(ICitizenData citizen)
    {
        if (!assigned.remove(citizen))
        {
            return false;
        }
        citizen.setJob(null);
        citizen.setWorkBuilding(null);
        return true;
    }
}
