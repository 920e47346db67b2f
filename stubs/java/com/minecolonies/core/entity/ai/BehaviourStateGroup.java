// Stand-in for MineColonies' BehaviourStateGroup: transitions shared by a set of AI states.
package com.minecolonies.core.entity.ai;

import java.util.Set;

import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

public enum BehaviourStateGroup
{
    GUARD_ABORT_AND_FIGHT(AIWorkerState.DECIDE);

    private final Set<IAIState> states;

    BehaviourStateGroup(IAIState... states)
    {
        this.states = Set.of(states);
    }

    public boolean contains(IAIState state)
    {
        return states.contains(state);
    }
}
