// Stand-in for MineColonies' JobStatus: how a citizen's work is going.
package com.minecolonies.api.entity.ai;

public enum JobStatus
{
    IDLE,
    WORKING,
    STUCK
}
