// Stand-in for MineColonies' AttackMoveAI: while ATTACKING, attacks in reach after each delay and moves into position otherwise.
package com.minecolonies.core.entity.ai.combat;

import com.minecolonies.api.entity.ai.combat.CombatAIStates;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public abstract class AttackMoveAI<T extends Mob> extends TargetAI<T>
{
    private long nextAttackTime;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected AttackMoveAI(T owner, ITickRateStateMachine stateMachine)
    {
        super(owner, stateMachine);
        stateMachine.addTransition(new TickingTransition<IAIState>(CombatAIStates.ATTACKING, this::tryAttack, stateMachine::getInitialState, 5));
        stateMachine.addTransition(new TickingTransition<IAIState>(CombatAIStates.ATTACKING, this::move, () -> null, 10));
    }

    /**
     * True (leave ATTACKING) once no target is left; otherwise attacks when ready and in reach.
     */
    private boolean tryAttack()
    {
        if (!checkForTarget())
        {
            return true;
        }
        long now = user.level().getGameTime();
        if (canAttack() && now >= nextAttackTime && isInAttackDistance(target))
        {
            doAttack(target);
            nextAttackTime = now + getAttackDelay();
        }
        return false;
    }

    private boolean move()
    {
        if (target != null && !isInAttackDistance(target))
        {
            moveInAttackPosition(target);
        }
        return false;
    }

    public boolean canAttack()
    {
        return true;
    }

    protected abstract void doAttack(LivingEntity target);

    protected boolean isInAttackDistance(LivingEntity target)
    {
        return user.distanceTo(target) <= getAttackDistance();
    }

    protected double getAttackDistance()
    {
        return 5;
    }

    protected int getAttackDelay()
    {
        return 40;
    }

    protected PathResult moveInAttackPosition(LivingEntity target)
    {
        user.getNavigation().moveTo(target, 1.0);
        return null;
    }
}
