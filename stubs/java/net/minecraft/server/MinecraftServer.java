// Stand-in for Minecraft's server: its levels, the server tick loop, commands and stopping.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer
{
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands;

    public MinecraftServer(Commands commands, DimensionDataStorage overworldStorage)
    {
        this.commands = commands;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, overworldStorage));
        // Only the overworld and the nether exist here, while Minecraft also has the end, for
        // which getLevel here gives null.
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionDataStorage()));
    }

    public ServerLevel overworld()
    {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension)
    {
        return levels.get(dimension);
    }

    public Commands getCommands()
    {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack()
    {
        return new CommandSourceStack(this, 4);
    }

    /**
     * One server tick: every level ticks, then ServerTickEvent.Post is posted.
     */
    public void tickServer()
    {
        levels.values().forEach(ServerLevel::tick);
        // Only the Post event is posted here, while NeoForge also posts ServerTickEvent.Pre before
        // the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stopServer()
    {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
