// Stand-in for MineColonies' ILocalResearch: one research of a colony.
package com.minecolonies.api.research;

import net.minecraft.resources.ResourceLocation;

public interface ILocalResearch
{
    ResourceLocation getId();
}
