/*
 * Checks MageCastingController's casting state against a MageWorld fixture. Instant spells finish
 * within the call and put the mage on cooldown. Channelled spells keep the mage casting until the
 * target is lost, the mage leaves, or the server stops. Each check reads isCasting and
 * isReadyToCast right after a tick or an event, so the assertions fix the moment each state change
 * happens.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.combat.MageCastingController;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class CastSessionTest
{
    /**
     * Shared by the channelling helper and the first test; cases that need a clean slate create
     * their own MageWorld.
     */
    private final MageWorld world = new MageWorld();

    /**
     * Hires a mage at the building's X, puts a fire_breath book in its first inventory slot, lets
     * 20 ticks pass, then starts a channel at a zombie 8 blocks away. The zombie comes back
     * through target[0] because the method returns the mage. The helper already asserts that the
     * channel is running and the mage is not ready.
     */
    private AbstractEntityCitizen channelling(AbstractBuildingGuards building, Zombie[] target)
    {
        AbstractEntityCitizen mage = MageWorld.entity(world.hireMage(building, building.getPosition().getX(), 0));
        mage.getInventoryCitizen().setStackInSlot(0, MageWorld.book("fire_breath"));
        world.tick(20);
        target[0] = world.zombie(mage, 8, 0);
        assertTrue(MageCastingController.tryCastAtTarget(mage, target[0]));
        assertTrue(MageCastingController.isCasting(mage));
        assertFalse(MageCastingController.isReadyToCast(mage));
        return mage;
    }

    @Test
    void theCastingApiStartsInstantCastsAndAnswersFromTheSameState()
    {
        AbstractEntityCitizen mage = world.armedMage("firebolt");
        world.tick(20);
        Zombie zombie = world.zombie(mage, 10, 0);
        assertTrue(MageCastingController.isReadyToCast(mage));
        assertTrue(MageCastingController.tryCastAtTarget(mage, zombie));
        // A zombie starts at 20 health, so the single firebolt dealt 6 at once and left no channel
        // running.
        assertEquals(14.0f, zombie.getHealth());
        assertFalse(MageCastingController.isCasting(mage));
        assertFalse(MageCastingController.isReadyToCast(mage));
        // The cast starts a cooldown: a second try at once fails, and 20 ticks later the mage is
        // ready again.
        assertFalse(MageCastingController.tryCastAtTarget(mage, zombie));
        world.tick(20);
        assertTrue(MageCastingController.isReadyToCast(mage));

        Player player = new Player(world.level);
        player.setPos(mage.getX() + 5, mage.getY(), mage.getZ());
        world.level.addFreshEntity(player);
        // A player is refused as a target even 5 blocks away.
        assertFalse(MageCastingController.tryCastAtTarget(mage, player));
        assertFalse(MageCastingController.tryCastAtTarget(world.armedMage(), zombie), "no book, no cast");
        assertEquals(100L, IronsSpellsNativeAdapter.resolveSpellDurationTicks("irons_spellbooks:fire_breath", 1, mage),
            "a spell with no duration getter lasts its cast time");
    }

    @Test
    void aChannelEndsCancelledWhenItsTargetDiesLeavesThirtyTwoBlocksOrSight()
    {
        // Each loss comes after 5 ticks of channelling: 100 damage kills the zombie, a move to 33
        // blocks puts it one block past 32, or a wall cuts the line of sight.
        BiConsumer<AbstractEntityCitizen, Zombie> die = (mage, zombie) -> zombie.hurt(new DamageSource(null, null), 100.0f);
        BiConsumer<AbstractEntityCitizen, Zombie> leave = (mage, zombie) -> zombie.setPos(mage.getX() + 33, mage.getY(), mage.getZ());
        // The wall stands at the X midway between mage and zombie, 41 blocks wide along Z (-20 to
        // 20) and spanning Y 60 to 70.
        BiConsumer<AbstractEntityCitizen, Zombie> hide = (mage, zombie) -> {
            for (int z = -20; z <= 20; z++)
            {
                for (int y = 60; y <= 70; y++)
                {
                    mage.level().setBlocked(BlockPos.containing((mage.getX() + zombie.getX()) / 2, y, z), true);
                }
            }
        };
        for (BiConsumer<AbstractEntityCitizen, Zombie> loss : java.util.List.of(die, leave, hide))
        {
            // A fresh world per loss keeps cooldowns and channels from one case out of the next.
            MageWorld fresh = new MageWorld();
            AbstractEntityCitizen mage = fresh.armedMage("fire_breath");
            fresh.tick(20);
            Zombie zombie = fresh.zombie(mage, 8, 0);
            assertTrue(MageCastingController.tryCastAtTarget(mage, zombie));
            fresh.tick(5);
            assertTrue(MageCastingController.isCasting(mage));
            loss.accept(mage, zombie);
            fresh.tick(1);
            // The message's index, 0 to 2, names the loss that failed.
            assertFalse(MageCastingController.isCasting(mage), "after loss " + java.util.List.of(die, leave, hide).indexOf(loss));
        }
    }

    @Test
    void deathCancelsAtOnceLeavingAtTheEndOfTheTickAndStoppingCancelsAll()
    {
        Zombie[] target = new Zombie[1];
        AbstractEntityCitizen dying = channelling(world.tower, target);
        // Death cancels the channel inside the hurt call, with no tick in between.
        dying.hurt(new DamageSource(target[0], target[0]), 100.0f);
        assertFalse(MageCastingController.isCasting(dying));

        // The second mage works in a barracks tower placed at (20, 64, 0) at level 1.
        AbstractBuildingGuards barracks =
            (AbstractBuildingGuards) world.colony.getBuildingManager().placeBuilding(ModBuildings.barracksTower.get(), new BlockPos(20, 64, 0), 1);
        AbstractEntityCitizen leaving = channelling(barracks, target);
        // Removal alone leaves the channel running; only the next server tick clears it.
        world.level.removeEntity(leaving);
        assertTrue(MageCastingController.isCasting(leaving));
        world.server.tickServer();
        assertFalse(MageCastingController.isCasting(leaving));

        MageWorld other = new MageWorld();
        AbstractEntityCitizen stopped = other.armedMage("fire_breath");
        other.tick(20);
        assertTrue(MageCastingController.tryCastAtTarget(stopped, other.zombie(stopped, 8, 0)));
        // Stopping the server clears every channel at once, with no further tick.
        other.server.stopServer();
        assertFalse(MageCastingController.isCasting(stopped));
    }
}
