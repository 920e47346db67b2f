// Stand-in for MineColonies' tick-rate state machine: group transitions of the current state first, then its own; the first that fires wins.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import java.util.ArrayList;
import java.util.List;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.core.entity.ai.BehaviourStateGroup;

/**
 * A class here, whereas MineColonies declares ITickRateStateMachine as an interface implemented by
 * TickRateStateMachine.
 */
public class ITickRateStateMachine<S extends IAIState>
{
    private final S initialState;
    private S state;
    private final List<TickingTransition<S>> transitions = new ArrayList<>();
    private final List<BehaviourStateGroup> groupOf = new ArrayList<>();
    private final List<TickingTransition<S>> groupTransitions = new ArrayList<>();
    private long tickCount;

    public ITickRateStateMachine(S initialState)
    {
        this.initialState = initialState;
        this.state = initialState;
    }

    public void addTransition(TickingTransition<S> transition)
    {
        transitions.add(transition);
    }

    public void addTransitionGroup(BehaviourStateGroup group, TickingTransition<S> transition)
    {
        groupOf.add(group);
        groupTransitions.add(transition);
    }

    public S getState()
    {
        return state;
    }

    public S getInitialState()
    {
        return initialState;
    }

    public void tick()
    {
        tickCount++;
        for (int i = 0; i < groupTransitions.size(); i++)
        {
            if (groupOf.get(i).contains(state) && fire(groupTransitions.get(i)))
            {
                return;
            }
        }
        for (TickingTransition<S> transition : List.copyOf(transitions))
        {
            if (transition.getState() == state && fire(transition))
            {
                return;
            }
        }
    }

    private boolean fire(TickingTransition<S> transition)
    {
        // A condition that throws escapes tick here, whereas MineColonies' state machines catch it
        // and pass it to their exception handler.
        if (tickCount % transition.getTickRate() != 0 || !transition.checkCondition())
        {
            return false;
        }
        S next = transition.getNextState();
        if (next != null)
        {
            state = next;
        }
        return true;
    }
}
