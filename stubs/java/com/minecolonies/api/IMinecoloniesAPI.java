// Stand-in for MineColonies' API entry point: its registries, named in the registry of registries.
package com.minecolonies.api;

import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.guardtype.GuardType;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * A concrete class with one eager singleton here, whereas MineColonies declares IMinecoloniesAPI
 * as an interface and supplies the instance itself.
 */
public final class IMinecoloniesAPI
{
    private static final IMinecoloniesAPI INSTANCE = new IMinecoloniesAPI();

    /**
     * These four registries are made and added to the root registry as soon as the singleton is
     * built, not in NeoForge's registry-creation event as MineColonies does.
     */
    private final Registry<BuildingEntry> buildings = create("buildings");
    private final Registry<JobEntry> jobs = create("jobs");
    private final Registry<GuardType> guardTypes = create("guardtypes");
    private final Registry<EquipmentTypeEntry> equipmentTypes = create("equipmenttypes");

    private static <T> Registry<T> create(String name)
    {
        return Registry.register(BuiltInRegistries.REGISTRY, ResourceLocation.fromNamespaceAndPath("minecolonies", name), new Registry<>());
    }

    public static IMinecoloniesAPI getInstance()
    {
        return INSTANCE;
    }

    public Registry<BuildingEntry> getBuildingRegistry()
    {
        return buildings;
    }

    public Registry<JobEntry> getJobRegistry()
    {
        return jobs;
    }

    public Registry<GuardType> getGuardTypeRegistry()
    {
        return guardTypes;
    }

    public Registry<EquipmentTypeEntry> getEquipmentTypeRegistry()
    {
        return equipmentTypes;
    }
}
