// Stand-in for MineColonies' IBuildingModuleView: the client view of a module (no client is run here).
package com.minecolonies.api.colony.buildings.views;

public interface IBuildingModuleView
{
}
