// Stand-in for MineColonies' CombatUtils: other guards nearby without a target take on the one found.
package com.minecolonies.core.entity.ai.combat;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;

import net.minecraft.world.entity.LivingEntity;

public final class CombatUtils
{
    private CombatUtils()
    {
    }

    public static void notifyGuardsOfTarget(AbstractEntityCitizen user, LivingEntity target, int rangeSq)
    {
        if (target == null)
        {
            return;
        }
        double range = Math.sqrt(rangeSq);
        for (AbstractEntityCitizen other : user.level().getEntitiesOfClass(AbstractEntityCitizen.class, user.getBoundingBox().inflate(range)))
        {
            if (other != user && other.getTarget() == null && other.distanceToSqr(user) <= rangeSq && other.getColonyJob() instanceof AbstractJobGuard<?>)
            {
                other.setTarget(target);
            }
        }
    }
}
