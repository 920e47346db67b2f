// Stand-in for MineColonies' colony: id, world, centre, buildings, citizens, requests, statistics and research.
package com.minecolonies.api.colony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.core.colony.requestsystem.RequestManager;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.research.ResearchManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class IColony
{
    private final int id;
    private final ServerLevel world;
    private final BlockPos center;
    private final Map<BlockPos, IBuilding> buildings = new LinkedHashMap<>();
    private final List<ICitizenData> citizens = new ArrayList<>();
    private final RequestManager requestManager = new RequestManager();
    private final ResearchManager researchManager = new ResearchManager(this);
    private final Map<String, Integer> statistics = new HashMap<>();

    public IColony(int id, ServerLevel world, BlockPos center)
    {
        this.id = id;
        this.world = world;
        this.center = center;
    }

    public int getID()
    {
        return id;
    }

    public ResourceKey<Level> getDimension()
    {
        return world.dimension();
    }

    public Level getWorld()
    {
        return world;
    }

    public BlockPos getCenter()
    {
        return center;
    }

    public int getDay()
    {
        return (int) (world.getGameTime() / 24000L);
    }

    /**
     * This stub returns the colony itself as its building, citizen and statistics manager, where
     * MineColonies returns separate manager objects.
     */
    public IColony getBuildingManager()
    {
        return this;
    }

    public Map<BlockPos, IBuilding> getBuildings()
    {
        return buildings;
    }

    /**
     * Builds a building of the entry's type (with its modules) at the position, at the given level.
     */
    public IBuilding placeBuilding(BuildingEntry entry, BlockPos pos, int level)
    {
        IBuilding building = entry.produceBuilding(pos, this);
        building.setBuildingLevel(level);
        buildings.put(pos, building);
        return building;
    }

    public IColony getCitizenManager()
    {
        return this;
    }

    public List<ICitizenData> getCitizens()
    {
        return citizens;
    }

    /**
     * Creates a citizen and spawns its entity at the position.
     */
    public ICitizenData spawnCitizen(BlockPos pos)
    {
        ICitizenData data = new ICitizenData(citizens.size() + 1, this);
        citizens.add(data);
        EntityCitizen entity = new EntityCitizen(ModEntities.CITIZEN, world);
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entity.setCivilianID(data.getId());
        entity.getCitizenColonyHandler().setColonyId(id);
        entity.setCitizenData(data);
        world.addFreshEntity(entity);
        return data;
    }

    public RequestManager getRequestManager()
    {
        return requestManager;
    }

    public ResearchManager getResearchManager()
    {
        return researchManager;
    }

    public IColony getStatisticsManager()
    {
        return this;
    }

    /**
     * The day argument is ignored here and only running totals are kept, unlike MineColonies,
     * which records counts per day.
     */
    public void increment(String stat, int day)
    {
        statistics.merge(stat, 1, Integer::sum);
    }

    public int getStatTotal(String stat)
    {
        return statistics.getOrDefault(stat, 0);
    }

    /**
     * Claims a fixed square of 64 blocks each way around the centre, where MineColonies decides by
     * claimed chunks.
     */
    public boolean isCoordInColony(Level level, BlockPos pos)
    {
        return level == world && Math.abs(pos.getX() - center.getX()) <= 64 && Math.abs(pos.getZ() - center.getZ()) <= 64;
    }
}
