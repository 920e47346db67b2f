// Stand-in for MineColonies' EntityCitizen: ticks its job's AI, saves its colony and citizen ids, and walks by path jobs.
package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class EntityCitizen extends AbstractEntityCitizen
{
    public EntityCitizen(EntityType<? extends EntityCitizen> type, Level level)
    {
        super(type, level);
    }

    @Override
    protected PathNavigation createNavigation(Level level)
    {
        return new MinecoloniesAdvancedPathNavigate(this);
    }

    @Override
    public void tick()
    {
        super.tick();
        if (getColonyJob() != null && getColonyJob().getWorkerAI() instanceof AbstractEntityAIGuard<?, ?> ai)
        {
            ai.getStateAI().tick();
        }
    }

    @Override
    public boolean isAlliedTo(Entity other)
    {
        return other instanceof AbstractEntityCitizen citizen && getColonyId() > 0 && citizen.getColonyId() == getColonyId();
    }

    /**
     * Writes the colony id when bound to one, and the citizen id when its citizen data is loaded.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag compound)
    {
        super.addAdditionalSaveData(compound);
        if (getColonyId() > 0)
        {
            compound.putInt("colony", getColonyId());
        }
        if (getCitizenData() != null)
        {
            compound.putInt("citizen", getCitizenData().getId());
        }
    }
}
