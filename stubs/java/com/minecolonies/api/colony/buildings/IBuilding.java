// Stand-in for MineColonies' IBuilding: a colony building with a level and modules.
package com.minecolonies.api.colony.buildings;

import java.util.function.Predicate;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;

import net.minecraft.core.BlockPos;

public interface IBuilding
{
    IColony getColony();

    BlockPos getPosition();

    BuildingEntry getBuildingType();

    int getBuildingLevel();

    void setBuildingLevel(int level);

    int getBuildingLevelEquivalent();

    <M extends IBuildingModule> M getModule(BuildingEntry.ModuleProducer<M, ?> producer);

    <M> M getModuleMatching(Class<M> type, Predicate<? super M> filter);
}
