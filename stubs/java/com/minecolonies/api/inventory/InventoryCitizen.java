// Stand-in for MineColonies' InventoryCitizen: a citizen's slots; a held slot is shown in the citizen's hand.
package com.minecolonies.api.inventory;

import java.util.Arrays;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class InventoryCitizen
{
    private final ItemStack[] slots = new ItemStack[27];
    private final LivingEntity citizen;

    public InventoryCitizen(LivingEntity citizen)
    {
        this.citizen = citizen;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getSlots()
    {
        return slots.length;
    }

    public ItemStack getStackInSlot(int slot)
    {
        return slots[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack)
    {
        slots[slot] = stack;
    }

    public void setHeldItem(InteractionHand hand, int slot)
    {
        // Puts the slot's stack in the hand without recording which slot is held, whereas
        // MineColonies' inventory also remembers the held slot for each hand.
        citizen.setItemInHand(hand, slots[slot]);
    }
}
