// Stand-in for MineColonies' AbstractEntityCitizen: a citizen entity bound to its colony and citizen data.
package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.api.inventory.InventoryCitizen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractEntityCitizen extends AbstractFastMinecoloniesEntity
{
    private int civilianId;
    private int colonyId;
    private ICitizenData citizenData;
    private final InventoryCitizen inventory = new InventoryCitizen(this);

    protected AbstractEntityCitizen(EntityType<? extends AbstractEntityCitizen> type, Level level)
    {
        super(type, level);
    }

    public int getCivilianID()
    {
        return civilianId;
    }

    public void setCivilianID(int id)
    {
        this.civilianId = id;
    }

    public ICitizenData getCitizenData()
    {
        return citizenData;
    }

    public void setCitizenData(ICitizenData data)
    {
        this.citizenData = data;
        data.setEntity(this);
        if (data.getJob() != null)
        {
            data.getJob().createAI();
        }
    }

    public InventoryCitizen getInventoryCitizen()
    {
        return inventory;
    }

    /**
     * This getter and the job and experience handler getters return the entity or its data in this
     * stub, not the separate handler objects MineColonies uses.
     */
    public AbstractEntityCitizen getCitizenColonyHandler()
    {
        return this;
    }

    public int getColonyId()
    {
        return colonyId;
    }

    public void setColonyId(int colonyId)
    {
        this.colonyId = colonyId;
    }

    public IColony getColonyOrRegister()
    {
        return citizenData != null ? citizenData.getColony() : IColonyManager.getInstance().getColonyByPosFromWorld(level(), blockPosition());
    }

    public IBuilding getWorkBuilding()
    {
        return citizenData == null ? null : citizenData.getWorkBuilding();
    }

    public AbstractEntityCitizen getCitizenJobHandler()
    {
        return this;
    }

    public IJob<?> getColonyJob()
    {
        return citizenData == null ? null : citizenData.getJob();
    }

    public ICitizenData getCitizenExperienceHandler()
    {
        return citizenData;
    }

    /**
     * Empty in this stub; MineColonies' citizen lowers its saturation here.
     */
    public void decreaseSaturationForContinuousAction()
    {
    }
}
