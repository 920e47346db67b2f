// Stand-in for Iron's ISpellContainer: the spells inscribed on an item stack.
package io.redspace.ironsspellbooks.api.spells;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer
{
    DataComponentType<ISpellContainer> SPELL_CONTAINER = new DataComponentType<>("irons_spellbooks:spell_container");

    static ISpellContainer get(ItemStack stack)
    {
        return stack.get(SPELL_CONTAINER);
    }

    int getActiveSpellCount();

    boolean isEmpty();

    List<SpellSlot> getActiveSpells();

    SpellSlot[] getAllSpells();
}
