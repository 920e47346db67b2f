// Stand-in for Iron's SpellSummonEvent: posted when a spell summons a creature, before it joins the level.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public class SpellSummonEvent<K extends LivingEntity> extends LivingEvent
{
    /**
     * The creature is final with no setter in this stub, so listeners cannot swap it as Iron's
     * event allows.
     */
    private final K creature;
    private final ResourceLocation spellId;
    private final int spellLevel;

    public SpellSummonEvent(LivingEntity caster, K creature, ResourceLocation spellId, int spellLevel)
    {
        super(caster);
        this.creature = creature;
        this.spellId = spellId;
        this.spellLevel = spellLevel;
    }

    public LivingEntity getCaster()
    {
        return getEntity();
    }

    public K getCreature()
    {
        return creature;
    }

    public ResourceLocation getSpellId()
    {
        return spellId;
    }

    public int getSpellLevel()
    {
        return spellLevel;
    }
}
