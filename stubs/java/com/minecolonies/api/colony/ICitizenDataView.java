// Stand-in for MineColonies' client-side ICitizenDataView type (no client is run here).
package com.minecolonies.api.colony;

public interface ICitizenDataView
{
}
