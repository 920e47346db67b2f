// Stand-in for MineColonies' client-side IColonyView type (no client is run here).
package com.minecolonies.api.colony;

public interface IColonyView
{
}
