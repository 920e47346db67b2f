// Stand-in for MineColonies' IAssignsCitizen: a module citizens are hired into.
package com.minecolonies.api.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;

public interface IAssignsCitizen
{
    boolean assignCitizen(ICitizenData citizen);

    boolean removeCitizen(ICitizenData citizen);
}
