// Stand-in for MineColonies' IAIState: a state of a citizen's AI.
package com.minecolonies.api.entity.ai.statemachine.states;

public interface IAIState
{
}
