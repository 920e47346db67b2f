// Stand-in for MineColonies' BuildingModules: the module producers the guard buildings start with.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.buildings.views.IBuildingModuleView;

public final class BuildingModules
{
    public static final BuildingEntry.ModuleProducer<BuildingStatisticsModule, IBuildingModuleView> STATS_MODULE =
        new BuildingEntry.ModuleProducer<>("stats", BuildingStatisticsModule::new, () -> () -> new IBuildingModuleView() {});
    public static final BuildingEntry.ModuleProducer<EntityListModule, IBuildingModuleView> GUARD_ENTITY_LIST =
        new BuildingEntry.ModuleProducer<>("hostiles", () -> new EntityListModule("hostiles"), () -> () -> new IBuildingModuleView() {});

    private BuildingModules()
    {
    }
}
