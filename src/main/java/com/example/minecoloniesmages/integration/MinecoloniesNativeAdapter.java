package com.example.minecoloniesmages.integration;

import com.example.minecoloniesmages.registration.ModGuardTypes;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public final class MinecoloniesNativeAdapter
{
    private static final String HOSTILES_MODULE_ID = "hostiles";

    private MinecoloniesNativeAdapter()
    {
    }

    /**
     * Any Throwable, including linkage errors, counts as absent.
     */
    public static boolean isMinecoloniesPresent()
    {
        try
        {
            Class.forName("com.minecolonies.api.IMinecoloniesAPI");
            return true;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    public static boolean isBuildingTypeRegistered(String buildingId)
    {
        return findBuildingEntry(buildingId) != null;
    }

    /**
     * The configured id when registered; else the MineColonies building whose path is the
     * configured path lower-cased without '_' and '-' (guard_tower gives minecolonies:guardtower);
     * else null.
     */
    public static String resolveEffectiveProgressionAnchorBuildingId(String configuredId)
    {
        if (isBuildingTypeRegistered(configuredId))
        {
            return configuredId;
        }
        final ResourceLocation configuredKey = configuredId == null ? null : ResourceLocation.tryParse(configuredId.toLowerCase(Locale.ROOT));
        if (configuredKey == null)
        {
            return null;
        }
        final String alias = "minecolonies:" + configuredKey.getPath().replace("_", "").replace("-", "");
        return isBuildingTypeRegistered(alias) ? alias : null;
    }

    public static boolean hasNativeHudSupport(String buildingId)
    {
        final BuildingEntry entry = findBuildingEntry(buildingId);
        return entry != null && entry.getModuleProducers().stream()
            .anyMatch(producer -> producer.viewProducer() != null && producer.viewProducer().get() != null);
    }

    public static boolean hasNativeMageCommandParity()
    {
        return IMinecoloniesAPI.getInstance().getJobRegistry().containsKey(ModGuardTypes.MAGE_JOB.getId());
    }

    /**
     * Null when the mage has no guard building, the building has no hostiles list, or no entity
     * type has that base class. Otherwise whether the building attacks the type: only a type whose
     * base class is an Enemy and that MineColonies' list, which holds the hostiles it leaves alone,
     * does not name.
     */
    public static Boolean isEntityInBuildingHostilesList(LivingEntity mage, String targetClassName)
    {
        if (!(mage instanceof AbstractEntityCitizen citizen) || citizen.getCitizenData() == null
            || !(citizen.getCitizenData().getWorkBuilding() instanceof AbstractBuildingGuards building))
        {
            return null;
        }
        final EntityListModule hostiles = building.getModuleMatching(EntityListModule.class, module -> HOSTILES_MODULE_ID.equals(module.getId()));
        if (hostiles == null)
        {
            return null;
        }
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE)
        {
            if (type.getBaseClass().getName().equals(targetClassName))
            {
                return Enemy.class.isAssignableFrom(type.getBaseClass()) && !hostiles.isEntityInList(BuiltInRegistries.ENTITY_TYPE.getKey(type));
            }
        }
        return null;
    }

    /**
     * The highest level among the buildings of the anchor id (or, with no anchor id, the guard
     * buildings) of the colony at the position; null outside colonies.
     */
    public static Integer getProgressionLevelAt(Level level, BlockPos pos, String anchorBuildingId)
    {
        final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, pos);
        if (colony == null)
        {
            return null;
        }
        int highest = 0;
        for (IBuilding building : colony.getBuildingManager().getBuildings().values())
        {
            final boolean counts = anchorBuildingId == null
                ? building instanceof AbstractBuildingGuards
                : anchorBuildingId.equals(building.getBuildingType().getRegistryName().toString());
            if (counts)
            {
                highest = Math.max(highest, building.getBuildingLevel());
            }
        }
        return highest;
    }

    private static BuildingEntry findBuildingEntry(String buildingId)
    {
        final ResourceLocation key = buildingId == null ? null : ResourceLocation.tryParse(buildingId);
        return key == null ? null : IMinecoloniesAPI.getInstance().getBuildingRegistry().get(key);
    }
}
