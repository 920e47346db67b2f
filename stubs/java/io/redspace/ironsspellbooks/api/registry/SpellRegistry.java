// Stand-in for Iron's SpellRegistry: the spells by id; unknown ids give the "none" spell.
package io.redspace.ironsspellbooks.api.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.spells.NoneSpell;
import io.redspace.ironsspellbooks.spells.evocation.SummonVexSpell;
import io.redspace.ironsspellbooks.spells.fire.FireBreathSpell;
import io.redspace.ironsspellbooks.spells.fire.FireboltSpell;
import io.redspace.ironsspellbooks.spells.holy.HealSpell;

import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry
{
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();
    private static final AbstractSpell NONE = register(new NoneSpell());

    /**
     * Only these four spells and "none" are known in this stub, while Iron's registry holds every
     * spell that is registered.
     */
    static
    {
        register(new FireboltSpell());
        register(new FireBreathSpell());
        register(new HealSpell());
        register(new SummonVexSpell());
    }

    private SpellRegistry()
    {
    }

    private static AbstractSpell register(AbstractSpell spell)
    {
        SPELLS.put(spell.getSpellResource(), spell);
        return spell;
    }

    public static AbstractSpell none()
    {
        return NONE;
    }

    public static AbstractSpell getSpell(ResourceLocation id)
    {
        return SPELLS.getOrDefault(id, NONE);
    }

    public static AbstractSpell getSpell(String id)
    {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? NONE : getSpell(key);
    }
}
