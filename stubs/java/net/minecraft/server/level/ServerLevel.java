// Stand-in for Minecraft's ServerLevel: a level of a server that ticks its entities and keeps saved data.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level
{
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage)
    {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer getServer()
    {
        return server;
    }

    public DimensionDataStorage getDataStorage()
    {
        return dataStorage;
    }

    public Entity getEntity(UUID id)
    {
        for (Entity entity : entities)
        {
            if (entity.getUUID().equals(id))
            {
                return entity;
            }
        }
        return null;
    }

    /**
     * Advances game time and ticks every entity, each followed by EntityTickEvent.Post.
     */
    public void tick()
    {
        gameTime++;
        for (Entity entity : List.copyOf(entities))
        {
            if (!entity.isRemoved() && entity.level() == this)
            {
                entity.tick();
                // Only EntityTickEvent.Post is posted here, while NeoForge also posts a
                // cancellable EntityTickEvent.Pre before each entity ticks, which can skip that
                // tick.
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }
}
