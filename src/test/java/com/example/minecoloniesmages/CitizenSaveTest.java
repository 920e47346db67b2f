/*
 * Checks when a citizen entity writes the "citizen" key to its saved tag. It covers a bare entity
 * given a colony id and a civilian id, and a citizen spawned through the colony's citizen manager.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.minecolonies.api.entity.ModEntities;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class CitizenSaveTest
{
    private final MageWorld world = new MageWorld();

    /**
     * Builds a citizen entity without adding it to the level, sets both ids, and returns the tag
     * it saves; only the "citizen" key is read from it.
     */
    private CompoundTag save(int colonyId, int civilianId)
    {
        EntityCitizen citizen = new EntityCitizen(ModEntities.CITIZEN, world.level);
        citizen.setColonyId(colonyId);
        citizen.setCivilianID(civilianId);
        return citizen.saveWithoutId(new CompoundTag());
    }

    @Test
    void aCitizenBoundToAColonySavesItsCivilianIdWhenNoCitizenIdWasWritten()
    {
        // The key appears only when both ids are non-zero: colony 3 with civilian 7 writes 7,
        // while a zero in either id leaves the key out.
        assertEquals(7, save(3, 7).getInt("citizen"));
        assertFalse(save(3, 0).contains("citizen"));
        assertFalse(save(0, 7).contains("citizen"));

        AbstractEntityCitizen hired = MageWorld.entity(world.citizen(0, 0));
        hired.setCivilianID(42);
        // For a colony-spawned citizen, the saved value must equal its citizen data id rather than
        // the civilian id 42 set just before.
        assertEquals(hired.getCitizenData().getId(), hired.saveWithoutId(new CompoundTag()).getInt("citizen"));
    }
}
