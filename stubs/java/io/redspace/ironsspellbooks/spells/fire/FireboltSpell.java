// Stand-in for Iron's firebolt: an instant bolt that burns what the caster faces within 32 blocks.
package io.redspace.ironsspellbooks.spells.fire;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireboltSpell extends AbstractSpell
{
    public FireboltSpell()
    {
        super("firebolt", CastType.INSTANT, 0, 30);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData)
    {
        burnFacedTarget(entity, 32.0, 5.0f + spellLevel);
    }
}
