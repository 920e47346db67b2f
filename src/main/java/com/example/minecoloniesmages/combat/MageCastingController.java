/*
 * Static facade for casting queries. isCasting is forwarded to the Iron's Spellbooks adapter,
 * while readiness and casting at a target go to MageGuardCombatHandler, so guard AI code calls a
 * single entry point.
 */
package com.example.minecoloniesmages.combat;

import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Casting access surface for integrations.
 */
public final class MageCastingController
{
    private MageCastingController() {
    }

    public static boolean isCasting(final LivingEntity entity)
    {
        return IronsSpellsNativeAdapter.isEntityCasting(entity);
    }

    public static boolean isReadyToCast(final LivingEntity entity)
    {
        return MageGuardCombatHandler.isReadyToCast(entity);
    }

    public static boolean tryCastAtTarget(final Mob mob, final LivingEntity target)
    {
        return MageGuardCombatHandler.tryCastAtTarget(mob, target);
    }
}
