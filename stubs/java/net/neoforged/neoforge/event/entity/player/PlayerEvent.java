// Stand-in for NeoForge's PlayerEvent: an event about one player.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent
{
    protected PlayerEvent(Player player)
    {
        super(player);
    }

    @Override
    public Player getEntity()
    {
        return (Player) super.getEntity();
    }
}
