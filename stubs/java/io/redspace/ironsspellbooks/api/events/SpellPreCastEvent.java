// Stand-in for Iron's SpellPreCastEvent: posted before a player's cast; cancelling stops it.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpellPreCastEvent extends PlayerEvent implements ICancellableEvent
{
    private final String spellId;
    private final int spellLevel;
    private final CastSource castSource;

    public SpellPreCastEvent(Player player, String spellId, int spellLevel, CastSource castSource)
    {
        super(player);
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        // The cast source is stored but has no getter in this stub, unlike Iron's event.
        this.castSource = castSource;
    }

    public String getSpellId()
    {
        return spellId;
    }

    public int getSpellLevel()
    {
        return spellLevel;
    }
}
