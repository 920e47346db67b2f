// Stand-in for Minecraft's Zombie: a hostile mob that walks toward its target and hits it in reach.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy
{
    public Zombie(EntityType<? extends Zombie> type, Level level)
    {
        super(type, level);
    }

    @Override
    public void tick()
    {
        if (getTarget() != null && getTarget().isAlive())
        {
            if (distanceToSqr(getTarget()) < 2.0 * 2.0 && level().getGameTime() % 20 == 0)
            {
                getTarget().hurt(new DamageSource(this, this), 3.0f);
            }
            else
            {
                getNavigation().moveTo(getTarget(), 0.6);
            }
        }
        super.tick();
    }
}
