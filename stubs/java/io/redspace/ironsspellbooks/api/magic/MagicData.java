// Stand-in for Iron's MagicData: an entity's mana and its cast in progress, with the cast countdown.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Map;
import java.util.WeakHashMap;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class MagicData
{
    /**
     * Magic data lives in a weak map keyed by entity in this stub, while Iron's mod attaches it to
     * the entity itself.
     */
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();

    private float mana;
    private AbstractSpell castingSpell;
    private int castingLevel;
    private int castDurationRemaining;
    private boolean casting;
    private ItemStack castingItem = ItemStack.EMPTY;
    private SyncedSpellData syncedData;

    public static synchronized MagicData getPlayerMagicData(LivingEntity entity)
    {
        return DATA.computeIfAbsent(entity, ignored -> new MagicData());
    }

    /**
     * The cast source and equipment slot are ignored in this stub.
     */
    public void initiateCast(AbstractSpell spell, int level, int duration, CastSource source, String castingEquipmentSlot)
    {
        castingSpell = spell;
        castingLevel = level;
        castDurationRemaining = duration;
        casting = true;
    }

    public void handleCastDuration()
    {
        castDurationRemaining--;
        if (castDurationRemaining <= 0)
        {
            castDurationRemaining = 0;
        }
    }

    public boolean isCasting()
    {
        return casting;
    }

    public int getCastDurationRemaining()
    {
        return castDurationRemaining;
    }

    public void resetCastingState()
    {
        casting = false;
        castingSpell = null;
        castDurationRemaining = 0;
    }

    public void setMana(float mana)
    {
        this.mana = mana;
    }

    public void setPlayerCastingItem(ItemStack stack)
    {
        this.castingItem = stack;
    }

    public void setSyncedData(SyncedSpellData syncedData)
    {
        this.syncedData = syncedData;
    }
}
