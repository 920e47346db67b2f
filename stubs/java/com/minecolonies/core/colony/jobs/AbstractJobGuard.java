// Stand-in for MineColonies' AbstractJobGuard: a guard job, whose AI is its guard AI.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;

public abstract class AbstractJobGuard<J extends AbstractJobGuard<J>>
    extends AbstractJob<AbstractEntityAIGuard<J, ? extends AbstractBuildingGuards>, J>
{
    private boolean asleep;

    public AbstractJobGuard(ICitizenData citizen)
    {
        super(citizen);
    }

    protected abstract AbstractEntityAIGuard<J, ? extends AbstractBuildingGuards> generateGuardAI();

    @Override
    public AbstractEntityAIGuard<J, ? extends AbstractBuildingGuards> generateAI()
    {
        return generateGuardAI();
    }

    public boolean isAsleep()
    {
        return asleep;
    }

    public void setAsleep(boolean asleep)
    {
        this.asleep = asleep;
    }
}
