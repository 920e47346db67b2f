// Stand-in for Minecraft's Explosion: posts ExplosionEvent.Detonate with the entities in reach, then hurts those left.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion
{
    private final Level level;
    private final DamageSource damageSource;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, DamageSource damageSource, double x, double y, double z, float radius)
    {
        this.level = level;
        this.damageSource = damageSource;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public void explode()
    {
        double reach = radius * 2.0;
        List<Entity> affected = new ArrayList<>();
        for (Entity entity : level.getEntitiesOfClass(Entity.class,
            new AABB(center.x, center.y, center.z, center.x, center.y, center.z).inflate(reach)))
        {
            if (entity.position().distanceToSqr(center) <= reach * reach)
            {
                affected.add(entity);
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, affected));
        for (Entity entity : affected)
        {
            if (entity instanceof LivingEntity living)
            {
                // Falloff here is linear, with no block exposure; Minecraft's explosion squares
                // the impact term, weights it by how much of the entity is exposed, knocks
                // entities back and breaks blocks.
                double falloff = 1.0 - Math.sqrt(entity.position().distanceToSqr(center)) / reach;
                living.hurt(damageSource, (float) (falloff * 7.0 * reach + 1.0));
            }
        }
    }
}
