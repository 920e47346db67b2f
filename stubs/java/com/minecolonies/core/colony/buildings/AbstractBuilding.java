// Stand-in for MineColonies' AbstractBuilding: level, modules, the citizens' requests and the items workers keep.
package com.minecolonies.core.colony.buildings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAltersRequiredItems;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractBuilding implements IBuilding
{
    private final IColony colony;
    private final BlockPos position;
    private BuildingEntry type;
    private int level;
    private final Map<String, IBuildingModule> modules = new LinkedHashMap<>();

    protected AbstractBuilding(IColony colony, BlockPos position)
    {
        this.colony = colony;
        this.position = position;
    }

    @Override
    public IColony getColony()
    {
        return colony;
    }

    @Override
    public BlockPos getPosition()
    {
        return position;
    }

    @Override
    public BuildingEntry getBuildingType()
    {
        return type;
    }

    public void setBuildingType(BuildingEntry type)
    {
        this.type = type;
    }

    @Override
    public int getBuildingLevel()
    {
        return level;
    }

    @Override
    public void setBuildingLevel(int level)
    {
        this.level = level;
    }

    @Override
    public int getBuildingLevelEquivalent()
    {
        return level;
    }

    public void registerModule(String key, IBuildingModule module)
    {
        module.setBuilding(this);
        modules.put(key, module);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <M extends IBuildingModule> M getModule(BuildingEntry.ModuleProducer<M, ?> producer)
    {
        return (M) modules.get(producer.key());
    }

    @Override
    public <M> M getModuleMatching(Class<M> type, Predicate<? super M> filter)
    {
        return modules.values().stream().filter(type::isInstance).map(type::cast).filter(filter).findFirst().orElse(null);
    }

    /**
     * Items a worker keeps when its inventory is cleared, by predicate: the amount to keep.
     */
    public Map<Predicate<ItemStack>, Integer> getRequiredItemsAndAmount()
    {
        Map<Predicate<ItemStack>, Integer> kept = new LinkedHashMap<>();
        // The boolean each module passes to the consumer is dropped in this stub, so only amounts
        // are kept; MineColonies keeps that flag beside each amount.
        modules.values().stream().filter(IAltersRequiredItems.class::isInstance).map(IAltersRequiredItems.class::cast)
            .forEach(module -> module.alterItemsToBeKept((predicate, amount, includeTools) -> kept.put(predicate, amount)));
        return kept;
    }

    public <R> ImmutableList<IRequest<? extends R>> getOpenRequestsOfTypeFiltered(ICitizenData citizen, TypeToken<R> type, Predicate<IRequest<? extends R>> filter)
    {
        return requestsOfType(citizen, type, filter, true);
    }

    public <R> ImmutableList<IRequest<? extends R>> getCompletedRequestsOfTypeFiltered(ICitizenData citizen, TypeToken<R> type, Predicate<IRequest<? extends R>> filter)
    {
        return requestsOfType(citizen, type, filter, false);
    }

    @SuppressWarnings("unchecked")
    private <R> ImmutableList<IRequest<? extends R>> requestsOfType(ICitizenData citizen, TypeToken<R> type, Predicate<IRequest<? extends R>> filter, boolean open)
    {
        ImmutableList.Builder<IRequest<? extends R>> found = ImmutableList.builder();
        for (IRequest<?> request : colony.getRequestManager().getRequestsOf(citizen))
        {
            boolean stateMatches = open ? request.getState().isOpen() : request.getState() == RequestState.COMPLETED;
            if (stateMatches && type.getRawType().isInstance(request.getRequest()) && filter.test((IRequest<? extends R>) request))
            {
                found.add((IRequest<? extends R>) request);
            }
        }
        return found.build();
    }
}
