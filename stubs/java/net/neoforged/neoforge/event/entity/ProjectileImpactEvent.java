// Stand-in for NeoForge's ProjectileImpactEvent: posted when a projectile hits; cancelling stops the hit.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent
{
    private final Projectile projectile;

    public ProjectileImpactEvent(Projectile projectile)
    {
        super(projectile);
        this.projectile = projectile;
    }

    public Projectile getProjectile()
    {
        return projectile;
    }
}
