// Stand-in for MineColonies' ItemStackUtils: only the empty stack.
package com.minecolonies.api.util;

import net.minecraft.world.item.ItemStack;

public final class ItemStackUtils
{
    public static final ItemStack EMPTY = ItemStack.EMPTY;

    private ItemStackUtils()
    {
    }
}
