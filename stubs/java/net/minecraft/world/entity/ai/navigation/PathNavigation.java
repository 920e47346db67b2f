// Stand-in for Minecraft's PathNavigation: walks its mob straight toward the destination it was given, at the mob's own height.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation
{
    protected final Mob mob;
    private Vec3 destination;
    private double speed;

    public PathNavigation(Mob mob)
    {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed)
    {
        this.destination = new Vec3(x, mob.getY(), z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed)
    {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public Vec3 getDestination()
    {
        return destination;
    }

    public boolean isDone()
    {
        return destination == null;
    }

    public void stop()
    {
        destination = null;
    }

    /**
     * Moves the mob up to 0.25 blocks times the speed toward the destination.
     */
    public void tick()
    {
        if (destination == null)
        {
            return;
        }
        Vec3 offset = destination.subtract(mob.position());
        double stepLength = 0.25 * speed;
        if (offset.length() <= stepLength)
        {
            mob.setPos(destination.x, destination.y, destination.z);
            destination = null;
            return;
        }
        Vec3 next = mob.position().add(offset.normalize().scale(stepLength));
        mob.setPos(next.x, next.y, next.z);
    }
}
