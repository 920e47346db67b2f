// Stand-in for MineColonies' StackList requestable: any of several stacks, with a description key.
package com.minecolonies.api.colony.requestsystem.requestable;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class StackList implements IRequestable
{
    private final List<ItemStack> stacks;
    private final String description;
    private final int count;

    /**
     * Drops matchDamage, matchNBT, result and minCount, which MineColonies' StackList keeps.
     */
    public StackList(List<ItemStack> stacks, boolean matchDamage, boolean matchNBT, boolean matchOreDic, ItemStack result,
        String description, int count, int minCount, int leftOver)
    {
        this.stacks = stacks;
        this.description = description;
        this.count = count;
    }

    public List<ItemStack> getStacks()
    {
        return stacks;
    }

    public String getDescription()
    {
        return description;
    }

    public int getCount()
    {
        return count;
    }
}
