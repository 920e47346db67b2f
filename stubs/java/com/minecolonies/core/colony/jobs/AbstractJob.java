// Stand-in for MineColonies' AbstractJob: a citizen's job, which builds its AI when the citizen's entity exists.
package com.minecolonies.core.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

public abstract class AbstractJob<AI, J extends AbstractJob<AI, J>> implements IJob<AI>
{
    private final ICitizenData citizen;
    private JobEntry entry;
    private AI workerAI;

    public AbstractJob(ICitizenData citizen)
    {
        this.citizen = citizen;
    }

    public abstract AI generateAI();

    @Override
    public ICitizenData getCitizen()
    {
        return citizen;
    }

    @Override
    public final JobEntry getJobRegistryEntry()
    {
        return entry;
    }

    @Override
    public void setRegistryEntry(JobEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public AI createAI()
    {
        workerAI = generateAI();
        return workerAI;
    }

    @Override
    public AI getWorkerAI()
    {
        return workerAI;
    }
}
