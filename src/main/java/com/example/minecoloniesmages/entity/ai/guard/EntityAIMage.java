/*
 * Guard AI for the mage job. It adds the spellbook as a required tool and replaces the default
 * tool check with the spellbook request flow and a custom visible status. It attaches a
 * MageCombatAI to the shared state machine for fighting. Idle movement patrols around the guard
 * position and is paused while a spell is being cast.
 */
package com.example.minecoloniesmages.entity.ai.guard;

import com.example.minecoloniesmages.MinecoloniesMagesMod;
import com.example.minecoloniesmages.combat.MageCastingController;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.request.MageSpellbookRequestHelper;
import com.minecolonies.api.entity.ai.JobStatus;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobWalkRandomEdge;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

public class EntityAIMage extends AbstractEntityAIGuard<JobMage, AbstractBuildingGuards>
{
    public EntityAIMage(@NotNull final JobMage job)
    {
        super(job);
        toolsNeeded.add(ModEquipmentTypesMages.SPELLBOOK.get());
        // The combat AI adds its transitions to the state machine in its constructor. The state
        // machine then holds references to it, so the instance is not stored here.
        new MageCombatAI((EntityCitizen) this.worker, this.getStateAI(), this);
    }

    /**
     * Package-private so that MageCombatAI can count each kill as a completed action.
     */
    void recordCombatAction()
    {
        incrementActionsDone();
    }

    @Override
    public boolean checkForToolOrWeapon(@NotNull final EquipmentTypeEntry toolType)
    {
        // Returning true means the spellbook is still lacking. If a request is pending, the job is
        // STUCK. If there is no request and no usable book, the job is STUCK and shows
        // NEEDS_INSCRIBED_SPELLBOOK. Otherwise the job is WORKING. For example, with no pending
        // request and a usable book, needsSpellbook is false, so the job becomes WORKING, a
        // leftover spellbook badge is reset, and the method returns false.
        if (toolType.equals(ModEquipmentTypesMages.SPELLBOOK.get()))
        {
            final boolean spellbookRequested = MageSpellbookRequestHelper.ensureSpellbookRequested((EntityCitizen) this.worker, this.building);
            final boolean needsSpellbook = !spellbookRequested && !MageSpellbookRequestHelper.hasUsableSpellbook(this.worker);

            this.worker.getCitizenData().setJobStatus(spellbookRequested || needsSpellbook ? JobStatus.STUCK : JobStatus.WORKING);
            if (needsSpellbook)
            {
                this.worker.getCitizenData().setVisibleStatus(MinecoloniesMagesMod.NEEDS_INSCRIBED_SPELLBOOK);
            }
            else if (this.worker.getCitizenData().getStatus() == MinecoloniesMagesMod.NEEDS_INSCRIBED_SPELLBOOK)
            {
                this.worker.getCitizenData().setVisibleStatus(VisibleCitizenStatus.WORKING);
            }

            return spellbookRequested || needsSpellbook;
        }
        return super.checkForToolOrWeapon(toolType);
    }

    @Override
    public void guardMovement()
    {
        // Movement is skipped while a spell is in progress, so a new path does not interfere with
        // the cast.
        if (MageCastingController.isCasting(worker))
        {
            return;
        }

        if (buildingGuards == null)
        {
            return;
        }

        // On roughly 1 in 30 calls the guard walks back to its guard position. Otherwise, once the
        // current path is done, it starts a random edge walk of radius 10 around that position. It
        // does this when already within 10 blocks, or when walkToSafePos reports success.
        if (worker.getRandom().nextInt(30) < 1)
        {
            walkToSafePos(buildingGuards.getGuardPos(worker));
        }
        else if (worker.getNavigation() instanceof MinecoloniesAdvancedPathNavigate pathNavigation && pathNavigation.isDone())
        {
            final BlockPos guardPos = buildingGuards.getGuardPos(worker);
            if (BlockPosUtil.dist(guardPos, worker.blockPosition()) <= 10 || walkToSafePos(guardPos))
            {
                pathNavigation.setPathJob(new PathJobWalkRandomEdge(world, guardPos, 10, worker), null, 1.0, true);
            }
        }
    }
}
