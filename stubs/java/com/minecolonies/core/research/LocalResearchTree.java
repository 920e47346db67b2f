// Stand-in for MineColonies' LocalResearchTree: which researches a colony has completed; they can be finished and reset.
package com.minecolonies.core.research;

import java.util.HashSet;
import java.util.Set;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.research.ILocalResearch;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class LocalResearchTree
{
    public final IColony colony;
    private final Set<ResourceLocation> completed = new HashSet<>();

    public LocalResearchTree(IColony colony)
    {
        this.colony = colony;
    }

    public void finishResearch(ResourceLocation id)
    {
        completed.add(id);
    }

    public void attemptResetResearch(Player player, IColony colony, ILocalResearch research)
    {
        completed.remove(research.getId());
    }

    public boolean hasCompletedResearch(ResourceLocation id)
    {
        return completed.contains(id);
    }

    public ILocalResearch getResearch(ResourceLocation id)
    {
        // Any id gives a research object in this stub, even one never started, while MineColonies'
        // tree looks the id up in the research it holds.
        return () -> id;
    }
}
