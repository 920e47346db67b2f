// Stand-in for Iron's summon vex: after a long cast a vex appears beside the caster; SpellSummonEvent is posted before it joins the level.
package io.redspace.ironsspellbooks.spells.evocation;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.events.SpellSummonEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

public class SummonVexSpell extends AbstractSpell
{
    public SummonVexSpell()
    {
        super("summon_vex", CastType.LONG, 20, 300);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData)
    {
        // Exactly one vex spawns in this stub whatever the level, while Iron's spell summons one
        // per spell level, each for a limited time.
        SummonedVex vex = new SummonedVex(IronsSpellbooks.SUMMONED_VEX, level);
        vex.setPos(entity.getX() + 1.0, entity.getY(), entity.getZ());
        if (entity instanceof Mob mob)
        {
            vex.setTarget(mob.getTarget());
        }
        NeoForge.EVENT_BUS.post(new SpellSummonEvent<>(entity, vex, getSpellResource(), spellLevel));
        level.addFreshEntity(vex);
    }
}
