// Stand-in for Minecraft's Projectile: has an owner; a hit posts ProjectileImpactEvent and then damages the target.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class Projectile extends Entity
{
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level)
    {
        super(type, level);
    }

    public Entity getOwner()
    {
        return owner;
    }

    public void setOwner(Entity owner)
    {
        this.owner = owner;
    }

    /**
     * Hits the target: returns false when the impact was cancelled; else damages a living target
     * and the projectile is gone.
     */
    public boolean hit(Entity target, float damage)
    {
        if (isRemoved() || NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this)).isCanceled())
        {
            return false;
        }
        if (target instanceof LivingEntity living)
        {
            living.hurt(new DamageSource(this, owner), damage);
        }
        discard();
        return true;
    }
}
