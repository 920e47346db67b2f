// Stand-in for MineColonies' CombinedHiringLimitModuleView: the client view of a guard hiring module (no client is run here).
package com.minecolonies.core.colony.buildings.views;

import com.minecolonies.api.colony.buildings.views.IBuildingModuleView;

public class CombinedHiringLimitModuleView implements IBuildingModuleView
{
}
