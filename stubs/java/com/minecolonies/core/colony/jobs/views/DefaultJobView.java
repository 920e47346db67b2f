// Stand-in for MineColonies' DefaultJobView: the client view of a job (no client is run here).
package com.minecolonies.core.colony.jobs.views;

import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.jobs.IJobView;

public class DefaultJobView implements IJobView
{
    public DefaultJobView(IColonyView colony, ICitizenDataView citizen)
    {
    }
}
