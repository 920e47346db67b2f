// Stand-in for MineColonies' research manager: holds the colony's research tree.
package com.minecolonies.core.research;

import com.minecolonies.api.colony.IColony;

public class ResearchManager
{
    private final LocalResearchTree tree;

    public ResearchManager(IColony colony)
    {
        this.tree = new LocalResearchTree(colony);
    }

    public LocalResearchTree getResearchTree()
    {
        return tree;
    }
}
