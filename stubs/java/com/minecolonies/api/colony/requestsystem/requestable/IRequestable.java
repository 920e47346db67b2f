// Stand-in for MineColonies' IRequestable: something a citizen can request.
package com.minecolonies.api.colony.requestsystem.requestable;

public interface IRequestable
{
}
