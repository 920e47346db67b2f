// Stand-in for MineColonies' JobEntry: produces a job for a citizen.
package com.minecolonies.api.colony.jobs.registry;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.IJobView;

import net.minecraft.resources.ResourceLocation;

public class JobEntry
{
    private final Function<ICitizenData, IJob<?>> jobProducer;
    /**
     * Stored but never handed out, unlike MineColonies' JobEntry, which returns it through
     * getJobViewProducer.
     */
    private final Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer;
    private final ResourceLocation registryName;

    private JobEntry(Builder builder)
    {
        this.jobProducer = builder.jobProducer;
        this.jobViewProducer = builder.jobViewProducer;
        this.registryName = builder.registryName;
    }

    public IJob<?> produceJob(ICitizenData citizen)
    {
        IJob<?> job = jobProducer.apply(citizen);
        job.setRegistryEntry(this);
        return job;
    }

    public ResourceLocation getRegistryName()
    {
        return registryName;
    }

    public String getTranslationKey()
    {
        return "com." + registryName.getNamespace() + ".job." + registryName.getPath();
    }

    public static final class Builder
    {
        private Function<ICitizenData, IJob<?>> jobProducer;
        private Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer;
        private ResourceLocation registryName;

        public Builder setJobProducer(Function<ICitizenData, IJob<?>> jobProducer)
        {
            this.jobProducer = jobProducer;
            return this;
        }

        public Builder setJobViewProducer(Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer)
        {
            this.jobViewProducer = jobViewProducer;
            return this;
        }

        public Builder setRegistryName(ResourceLocation registryName)
        {
            this.registryName = registryName;
            return this;
        }

        public JobEntry createJobEntry()
        {
            return new JobEntry(this);
        }
    }
}
