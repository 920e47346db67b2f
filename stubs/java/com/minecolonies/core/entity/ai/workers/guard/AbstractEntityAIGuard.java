// Stand-in for MineColonies' guard AI: checks the tools it needs, then patrols; ticked with its citizen.
package com.minecolonies.core.entity.ai.workers.guard;

import java.util.ArrayList;
import java.util.List;

import com.minecolonies.api.colony.buildings.IGuardBuilding;
import com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState;
import com.minecolonies.api.entity.ai.statemachine.states.IAIState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.buildings.modules.EntityListModule;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.EntityNavigationUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

public abstract class AbstractEntityAIGuard<J extends AbstractJobGuard<J>, B extends AbstractBuildingGuards>
{
    private static final double PERSECUTION_DISTANCE = 30.0;

    public final List<EquipmentTypeEntry> toolsNeeded = new ArrayList<>();
    protected final J job;
    protected final IGuardBuilding buildingGuards;
    protected final AbstractEntityCitizen worker;
    protected final ServerLevel world;
    public final B building;
    private final ITickRateStateMachine<IAIState> stateMachine = new ITickRateStateMachine<>(AIWorkerState.DECIDE);
    private int actionsDone;

    @SuppressWarnings("unchecked")
    protected AbstractEntityAIGuard(J job)
    {
        this.job = job;
        this.worker = job.getCitizen().getEntity().orElseThrow();
        this.world = (ServerLevel) worker.level();
        this.building = (B) job.getCitizen().getWorkBuilding();
        this.buildingGuards = building;
        stateMachine.addTransition(new TickingTransition<>(AIWorkerState.DECIDE, () -> true, this::decide, 10));
    }

    /**
     * Waits while a needed tool is missing; otherwise patrols.
     */
    private IAIState decide()
    {
        for (EquipmentTypeEntry tool : toolsNeeded)
        {
            if (checkForToolOrWeapon(tool))
            {
                return AIWorkerState.DECIDE;
            }
        }
        guardMovement();
        return AIWorkerState.DECIDE;
    }

    public ITickRateStateMachine<IAIState> getStateAI()
    {
        return stateMachine;
    }

    protected void incrementActionsDone()
    {
        actionsDone++;
    }

    public int getActionsDone()
    {
        return actionsDone;
    }

    /**
     * True when the worker holds nothing of the tool type in its hands or inventory.
     */
    public boolean checkForToolOrWeapon(EquipmentTypeEntry toolType)
    {
        // This stub only looks in the main hand and the inventory and raises no request, whereas
        // MineColonies' worker AI also requests a missing tool.
        if (toolType.checkIsEquipment(worker.getItemInHand(InteractionHand.MAIN_HAND)))
        {
            return false;
        }
        for (int slot = 0; slot < worker.getInventoryCitizen().getSlots(); slot++)
        {
            if (toolType.checkIsEquipment(worker.getInventoryCitizen().getStackInSlot(slot)))
            {
                return false;
            }
        }
        return true;
    }

    public void guardMovement()
    {
        // MineColonies moves a guard according to its building's guard task, such as patrol or
        // follow; this stub always heads for getGuardPos.
        walkToSafePos(buildingGuards.getGuardPos(worker));
    }

    /**
     * True once the worker is within 3 blocks of the position; otherwise it walks there.
     */
    public boolean walkToSafePos(BlockPos pos)
    {
        return EntityNavigationUtils.walkToPos(worker, pos, 3, true, 1.0);
    }

    public boolean isWithinPersecutionDistance(BlockPos pos, double attackRange)
    {
        return Math.sqrt(pos.distSqr(buildingGuards.getGuardPos(worker))) <= PERSECUTION_DISTANCE + attackRange;
    }

    public void setWakeCitizen(EntityCitizen citizen)
    {
        if (citizen.getColonyJob() instanceof AbstractJobGuard<?> guard)
        {
            guard.setAsleep(false);
        }
    }

    /**
     * Hostile mobs are attackable unless the worker's guard building lists their type on its
     * hostiles tab.
     */
    public static boolean isAttackableTarget(AbstractEntityCitizen user, LivingEntity entity)
    {
        if (!(entity instanceof Enemy) || entity instanceof AbstractEntityCitizen)
        {
            return false;
        }
        if (user.getWorkBuilding() instanceof AbstractBuildingGuards guards)
        {
            EntityListModule hostiles = guards.getModule(BuildingModules.GUARD_ENTITY_LIST);
            return hostiles == null || !hostiles.isEntityInList(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        }
        return true;
    }
}
