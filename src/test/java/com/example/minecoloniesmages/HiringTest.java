/*
 * Checks that the mage module on guard buildings turns a hired citizen into a mage, and which
 * items the building keeps for its mages. keptFor collects, for one stack, the amount of every
 * kept-item rule whose predicate accepts that stack.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.minecoloniesmages.entity.ai.guard.EntityAIMage;
import com.example.minecoloniesmages.job.JobMage;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class HiringTest
{
    @Test
    void aCitizenHiredAtEitherGuardBuildingsMageModuleBecomesAMage()
    {
        MageWorld world = new MageWorld();
        // Places a level-1 barracks tower 20 blocks along x from the fixture's level-2 guard
        // tower, so hiring is checked on both building kinds.
        AbstractBuildingGuards barracks =
            (AbstractBuildingGuards) world.colony.getBuildingManager().placeBuilding(ModBuildings.barracksTower.get(), new BlockPos(20, 64, 0), 1);
        for (AbstractBuildingGuards building : List.of(world.tower, barracks))
        {
            // Hiring goes only through the building's mage module; the job class, its worker AI
            // and the work building must all follow from that single assignment.
            ICitizenData mage = world.hireMage(building, 1, 1);
            assertInstanceOf(JobMage.class, mage.getJob());
            assertInstanceOf(EntityAIMage.class, mage.getJob().getWorkerAI());
            assertSame(building, mage.getWorkBuilding());
        }
    }

    @Test
    void theMageModuleKeepsOneUsableAndOneEmptySpellbook()
    {
        // A firebolt book and a blank book must each match exactly one rule, with amount 1, while
        // a potion matches none.
        Map<Predicate<ItemStack>, Integer> kept = new MageWorld().tower.getRequiredItemsAndAmount();
        assertEquals(List.of(1), keptFor(kept, MageWorld.book("firebolt")));
        assertEquals(List.of(1), keptFor(kept, MageWorld.book()));
        assertEquals(List.of(), keptFor(kept, new ItemStack(Items.POTION)));
    }

    private static List<Integer> keptFor(Map<Predicate<ItemStack>, Integer> kept, ItemStack stack)
    {
        return kept.entrySet().stream().filter(rule -> rule.getKey().test(stack)).map(Map.Entry::getValue).toList();
    }
}
