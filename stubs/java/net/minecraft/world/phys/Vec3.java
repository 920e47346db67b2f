// Stand-in for Minecraft's Vec3: an immutable 3D vector.
package net.minecraft.world.phys;

public class Vec3
{
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(Vec3 o)
    {
        return new Vec3(x + o.x, y + o.y, z + o.z);
    }

    public Vec3 subtract(Vec3 o)
    {
        return new Vec3(x - o.x, y - o.y, z - o.z);
    }

    public Vec3 scale(double factor)
    {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public double length()
    {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public Vec3 normalize()
    {
        double length = length();
        return length < 1.0E-4 ? new Vec3(0, 0, 0) : scale(1.0 / length);
    }

    public double distanceToSqr(Vec3 o)
    {
        return subtract(o).lengthSqr();
    }

    public double lengthSqr()
    {
        return x * x + y * y + z * z;
    }

    @Override
    public String toString()
    {
        // Rounds each coordinate to one decimal, where Minecraft's Vec3 prints full double
        // precision.
        return String.format("(%.1f, %.1f, %.1f)", x, y, z);
    }
}
