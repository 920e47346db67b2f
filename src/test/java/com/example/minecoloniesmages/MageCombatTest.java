/*
 * Drives a mage holding a firebolt book through a started world, tick by tick, to check target
 * search, casting, retreat and patrol movement. Each test instance gets a fresh world and mage
 * from the field initialisers. Waiting loops tick one at a time with an upper bound, so a test
 * moves on as soon as the awaited state appears. Movement decisions are read from the path jobs
 * queued on the citizen's navigator.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.combat.MageCastingController;
import com.example.minecoloniesmages.entity.ai.guard.EntityAIMage;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobWalkRandomEdge;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class MageCombatTest
{
    private final MageWorld world = new MageWorld();
    private final AbstractEntityCitizen mage = world.armedMage("firebolt");

    private List<AbstractPathJob> pathJobs()
    {
        // The cast assumes the citizen uses MineColonies' advanced navigator, which exposes the
        // path jobs requested so far.
        return ((MinecoloniesAdvancedPathNavigate) mage.getNavigation()).getPathJobs();
    }

    @Test
    void aMageCastsAtAHostileInReachAndCountsTheKill()
    {
        world.tick(20);
        Zombie zombie = world.zombie(mage, 10, 0);
        // Ticks until the zombie first loses health, stopping after 400 ticks; the check then
        // expects exactly 6 damage, from 20 to 14, with no cast still running, since firebolt
        // lands at once.
        for (int tick = 0; tick < 400 && zombie.getHealth() == 20.0f; tick++)
        {
            world.tick(1);
        }
        assertEquals(14.0f, zombie.getHealth(), "an instant firebolt hurts at once");
        assertFalse(MageCastingController.isCasting(mage));
        // Allows up to 600 ticks for the kill plus 10 more; one kill must then show as 1 action,
        // 15 experience, and 1 in both the colony stat and the tower stat keyed by the zombie's
        // entity id.
        for (int tick = 0; tick < 600 && zombie.isAlive(); tick++)
        {
            world.tick(1);
        }
        world.tick(10);
        assertFalse(zombie.isAlive());
        assertEquals(1, MageWorld.ai(mage).getActionsDone());
        assertEquals(15.0, mage.getCitizenData().getExperience());
        assertEquals(1, world.colony.getStatisticsManager().getStatTotal("mobs_killed"));
        assertEquals(1, world.tower.getModule(BuildingModules.STATS_MODULE).getStatTotal("mob_killed;entity.minecraft.zombie"));
    }

    @Test
    void onlyUnderTheGuardTaskDoesTheMageEngageAZombieFiveBlocksAboveIt()
    {
        world.tick(20);
        Zombie zombie = world.zombie(mage, 8, 0);
        // Lifts the zombie 5 blocks above the mage; it must stay at 20 health for 400 ticks on
        // patrol and be hurt within 200 ticks once the tower's task is set to guard.
        zombie.setPos(zombie.getX(), mage.getY() + 5, zombie.getZ());
        world.tick(400);
        assertEquals(20.0f, zombie.getHealth(), "patrol searches 3 blocks up and down");
        world.tower.setTask("com.minecolonies.core.guard.setting.guard");
        world.tick(200);
        assertTrue(zombie.getHealth() < 20.0f);
    }

    @Test
    void closerThanSevenBlocksTheMageBacksOffAndAChannelFacesItsTarget()
    {
        world.tick(20);
        Zombie zombie = world.zombie(mage, 10, 0);
        // Waits up to 100 ticks for a target before moving the zombie to 3 blocks away, inside the
        // 7-block limit.
        for (int tick = 0; tick < 100 && mage.getTarget() == null; tick++)
        {
            world.tick(1);
        }
        float health = zombie.getHealth();
        zombie.setPos(mage.getX() + 3, mage.getY(), mage.getZ());
        world.tick(10);
        // The retreat shows as a queued move-away job that avoids the zombie's block with jump
        // cost 0.01; unchanged health shows that no cast was made while backing off.
        assertTrue(pathJobs().stream().anyMatch(job -> job instanceof PathJobMoveAwayFromLocation away
            && away.getAvoid().equals(zombie.blockPosition()) && job.getPathingOptions().jumpCost == 0.01), "MageCombatAI backs off");
        assertEquals(health, zombie.getHealth());

        // A second world with a fire_breath mage checks a channelled cast against a zombie at
        // offset (8, 1).
        MageWorld other = new MageWorld();
        AbstractEntityCitizen breather = other.armedMage("fire_breath");
        other.tick(20);
        Zombie target = other.zombie(breather, 8, 1);
        for (int tick = 0; tick < 200 && !MageCastingController.isCasting(breather); tick++)
        {
            other.tick(1);
        }
        assertTrue(MageCastingController.isCasting(breather));
        for (int tick = 0; tick < 30; tick++)
        {
            other.tick(1);
            // The yaw that faces the target is atan2 of the z and x offsets minus 90 degrees; at
            // offset (8, 1) that is about 7.1 - 90 = -82.9, and it must hold within 1 degree on
            // each of 30 ticks.
            double expectedYaw = Math.toDegrees(Math.atan2(target.getZ() - breather.getZ(), target.getX() - breather.getX())) - 90.0;
            assertEquals(expectedYaw, breather.getYRot(), 1.0);
        }
        assertTrue(MageCastingController.isCasting(breather));
        assertTrue(target.getHealth() < 20.0f);
    }

    @Test
    void patrolWandersNearTheGuardPositionReturnsAboutOnceInThirtyAndNeverWhileCasting()
    {
        EntityAIMage ai = MageWorld.ai(mage);
        BlockPos guardPos = world.tower.getGuardPos(mage);
        int returns = 0;
        // Each of the 600 calls resets the mage to 5 blocks along x from its guard position, with
        // navigation stopped, so every call starts from the same place.
        for (int call = 0; call < 600; call++)
        {
            mage.setPos(guardPos.getX() + 5.5, guardPos.getY(), guardPos.getZ() + 0.5);
            mage.getNavigation().stop();
            ai.guardMovement();
            AbstractPathJob job = pathJobs().getLast();
            if (job instanceof PathJobMoveToLocation && job.getDestination().equals(guardPos))
            {
                returns++;
            }
            else
            {
                // Any move that is not a return must be a random-edge walk ending within squared
                // distance 200, about 14.1 blocks, of the guard position.
                assertTrue(job instanceof PathJobWalkRandomEdge && job.getDestination().distSqr(guardPos) <= 2 * 10 * 10);
            }
        }
        // About one return in thirty gives 20 of 600; the bounds, more than 10 and fewer than 40,
        // leave room for chance.
        assertTrue(returns > 600 / 60 && returns < 600 / 15, "returns: " + returns);

        // Starts a summon_vex cast at level 1 with cast time 20, then requires 100 guardMovement
        // calls to add no path job while it runs.
        MagicData.getPlayerMagicData(mage).initiateCast(SpellRegistry.getSpell("irons_spellbooks:summon_vex"), 1, 20, CastSource.MOB, "mainhand");
        int jobs = pathJobs().size();
        for (int call = 0; call < 100; call++)
        {
            mage.getNavigation().stop();
            ai.guardMovement();
        }
        assertEquals(jobs, pathJobs().size());
    }
}
