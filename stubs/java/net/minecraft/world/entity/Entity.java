// Stand-in for Minecraft's Entity: position, facing, UUID, persistent data and its level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity
{
    private static long nextSeed = 1;

    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private final RandomSource random = RandomSource.create(nextSeed++);
    /**
     * Built from small counter-seeded values rather than the fully random bits Minecraft uses.
     */
    private final UUID uuid = new UUID(random.nextInt(Integer.MAX_VALUE), nextSeed);
    private final CompoundTag persistentData = new CompoundTag();
    private boolean removed;

    public Entity(EntityType<?> type, Level level)
    {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType()
    {
        return type;
    }

    public Level level()
    {
        return level;
    }

    public void setLevel(Level level)
    {
        this.level = level;
        this.removed = false;
    }

    public UUID getUUID()
    {
        return uuid;
    }

    public RandomSource getRandom()
    {
        return random;
    }

    public Component getName()
    {
        return type.getDescription();
    }

    public CompoundTag getPersistentData()
    {
        return persistentData;
    }

    public void setPos(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    public double getEyeY()
    {
        // Fixed at 1.62 for every type, while Minecraft uses each type's own eye height, such as
        // 1.74 for a zombie.
        return y + 1.62;
    }

    public Vec3 position()
    {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition()
    {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition()
    {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox()
    {
        // A 0.6 by 1.8 box for every type, while Minecraft sizes it per type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public float distanceTo(Entity other)
    {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other)
    {
        return position().distanceToSqr(other.position());
    }

    public float getYRot()
    {
        return yRot;
    }

    public void setYRot(float yRot)
    {
        this.yRot = yRot;
    }

    public float getXRot()
    {
        return xRot;
    }

    public void setXRot(float xRot)
    {
        this.xRot = xRot;
    }

    /**
     * Turns to face the point, from the eyes or the feet; yaw 0 faces +Z.
     */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target)
    {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // The angles are not wrapped to -180..180 as Minecraft wraps them, so a target at dx -1,
        // dz -0.001 gives a yaw of about -270 here instead of about 90.
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
    }

    public Vec3 getLookAngle()
    {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isAlliedTo(Entity other)
    {
        return false;
    }

    public boolean isInvulnerable()
    {
        return false;
    }

    public boolean isAlive()
    {
        return !removed;
    }

    public boolean isRemoved()
    {
        return removed;
    }

    /**
     * Removes the entity from its level, which posts EntityLeaveLevelEvent.
     */
    public void discard()
    {
        if (!removed)
        {
            removed = true;
            level.removeEntity(this);
        }
    }

    public void tick()
    {
        yRotO = yRot;
        xRotO = xRot;
    }

    public CompoundTag saveWithoutId(CompoundTag tag)
    {
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    protected void addAdditionalSaveData(CompoundTag tag)
    {
    }
}
