// Stand-in for MineColonies' IRequest: one request of a citizen, with its state.
package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.token.IToken;

/**
 * A concrete class whose state starts at CREATED, whereas MineColonies declares IRequest as an
 * interface.
 */
public class IRequest<R extends IRequestable>
{
    private final IToken<?> id;
    private final ICitizenData requester;
    private final R request;
    private RequestState state = RequestState.CREATED;

    public IRequest(IToken<?> id, ICitizenData requester, R request)
    {
        this.id = id;
        this.requester = requester;
        this.request = request;
    }

    public IToken<?> getId()
    {
        return id;
    }

    public ICitizenData getRequester()
    {
        return requester;
    }

    public R getRequest()
    {
        return request;
    }

    public RequestState getState()
    {
        return state;
    }

    public void setState(RequestState state)
    {
        this.state = state;
    }
}
