// Stand-in for MineColonies' GuardType: a kind of guard, with its job entry and skills.
package com.minecolonies.api.colony.guardtype;

import java.util.function.Supplier;

import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;

import net.minecraft.resources.ResourceLocation;

public class GuardType
{
    /**
     * Keeps the builder itself, so setter calls made after createGuardType still change this guard
     * type. MineColonies copies the values into the guard type.
     */
    private final Builder builder;

    private GuardType(Builder builder)
    {
        this.builder = builder;
    }

    public Supplier<JobEntry> getJobEntry()
    {
        return builder.jobEntry;
    }

    public Skill getPrimarySkill()
    {
        return builder.primarySkill;
    }

    public Class<?> getClazz()
    {
        return builder.clazz;
    }

    public static final class Builder
    {
        private Supplier<JobEntry> jobEntry;
        /**
         * The translation keys, secondary skill, sound name and registry name are stored but never
         * readable here, unlike MineColonies' GuardType, which has getters for them.
         */
        private String jobTranslationKey;
        private String buttonTranslationKey;
        private Skill primarySkill;
        private Skill secondarySkill;
        private String workerSoundName;
        private ResourceLocation registryName;
        private Class<?> clazz;

        public Builder setJobEntry(Supplier<JobEntry> jobEntry)
        {
            this.jobEntry = jobEntry;
            return this;
        }

        public Builder setJobTranslationKey(String key)
        {
            this.jobTranslationKey = key;
            return this;
        }

        public Builder setButtonTranslationKey(String key)
        {
            this.buttonTranslationKey = key;
            return this;
        }

        public Builder setPrimarySkill(Skill skill)
        {
            this.primarySkill = skill;
            return this;
        }

        public Builder setSecondarySkill(Skill skill)
        {
            this.secondarySkill = skill;
            return this;
        }

        public Builder setWorkerSoundName(String name)
        {
            this.workerSoundName = name;
            return this;
        }

        public Builder setRegistryName(ResourceLocation name)
        {
            this.registryName = name;
            return this;
        }

        public Builder setClazz(Class<?> clazz)
        {
            this.clazz = clazz;
            return this;
        }

        public GuardType createGuardType()
        {
            return new GuardType(this);
        }
    }
}
