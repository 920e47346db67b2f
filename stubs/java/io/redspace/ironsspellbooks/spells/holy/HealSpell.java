// Stand-in for Iron's heal: heals an ally the caster faces within 15 blocks, else the caster itself.
package io.redspace.ironsspellbooks.spells.holy;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class HealSpell extends AbstractSpell
{
    public HealSpell()
    {
        super("heal", CastType.INSTANT, 0, 100);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData)
    {
        // Iron's heal affects only the caster, so healing an ally the caster faces belongs to this
        // stub alone.
        LivingEntity faced = findFacedTarget(entity, 15.0);
        LivingEntity healed = faced != null && entity.isAlliedTo(faced) ? faced : entity;
        healed.heal(2.0f + 2.0f * spellLevel);
    }
}
