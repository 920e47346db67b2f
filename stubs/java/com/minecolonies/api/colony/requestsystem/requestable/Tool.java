// Stand-in for MineColonies' Tool requestable: equipment of a type within a level range.
package com.minecolonies.api.colony.requestsystem.requestable;

import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;

public class Tool implements IRequestable
{
    private final EquipmentTypeEntry equipmentType;

    public Tool(EquipmentTypeEntry equipmentType, int minLevel, int maxLevel)
    {
        this.equipmentType = equipmentType;
    }

    public EquipmentTypeEntry getEquipmentType()
    {
        return equipmentType;
    }
}
