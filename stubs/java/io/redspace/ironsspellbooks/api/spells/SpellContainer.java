// Stand-in for Iron's spell container: fixed slots; a player's inscription posts InscribeSpellEvent first.
package io.redspace.ironsspellbooks.api.spells;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import io.redspace.ironsspellbooks.api.events.InscribeSpellEvent;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

public class SpellContainer implements ISpellContainer
{
    private final SpellSlot[] slots;

    public SpellContainer(int maxSpells)
    {
        this.slots = new SpellSlot[maxSpells];
    }

    /**
     * Puts the spell in the first free slot; false when the container is full.
     */
    public boolean addSpell(AbstractSpell spell, int level)
    {
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] == null)
            {
                slots[i] = new SpellSlot(new SpellData(spell, level), i);
                return true;
            }
        }
        return false;
    }

    /**
     * A player inscribes a spell: a cancelled InscribeSpellEvent leaves the container unchanged.
     */
    public boolean inscribe(Player player, SpellData spellData)
    {
        return !NeoForge.EVENT_BUS.post(new InscribeSpellEvent(player, spellData)).isCanceled()
            && addSpell(spellData.getSpell(), spellData.getLevel());
    }

    @Override
    public int getActiveSpellCount()
    {
        return getActiveSpells().size();
    }

    @Override
    public boolean isEmpty()
    {
        return getActiveSpells().isEmpty();
    }

    @Override
    public List<SpellSlot> getActiveSpells()
    {
        return Arrays.stream(slots).filter(Objects::nonNull).toList();
    }

    @Override
    public SpellSlot[] getAllSpells()
    {
        return slots.clone();
    }
}
