/*
 * Declares the mage job and the mage guard type through two DeferredRegisters on MineColonies'
 * jobs and guardtypes registries. Both entries are built lazily when those registries fire on the
 * mod bus passed to register. The guard type reaches the job through the MAGE_JOB holder, so the
 * job entry is built only once.
 */
package com.example.minecoloniesmages.registration;

import com.example.minecoloniesmages.MinecoloniesMagesMod;
import com.example.minecoloniesmages.job.JobMage;
import com.minecolonies.api.colony.guardtype.GuardType;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.core.colony.jobs.views.DefaultJobView;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mage job entry goes into MineColonies' job registry and the mage guard type into its guard
 * type registry.
 */
public final class ModGuardTypes
{
    private static final DeferredRegister<JobEntry> JOBS =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecolonies", "jobs"), MinecoloniesMagesMod.MOD_ID);
    private static final DeferredRegister<GuardType> GUARD_TYPES =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecolonies", "guardtypes"), MinecoloniesMagesMod.MOD_ID);

    /**
     * Each citizen given this job gets a JobMage built from its citizen data and shown with the
     * default job view. Its id is what hasNativeMageCommandParity looks up in the job registry.
     */
    public static final DeferredHolder<JobEntry, JobEntry> MAGE_JOB = JOBS.register("mage", () -> new JobEntry.Builder()
        .setJobProducer(JobMage::new)
        .setJobViewProducer(() -> DefaultJobView::new)
        .setRegistryName(ResourceLocation.fromNamespaceAndPath(MinecoloniesMagesMod.MOD_ID, "mage"))
        .createJobEntry());

    /**
     * The guard type's registry name matches the job's: mage in this mod's namespace. It reuses
     * the druid worker sound.
     */
    public static final DeferredHolder<GuardType, GuardType> MAGE = GUARD_TYPES.register("mage", () -> new GuardType.Builder()
        .setJobEntry(MAGE_JOB)
        .setJobTranslationKey("com.minecoloniesmages.job.mage")
        .setButtonTranslationKey("com.minecoloniesmages.gui.workerhuts.mage")
        .setPrimarySkill(Skill.Mana)
        .setSecondarySkill(Skill.Focus)
        .setWorkerSoundName("druid")
        .setRegistryName(ResourceLocation.fromNamespaceAndPath(MinecoloniesMagesMod.MOD_ID, "mage"))
        .setClazz(JobMage.class)
        .createGuardType());

    private ModGuardTypes()
    {
    }

    /**
     * Both registers must be attached before the mod bus fires registration; MagesExample does
     * this by constructing the mods before posting any RegisterEvent.
     */
    public static void register(IEventBus modEventBus)
    {
        JOBS.register(modEventBus);
        GUARD_TYPES.register(modEventBus);
    }
}
