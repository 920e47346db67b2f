/*
 * Drives a battle mage through simulated ticks against zombies and checks its casting and
 * movement. The tests cover firebolt damage, sparing a passive animal, healing itself below half
 * health, spacing between casts, healing only near and visible allies, fire breath's range, and
 * keeping its distance. Each test builds its own MageWorld and places entities relative to the
 * mage. It then advances with tick and reads health values or the path jobs queued on the mage's
 * navigation.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;

import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class TickCombatTest
{
    private static List<AbstractPathJob> pathJobs(AbstractEntityCitizen mage)
    {
        // The cast only succeeds while the mage's navigation is MineColonies' advanced navigator,
        // and throws otherwise.
        return ((MinecoloniesAdvancedPathNavigate) mage.getNavigation()).getPathJobs();
    }

    @Test
    void aBattleMageBurnsDownAZombieWithFirebolts()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("firebolt");
        Zombie zombie = world.zombie(mage, 10, 0);
        world.tick(1);
        // One firebolt takes the zombie from 20 to 14 health on the first tick; 200 more ticks
        // allow enough further casts to kill it, while the mage keeps 20 health.
        assertEquals(14.0f, zombie.getHealth());
        world.tick(200);
        assertFalse(zombie.isAlive());
        assertEquals(20.0f, mage.getHealth());
    }

    /**
     * A passive animal: its base class is no Enemy.
     */
    static final class Sheep extends Mob
    {
        /**
         * Registered once when the class loads, so every Sheep shares this type under the id
         * test:sheep.
         */
        static final EntityType<Sheep> TYPE = EntityType.register("test:sheep", Sheep.class);

        Sheep(Level level)
        {
            super(TYPE, level);
        }
    }

    @Test
    void aTowerMageAndItsSummonLeaveAPassiveAnimalAloneAndStillKillAZombie()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("firebolt");
        Sheep sheep = new Sheep(world.level);
        sheep.setPos(mage.getX() + 10, mage.getY(), mage.getZ());
        world.level.addFreshEntity(sheep);
        Zombie zombie = world.zombie(mage, 0, 10);
        // In 300 ticks the zombie 10 blocks along z must die while the sheep 10 blocks along x
        // keeps full health.
        world.tick(300);
        assertFalse(zombie.isAlive());
        assertEquals(20.0f, sheep.getHealth());
        SummonedVex vex = SummonTest.summon(world, mage);
        // A vex of the same mage also refuses to hurt the sheep.
        assertFalse(sheep.hurt(new DamageSource(vex, vex), 1.0f));
    }

    /**
     * The health of a battle mage with heal and firebolt, then of a zombie 10 blocks off if there is one, after one tick.
     */
    private static List<Float> afterOneTick(float health, boolean threat)
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("heal", "firebolt");
        // Health is set before any tick, so the mage decides with it on the first one.
        mage.setHealth(health);
        List<LivingEntity> entities = threat ? List.of(mage, world.zombie(mage, 10, 0)) : List.of(mage);
        world.tick(1);
        return entities.stream().map(LivingEntity::getHealth).toList();
    }

    @Test
    void underHalfHealthDuringAThreatItHealsItselfOtherwiseItStrikes()
    {
        // At 10 health the mage is not under half, so it strikes (zombie 20 to 14). At 9 it heals
        // 4 to 13 and leaves the zombie alone. Without a zombie it stays at 9, so it does not heal
        // itself when nothing threatens it.
        assertEquals(List.of(10.0f, 14.0f), afterOneTick(10.0f, true));
        assertEquals(List.of(13.0f, 20.0f), afterOneTick(9.0f, true));
        assertEquals(List.of(9.0f), afterOneTick(9.0f, false));
    }

    @Test
    void castsStayTwentyTicksApartTheSameSpellSixtyAndEachSpellWaitsForItsCooldown()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("heal", "firebolt");
        mage.setHealth(6.0f);
        Zombie zombie = world.zombie(mage, 10, 0);
        world.tick(1);
        assertEquals(10.0f, mage.getHealth());
        // firebolt waits 20 ticks after the heal, then 60 after itself though its own cooldown is 30; heal's is 100
        world.tick(19);
        assertEquals(20.0f, zombie.getHealth());
        // Tick 21, 20 ticks after the heal: the first firebolt brings the zombie to 14.
        world.tick(1);
        assertEquals(14.0f, zombie.getHealth());
        // Wounding the mage again shows that the heal still waits for its 100-tick cooldown
        // counted from tick 1.
        mage.setHealth(6.0f);
        world.tick(59);
        assertEquals(14.0f, zombie.getHealth());
        // Tick 81, 60 ticks after the first firebolt: the second brings the zombie to 8, and the
        // mage is still at 6.
        world.tick(1);
        assertEquals(8.0f, zombie.getHealth());
        assertEquals(6.0f, mage.getHealth());
        // Tick 101, 100 ticks after the first heal and 20 after the firebolt: the heal lands and
        // the mage reaches 10.
        world.tick(20);
        assertEquals(10.0f, mage.getHealth());
    }

    @Test
    void withNoEnemyLeftItHealsAWoundedAllyOnlyWithinFifteenBlocksAndInSight()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("firebolt", "heal");
        Zombie zombie = world.zombie(mage, 10, 0);
        LivingEntity far = MageWorld.entity(world.citizen(-16, 0));
        LivingEntity hidden = MageWorld.entity(world.citizen(0, -6));
        LivingEntity near = MageWorld.entity(world.citizen(0, 14));
        world.level.setBlocked(new BlockPos(0, 65, -3), true); // between the mage's eyes and hidden's
        // The first tick runs with the zombie present; discarding it afterwards leaves the mage
        // with no enemy, the case where it turns to allies.
        world.tick(1);
        zombie.discard();
        far.setHealth(10.0f);
        hidden.setHealth(10.0f);
        // For 40 ticks neither the ally 16 blocks away nor the one behind the blocked position is
        // healed, though both are wounded.
        world.tick(40);
        assertEquals(10.0f, far.getHealth());
        assertEquals(10.0f, hidden.getHealth());
        // Near is wounded only now, 14 blocks off with a clear view, and gains 4 on the next tick,
        // so the heal was ready all along.
        near.setHealth(10.0f);
        world.tick(1);
        assertEquals(14.0f, near.getHealth());
    }

    @Test
    void fireBreathIsOnlyCastWithinNineBlocks()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("fire_breath");
        Zombie zombie = world.zombie(mage, 9.5, 0);
        // At 9.5 blocks fire breath is not cast, so after 30 ticks the mage is still ready to
        // cast.
        world.tick(30);
        assertTrue(MageGuardCombatHandler.isReadyToCast(mage));
        // Moving the zombie to 8.5 blocks brings it within range, and the breath hurts it within
        // 80 ticks.
        zombie.setPos(mage.getX() + 8.5, zombie.getY(), mage.getZ());
        world.tick(80);
        assertTrue(zombie.getHealth() < 20.0f);
    }

    @Test
    void everyMageBacksOffUnderFiveBlocksClosesInBeyondTwelveAndCirclesBetween()
    {
        // 3 is under 5, 15 beyond 12 and 6.5 between, one distance for each movement case; the
        // zombie is offset along x only.
        for (double distance : new double[]{3, 6.5, 15})
        {
            MageWorld world = new MageWorld();
            AbstractEntityCitizen mage = world.battleMage("firebolt");
            Zombie zombie = world.zombie(mage, distance, 0);
            world.tick(1);
            AbstractPathJob job = pathJobs(mage).getLast();
            if (distance < 5)
            {
                assertEquals(zombie.blockPosition(), assertInstanceOf(PathJobMoveAwayFromLocation.class, job).getAvoid());
            }
            else if (distance > 12)
            {
                assertEquals(zombie.blockPosition(), assertInstanceOf(PathJobMoveToLocation.class, job).getDestination());
            }
            else
            {
                // a step sideways, across the line to the zombie
                assertTrue(Math.abs(assertInstanceOf(PathJobMoveToLocation.class, job).getDestination().getZ()) >= 4, job.getDestination()::toString);
            }
        }
        // The mage made by armedMage must also close in on a zombie 15 blocks away; here any
        // queued job may match, not only the last.
        MageWorld world = new MageWorld();
        AbstractEntityCitizen jobMage = world.armedMage("firebolt");
        Zombie zombie = world.zombie(jobMage, 15, 0);
        world.tick(1);
        assertTrue(pathJobs(jobMage).stream().anyMatch(job -> job instanceof PathJobMoveToLocation && job.getDestination().equals(zombie.blockPosition())));
    }
}
