// Stand-in for Iron's "none" spell: what unknown ids resolve to.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;

public class NoneSpell extends AbstractSpell
{
    public NoneSpell()
    {
        super("none", CastType.NONE, 0, 0);
    }
}
