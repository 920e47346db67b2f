// Stand-in for MineColonies' AIWorkerState: the worker AI states the stand-in guard AI uses.
package com.minecolonies.api.entity.ai.statemachine.states;

public enum AIWorkerState implements IAIState
{
    DECIDE
}
