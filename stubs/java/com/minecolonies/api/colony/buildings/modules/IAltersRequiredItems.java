// Stand-in for MineColonies' IAltersRequiredItems: a module naming items a worker keeps when its inventory is cleared.
package com.minecolonies.api.colony.buildings.modules;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.util.TriConsumer;

public interface IAltersRequiredItems
{
    void alterItemsToBeKept(TriConsumer<Predicate<ItemStack>, Integer, Boolean> consumer);
}
