/*
 * MAGE_JOB in ModGuardTypes creates one of these for each citizen given the job, through
 * JobMage::new.
 */
package com.example.minecoloniesmages.job;

import com.example.minecoloniesmages.entity.ai.guard.EntityAIMage;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;

/**
 * The mage guard job, whose AI is EntityAIMage.
 */
public class JobMage extends AbstractJobGuard<JobMage>
{
    public JobMage(final ICitizenData entity)
    {
        super(entity);
    }

    /**
     * Returns a new AI on each call, bound to this job instance.
     */
    @Override
    public AbstractEntityAIGuard<JobMage, ? extends AbstractBuildingGuards> generateGuardAI()
    {
        return new EntityAIMage(this);
    }
}
