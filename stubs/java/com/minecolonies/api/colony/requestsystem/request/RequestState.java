// Stand-in for MineColonies' RequestState.
package com.minecolonies.api.colony.requestsystem.request;

public enum RequestState
{
    /**
     * Only four states here; MineColonies' RequestState has more.
     */
    CREATED,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED;

    public boolean isOpen()
    {
        return this == CREATED || this == IN_PROGRESS;
    }
}
