// Stand-in for Minecraft's Player: keeps the last chat and action bar messages it was shown.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity
{
    private Component lastActionBarMessage;

    public Player(Level level)
    {
        super(EntityType.PLAYER, level);
    }

    public void displayClientMessage(Component message, boolean actionBar)
    {
        if (actionBar)
        {
            lastActionBarMessage = message;
        }
        // Prints to standard output and keeps the last action bar message, where Minecraft's
        // player shows it in chat or the action bar.
        System.out.println("[to player" + (actionBar ? ", action bar" : "") + "] " + message.getString());
    }

    public Component getLastActionBarMessage()
    {
        return lastActionBarMessage;
    }
}
