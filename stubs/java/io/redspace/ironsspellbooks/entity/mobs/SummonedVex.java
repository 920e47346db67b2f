// Stand-in for Iron's summoned vex: a flying summon that attacks its target in reach.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SummonedVex extends Mob
{
    public SummonedVex(EntityType<? extends SummonedVex> type, Level level)
    {
        super(type, level);
        setMaxHealth(14.0f);
    }

    @Override
    public void tick()
    {
        // A hand-written chase and a 4-damage hit every 20 ticks within 2 blocks stand in for the
        // real vex's AI goals.
        if (getTarget() != null && getTarget().isAlive())
        {
            if (distanceToSqr(getTarget()) < 2.0 * 2.0 && level().getGameTime() % 20 == 0)
            {
                getTarget().hurt(new DamageSource(this, this), 4.0f);
            }
            getNavigation().moveTo(getTarget(), 1.5);
        }
        super.tick();
    }
}
