// Stand-in for Iron's SyncedSpellData: the spell data synced for an entity (nothing is synced here).
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

public class SyncedSpellData
{
    private final LivingEntity entity;

    public SyncedSpellData(LivingEntity entity)
    {
        this.entity = entity;
    }

    public LivingEntity getEntity()
    {
        return entity;
    }
}
