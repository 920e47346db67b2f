// Stand-in for MineColonies' CombatAIStates.
package com.minecolonies.api.entity.ai.combat;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

public enum CombatAIStates implements IAIState
{
    NO_TARGET,
    ATTACKING
}
