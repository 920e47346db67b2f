// Stand-in for MineColonies' building statistics module: counts per statistic id.
package com.minecolonies.core.colony.buildings.modules;

import java.util.HashMap;
import java.util.Map;

public class BuildingStatisticsModule extends AbstractBuildingModule
{
    private final Map<String, Integer> counts = new HashMap<>();

    public void increment(String id)
    {
        counts.merge(id, 1, Integer::sum);
    }

    public int getStatTotal(String id)
    {
        return counts.getOrDefault(id, 0);
    }
}
