// Stand-in for MineColonies' citizen data: id, job, work building, status, skills, experience and requests.
package com.minecolonies.api.colony;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.entity.ai.JobStatus;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;

public class ICitizenData
{
    private final int id;
    private final IColony colony;
    private IJob<?> job;
    private IBuilding workBuilding;
    private AbstractEntityCitizen entity;
    private JobStatus jobStatus = JobStatus.IDLE;
    private VisibleCitizenStatus status;
    private double experience;
    private final Map<Skill, Integer> skills = new EnumMap<>(Skill.class);

    public ICitizenData(int id, IColony colony)
    {
        this.id = id;
        this.colony = colony;
    }

    public int getId()
    {
        return id;
    }

    public IColony getColony()
    {
        return colony;
    }

    public IJob<?> getJob()
    {
        return job;
    }

    /**
     * Sets the job; the new job builds its AI when the citizen's entity exists.
     */
    public void setJob(IJob<?> job)
    {
        this.job = job;
        if (job != null && entity != null)
        {
            job.createAI();
        }
    }

    public IBuilding getWorkBuilding()
    {
        return workBuilding;
    }

    public void setWorkBuilding(IBuilding workBuilding)
    {
        this.workBuilding = workBuilding;
    }

    public Optional<AbstractEntityCitizen> getEntity()
    {
        return Optional.ofNullable(entity);
    }

    public void setEntity(AbstractEntityCitizen entity)
    {
        this.entity = entity;
    }

    public JobStatus getJobStatus()
    {
        return jobStatus;
    }

    public void setJobStatus(JobStatus jobStatus)
    {
        this.jobStatus = jobStatus;
    }

    public VisibleCitizenStatus getStatus()
    {
        return status;
    }

    public void setVisibleStatus(VisibleCitizenStatus status)
    {
        this.status = status;
    }

    public double getExperience()
    {
        return experience;
    }

    public void addExperience(double amount)
    {
        experience += amount;
    }

    /**
     * Returns the data itself in this stub, whereas MineColonies returns a separate skill handler
     * object.
     */
    public ICitizenData getCitizenSkillHandler()
    {
        return this;
    }

    public int getLevel(Skill skill)
    {
        return skills.getOrDefault(skill, 1);
    }

    public void setLevel(Skill skill, int level)
    {
        skills.put(skill, level);
    }

    public <R extends IRequestable> IToken<?> createRequestAsync(R requested)
    {
        return colony.getRequestManager().createRequest(this, requested);
    }
}
