// Stand-in for MineColonies' TickingTransition: checked every tickRate ticks; when its condition holds the AI moves on.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

public class TickingTransition<S extends IAIState>
{
    private final S state;
    private final BooleanSupplier condition;
    private final Supplier<S> nextState;
    private final int tickRate;
    private String name = "";

    public TickingTransition(S state, BooleanSupplier condition, Supplier<S> nextState, int tickRate)
    {
        this.state = state;
        this.condition = condition;
        this.nextState = nextState;
        this.tickRate = tickRate;
    }

    public TickingTransition(BooleanSupplier condition, Supplier<S> nextState, int tickRate)
    {
        this(null, condition, nextState, tickRate);
    }

    public TickingTransition<S> withName(String name)
    {
        this.name = name;
        return this;
    }

    public S getState()
    {
        return state;
    }

    public int getTickRate()
    {
        return tickRate;
    }

    public boolean checkCondition()
    {
        return condition.getAsBoolean();
    }

    public S getNextState()
    {
        return nextState.get();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
