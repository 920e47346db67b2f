// Stand-in for MineColonies' ModBuildings: the guard tower, barracks tower and town hall entries, registered by MineColonies.
package com.minecolonies.api.colony.buildings;

import java.util.List;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModBuildings
{
    private static final ResourceLocation REGISTRY = ResourceLocation.fromNamespaceAndPath("minecolonies", "buildings");

    public static final DeferredHolder<BuildingEntry, BuildingEntry> guardTower = DeferredHolder.create(REGISTRY, id("guardtower"));
    public static final DeferredHolder<BuildingEntry, BuildingEntry> barracksTower = DeferredHolder.create(REGISTRY, id("barrackstower"));
    public static final DeferredHolder<BuildingEntry, BuildingEntry> townHall = DeferredHolder.create(REGISTRY, id("townhall"));

    private ModBuildings()
    {
    }

    private static ResourceLocation id(String path)
    {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", path);
    }

    public static void register()
    {
        Registry<BuildingEntry> registry = IMinecoloniesAPI.getInstance().getBuildingRegistry();
        for (DeferredHolder<BuildingEntry, BuildingEntry> guardBuilding : List.of(guardTower, barracksTower))
        {
            // Both guard buildings are built as the plain guard building with only two modules,
            // and the town hall as an empty building with no modules, unlike MineColonies' own
            // building classes.
            Registry.register(registry, guardBuilding.getId(), new BuildingEntry(guardBuilding.getId(), AbstractBuildingGuards::new,
                List.of(BuildingModules.GUARD_ENTITY_LIST, BuildingModules.STATS_MODULE)));
        }
        Registry.register(registry, townHall.getId(), new BuildingEntry(townHall.getId(), (colony, pos) -> new AbstractBuilding(colony, pos) {}, List.of()));
    }
}
