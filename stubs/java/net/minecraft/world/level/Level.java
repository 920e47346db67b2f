// Stand-in for Minecraft's Level: game time, entities (joining and leaving post their events), blocked positions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level
{
    public static final ResourceLocation DIMENSION_REGISTRY = ResourceLocation.withDefaultNamespace("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Set<BlockPos> blocked = new HashSet<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide)
    {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public boolean isClientSide()
    {
        return isClientSide;
    }

    public ResourceKey<Level> dimension()
    {
        return dimension;
    }

    public long getGameTime()
    {
        return gameTime;
    }

    public MinecraftServer getServer()
    {
        return null;
    }

    /**
     * Posts EntityJoinLevelEvent; a cancelled join leaves the entity out.
     */
    public boolean addFreshEntity(Entity entity)
    {
        entity.setLevel(this);
        // Only the join event can refuse an entity here, and the entity keeps this level even when
        // refused; Minecraft's level can also refuse an entity for reasons such as a duplicate
        // UUID.
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled())
        {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity)
    {
        if (entities.remove(entity))
        {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box)
    {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities)
        {
            // Spectators are included here, unlike Minecraft's getEntitiesOfClass, which leaves
            // them out.
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box))
            {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /**
     * Minecraft's Level has no such method; this set of blocked positions stands in for solid
     * blocks.
     */
    public void setBlocked(BlockPos pos, boolean isBlocked)
    {
        if (isBlocked)
        {
            blocked.add(pos);
        }
        else
        {
            blocked.remove(pos);
        }
    }

    public boolean isBlocked(BlockPos pos)
    {
        return blocked.contains(pos);
    }

    /**
     * True when no blocked position lies on the line between the two points.
     */
    public boolean isLineClear(Vec3 from, Vec3 to)
    {
        Vec3 step = to.subtract(from);
        // Samples four points per block of distance and skips both ends, so a blocked start or end
        // position never counts; a 1.0 line checks the points at 0.25, 0.5 and 0.75.
        int steps = (int) Math.ceil(step.length() * 4);
        for (int i = 1; i < steps; i++)
        {
            if (isBlocked(BlockPos.containing(from.add(step.scale((double) i / steps)))))
            {
                return false;
            }
        }
        return true;
    }
}
