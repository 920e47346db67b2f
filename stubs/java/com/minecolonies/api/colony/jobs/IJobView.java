// Stand-in for MineColonies' client-side IJobView type (no client is run here).
package com.minecolonies.api.colony.jobs;

public interface IJobView
{
}
