// Stand-in for MineColonies' TargetAI: keeps a combat target (mirrored as the mob's target), checks it and searches for a new one.
package com.minecolonies.core.entity.ai.combat;

import com.minecolonies.api.entity.ai.combat.CombatAIStates;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

public abstract class TargetAI<T extends Mob>
{
    protected final T user;
    protected LivingEntity target;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected TargetAI(T owner, ITickRateStateMachine stateMachine)
    {
        this.user = owner;
        stateMachine.addTransition(new TickingTransition<>(CombatAIStates.NO_TARGET, this::checkForTarget, () -> CombatAIStates.ATTACKING, 5));
        stateMachine.addTransition(new TickingTransition<>(CombatAIStates.NO_TARGET, this::searchNearbyTarget, () -> CombatAIStates.ATTACKING, 80));
    }

    /**
     * Keeps a living, attackable target within persecution distance, or takes over the mob's own
     * target; a target that died is reported to onTargetDied first.
     */
    protected boolean checkForTarget()
    {
        if (target != null && target.getHealth() <= 0.0f)
        {
            LivingEntity dead = target;
            setTarget(null);
            onTargetDied(dead);
        }
        if (target == null && user.getTarget() != null && user.getTarget().isAlive() && isAttackableTarget(user.getTarget()))
        {
            setTarget(user.getTarget());
        }
        if (target != null && (!target.isAlive() || target.level() != user.level() || !isWithinPersecutionDistance(target)))
        {
            setTarget(null);
        }
        return target != null;
    }

    /**
     * Takes the closest living, attackable entity in sight within the search box.
     */
    protected boolean searchNearbyTarget()
    {
        if (checkForTarget())
        {
            return true;
        }
        LivingEntity closest = null;
        for (LivingEntity entity : user.level().getEntitiesOfClass(LivingEntity.class,
            user.getBoundingBox().inflate(getSearchRange(), getYSearchRange(), getSearchRange())))
        {
            if (entity != user && entity.isAlive() && !skipSearch(entity) && isAttackableTarget(entity)
                && user.getSensing().hasLineOfSight(entity) && (closest == null || user.distanceToSqr(entity) < user.distanceToSqr(closest)))
            {
                closest = entity;
            }
        }
        if (closest != null)
        {
            setTarget(closest);
        }
        return target != null;
    }

    private void setTarget(LivingEntity newTarget)
    {
        if (newTarget != target)
        {
            target = newTarget;
            user.setTarget(newTarget);
            onTargetChange(newTarget);
        }
    }

    protected void onTargetChange(LivingEntity newTarget)
    {
    }

    protected void onTargetDied(LivingEntity entity)
    {
    }

    protected boolean isAttackableTarget(LivingEntity entity)
    {
        return entity instanceof Enemy;
    }

    protected boolean isWithinPersecutionDistance(LivingEntity target)
    {
        return true;
    }

    protected boolean skipSearch(LivingEntity entity)
    {
        return false;
    }

    protected int getSearchRange()
    {
        return 16;
    }

    protected int getYSearchRange()
    {
        return 3;
    }
}
