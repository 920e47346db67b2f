/*
 * Checks that MineColonies' combat research gates mage troops. Resetting it strips the colony's
 * mage jobs and marks them dismissed in the mod's saved data, and a mage joining without it is
 * dismissed. That record survives a reload, and finishing the research again lets a reassigned
 * citizen take the mage job. Resetting other research, or turning the requirement off, leaves
 * mages alone. rejoin replays joining by removing and re-adding a citizen's entity, and the global
 * config is set back to required after each test.
 */
package com.example.minecoloniesmages.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.MageWorld;
import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.job.JobMage;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.research.LocalResearchTree;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MageTroopResearchTest
{
    private final MageWorld world = new MageWorld();
    private final LocalResearchTree research = world.colony.getResearchManager().getResearchTree();
    /**
     * Records are keyed by dimension id, a bar and the colony id.
     */
    private final String colonyKey = "minecraft:overworld|" + world.colony.getID();

    @AfterEach
    void restoreConfig()
    {
        MageIntegrationConfig.REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS.set(true);
    }

    private MageCitizenPersistenceData records()
    {
        return MageCitizenPersistenceData.get(world.level);
    }

    private void rejoin(ICitizenData citizen)
    {
        AbstractEntityCitizen entity = MageWorld.entity(citizen);
        world.level.removeEntity(entity);
        world.level.addFreshEntity(entity);
    }

    private void reset(ResourceLocation id)
    {
        research.attemptResetResearch(null, world.colony, research.getResearch(id));
    }

    @Test
    void resettingTheCombatResearchDismissesTheColonysMagesUntilItIsFinishedAgain()
    {
        research.finishResearch(MageWorld.COMBAT_RESEARCH);
        ICitizenData mage = world.hireMage(world.tower, 0, 0);
        rejoin(mage);
        assertTrue(records().containsMageCitizen(colonyKey, mage.getId()));
        // Reading through the nether level yields the same object, so one record store serves
        // every level of the server.
        assertSame(records(), MageCitizenPersistenceData.get(world.server.getLevel(Level.NETHER)));

        reset(MageWorld.COMBAT_RESEARCH);
        assertNull(mage.getJob());
        assertTrue(records().isDismissed(colonyKey, mage.getId()));
        world.hireMage(world.tower, 0, 0);
        ICitizenData again = world.colony.getCitizens().getLast();
        rejoin(again);
        assertNull(again.getJob(), "without the research a joining mage is dismissed");
        assertFalse(records().containsMageCitizen(colonyKey, again.getId()));

        // A new server built on the saved contents of the data storage must still see the
        // dismissal, so it lives in saved data and not only in memory.
        MinecraftServer reloaded = new MinecraftServer(new Commands(), new DimensionDataStorage(world.level.getDataStorage().save()));
        assertTrue(MageCitizenPersistenceData.get(reloaded.overworld()).isDismissed(colonyKey, mage.getId()));

        research.finishResearch(MageWorld.COMBAT_RESEARCH);
        // Finishing the research again clears the dismissal at once.
        assertFalse(records().isDismissed(colonyKey, mage.getId()));
        // The citizen is assigned to the tower's mage module by hand; the rejoin that follows
        // gives it the mage job.
        world.tower.getModuleMatching(com.example.minecoloniesmages.registration.MageGuardBuildingModule.class, m -> true).assignCitizen(again);
        rejoin(again);
        assertInstanceOf(JobMage.class, again.getJob());
        assertTrue(records().containsMageCitizen(colonyKey, again.getId()));
    }

    @Test
    void anotherResearchOrNoRequirementLeavesMagesAlone()
    {
        research.finishResearch(MageWorld.COMBAT_RESEARCH);
        ICitizenData mage = world.hireMage(world.tower, 0, 0);
        ResourceLocation other = ResourceLocation.parse("minecolonies:combat/improvedswords");
        research.finishResearch(other);
        reset(other);
        assertInstanceOf(JobMage.class, mage.getJob());

        MageIntegrationConfig.REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS.set(false);
        // With the requirement off, even resetting the combat research itself keeps the job.
        reset(MageWorld.COMBAT_RESEARCH);
        assertInstanceOf(JobMage.class, mage.getJob());
        rejoin(mage);
        assertTrue(records().containsMageCitizen(colonyKey, mage.getId()));
    }
}
