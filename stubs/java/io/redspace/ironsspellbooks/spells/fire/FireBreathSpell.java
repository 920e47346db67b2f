// Stand-in for Iron's fire breath: a continuous cone that burns what the caster faces within 9 blocks.
package io.redspace.ironsspellbooks.spells.fire;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class FireBreathSpell extends AbstractSpell
{
    public FireBreathSpell()
    {
        super("fire_breath", CastType.CONTINUOUS, 100, 200);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData)
    {
        burnFacedTarget(entity, 9.0, 1.0f + spellLevel);
    }
}
