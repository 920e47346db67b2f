// Stand-in for MineColonies' BuildingEntry: a building type that produces buildings with its live list of module producers.
package com.minecolonies.api.colony.buildings.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.views.IBuildingModuleView;
import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class BuildingEntry
{
    private final ResourceLocation registryName;
    private final BiFunction<IColony, BlockPos, AbstractBuilding> buildingProducer;
    private final List<ModuleProducer<?, ?>> moduleProducers = new ArrayList<>();

    public BuildingEntry(ResourceLocation registryName, BiFunction<IColony, BlockPos, AbstractBuilding> buildingProducer, List<ModuleProducer<?, ?>> modules)
    {
        this.registryName = registryName;
        this.buildingProducer = buildingProducer;
        this.moduleProducers.addAll(modules);
    }

    public ResourceLocation getRegistryName()
    {
        return registryName;
    }

    public List<ModuleProducer<?, ?>> getModuleProducers()
    {
        return moduleProducers;
    }

    public IBuilding produceBuilding(BlockPos pos, IColony colony)
    {
        AbstractBuilding building = buildingProducer.apply(colony, pos);
        building.setBuildingType(this);
        for (ModuleProducer<?, ?> producer : moduleProducers)
        {
            // Every producer's module supplier is called and registered under its key.
            // MineColonies skips producers that have no server module, so here a producer with a
            // null module supplier throws.
            building.registerModule(producer.key(), producer.moduleProducer().get());
        }
        return building;
    }

    public record ModuleProducer<M extends IBuildingModule, V extends IBuildingModuleView>(
        String key, Supplier<M> moduleProducer, Supplier<Supplier<V>> viewProducer)
    {
    }
}
