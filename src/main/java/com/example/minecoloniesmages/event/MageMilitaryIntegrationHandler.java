/*
 * Fits mages into MineColonies' guard buildings and records their state per colony.
 * ensureMageModulesRegistered adds a mage module producer to the guard tower and barracks tower
 * entries. register subscribes onEntityJoinLevel on the game bus: each mage citizen that joins a
 * server level is checked against the config's research rule and is either recorded or dismissed
 * in MageCitizenPersistenceData. Records are keyed by dimension and colony id.
 * onResearchStateChanged updates the same records when a colony's research changes, and both paths
 * use dismiss.
 */
package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.MageGuardBuildingModule;
import com.example.minecoloniesmages.registration.ModGuardTypes;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.views.CombinedHiringLimitModuleView;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Puts the mage module on the guard buildings and keeps mage troops in step with the colony's
 * combat research, recorded in MageCitizenPersistenceData.
 */
public final class MageMilitaryIntegrationHandler
{
    /**
     * Set once by the synchronized method and never cleared.
     */
    private static boolean mageModulesRegistered;

    private MageMilitaryIntegrationHandler()
    {
    }

    /**
     * Adds the mage module to the guard tower and the barracks tower once; later calls do nothing.
     */
    public static synchronized void ensureMageModulesRegistered()
    {
        if (mageModulesRegistered)
        {
            return;
        }
        mageModulesRegistered = true;
        // The module is named mage_work, and its function returns 1 for any building. Its view
        // producer gives each of these entries a module with a view, which is what
        // hasNativeHudSupport looks for.
        for (BuildingEntry building : List.of(ModBuildings.guardTower.get(), ModBuildings.barracksTower.get()))
        {
            building.getModuleProducers().add(new BuildingEntry.ModuleProducer<>("mage_work",
                () -> new MageGuardBuildingModule(ModGuardTypes.MAGE.get(), true, b -> 1),
                () -> CombinedHiringLimitModuleView::new));
        }
    }

    public static void register()
    {
        NeoForge.EVENT_BUS.addListener(MageMilitaryIntegrationHandler::onEntityJoinLevel);
    }

    /**
     * A mage joining a server level is recorded, or dismissed while its colony lacks the required
     * combat research.
     */
    private static void onEntityJoinLevel(EntityJoinLevelEvent event)
    {
        // Client levels and entities that are not citizens are ignored, so records change only on
        // the server.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof AbstractEntityCitizen citizen))
        {
            return;
        }
        final ICitizenData data = citizen.getCitizenData();
        // A citizen with no data, no colony, or a job other than mage is ignored.
        if (data == null || !(data.getJob() instanceof JobMage) || data.getColony() == null)
        {
            return;
        }
        final MageCitizenPersistenceData records = MageCitizenPersistenceData.get(level);
        // This runs on every join. A mage that joins a colony without the research is dismissed
        // again each time and is never recorded as a mage.
        if (isCombatResearchMissing(data.getColony()))
        {
            dismiss(records, data);
            return;
        }
        records.addMageCitizen(colonyKey(data.getColony()), data.getId());
    }

    /**
     * Completing the research lifts the colony's dismissals; resetting it dismisses its mages.
     */
    public static void onResearchStateChanged(IColony colony, boolean completed)
    {
        if (!(colony.getWorld() instanceof ServerLevel level))
        {
            return;
        }
        final MageCitizenPersistenceData records = MageCitizenPersistenceData.get(level);
        // Walks a copy of the citizen list, so changes to the colony's citizens made while
        // dismissing cannot disturb the loop.
        for (ICitizenData citizen : List.copyOf(colony.getCitizenManager().getCitizens()))
        {
            // On completion, every citizen's dismissal is cleared, mage or not, and no one is
            // re-hired. On reset, only mages are dismissed, and the config's requirement switch is
            // not consulted.
            if (completed)
            {
                records.clearDismissal(colonyKey(colony), citizen.getId());
            }
            else if (citizen.getJob() instanceof JobMage)
            {
                dismiss(records, citizen);
            }
        }
    }

    /**
     * The citizen leaves its mage module, unemployed, and is recorded as dismissed.
     */
    private static void dismiss(MageCitizenPersistenceData records, ICitizenData citizen)
    {
        // A citizen with no work building, or whose building has no mage module, keeps its place
        // but is still recorded as dismissed.
        if (citizen.getWorkBuilding() != null)
        {
            final MageGuardBuildingModule module = citizen.getWorkBuilding().getModuleMatching(MageGuardBuildingModule.class, m -> true);
            if (module != null)
            {
                module.removeCitizen(citizen);
            }
        }
        records.dismissMageCitizen(colonyKey(citizen.getColony()), citizen.getId());
    }

    private static boolean isCombatResearchMissing(IColony colony)
    {
        // False whenever the requirement is switched off; otherwise the research id is read from
        // the config on each call.
        return MageIntegrationConfig.REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS.get()
            && !colony.getResearchManager().getResearchTree().hasCompletedResearch(ResourceLocation.tryParse(MageIntegrationConfig.COMBAT_RESEARCH_ID.get()));
    }

    private static String colonyKey(IColony colony)
    {
        // Keys take the form minecraft:overworld|3, so colonies with the same id in different
        // dimensions stay apart.
        return colony.getDimension().location() + "|" + colony.getID();
    }
}
