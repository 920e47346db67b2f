// Stand-in for MineColonies' request manager: a colony's requests with their states, and delivery into the requester's inventory.
package com.minecolonies.core.colony.requestsystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.inventory.InventoryCitizen;

import net.minecraft.world.item.ItemStack;

public class RequestManager
{
    private final List<IRequest<?>> requests = new ArrayList<>();

    public <R extends IRequestable> IToken<UUID> createRequest(ICitizenData requester, R requested)
    {
        Token token = new Token(UUID.randomUUID());
        requests.add(new IRequest<>(token, requester, requested));
        System.out.println("[request] " + requester.getEntity().map(e -> e.getName().getString()).orElse("citizen " + requester.getId())
            + " requests " + requested.getClass().getSimpleName() + (requested instanceof com.minecolonies.api.colony.requestsystem.requestable.StackList list ? " '" + list.getDescription() + "'" : ""));
        return token;
    }

    public IRequest<?> getRequestForToken(IToken<?> token)
    {
        return requests.stream().filter(r -> r.getId().equals(token)).findFirst().orElse(null);
    }

    public void updateRequestState(IToken<?> token, RequestState state)
    {
        IRequest<?> request = getRequestForToken(token);
        if (request != null)
        {
            request.setState(state);
            System.out.println("[request] " + request.getRequest().getClass().getSimpleName() + " request " + state);
        }
    }

    public List<IRequest<?>> getRequestsOf(ICitizenData citizen)
    {
        return requests.stream().filter(r -> r.getRequester() == citizen).toList();
    }

    /**
     * A courier brings the stack to the requester: it goes into the first empty slot of its inventory.
     */
    public void deliver(IToken<?> token, ItemStack stack)
    {
        IRequest<?> request = getRequestForToken(token);
        request.getRequester().getEntity().ifPresent(citizen -> {
            InventoryCitizen inventory = citizen.getInventoryCitizen();
            for (int slot = 0; slot < inventory.getSlots(); slot++)
            {
                if (inventory.getStackInSlot(slot).isEmpty())
                {
                    inventory.setStackInSlot(slot, stack);
                    System.out.println("[request] delivered " + stack + " to " + citizen.getName().getString());
                    return;
                }
            }
        });
    }

    private record Token(UUID getIdentifier) implements IToken<UUID>
    {
    }
}
