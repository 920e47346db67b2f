// Stand-in for MineColonies' IJob: a citizen's job.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.jobs.registry.JobEntry;

public interface IJob<AI>
{
    ICitizenData getCitizen();

    JobEntry getJobRegistryEntry();

    void setRegistryEntry(JobEntry entry);

    /**
     * Builds the job's AI for the citizen's entity; null when the job has none.
     */
    AI createAI();

    AI getWorkerAI();
}
