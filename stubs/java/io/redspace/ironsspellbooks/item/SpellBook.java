// Stand-in for Iron's SpellBook item: a book with a number of spell slots.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.item.ISpellbook;

import net.minecraft.world.item.Item;

public class SpellBook extends Item implements ISpellbook
{
    private final int maxSpellSlots;

    public SpellBook(int maxSpellSlots)
    {
        this.maxSpellSlots = maxSpellSlots;
    }

    public int getMaxSpellSlots()
    {
        return maxSpellSlots;
    }
}
