// Stand-in for Iron's AbstractSpell: a spell's id, cast type, cast time and cooldown, its server hooks, and the player's cast path.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractSpell
{
    private final ResourceLocation id;
    private final CastType castType;
    private final int castTime;
    private final int cooldown;

    protected AbstractSpell(String path, CastType castType, int castTime, int cooldown)
    {
        this.id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
        this.castType = castType;
        this.castTime = castTime;
        this.cooldown = cooldown;
    }

    public String getSpellId()
    {
        return id.toString();
    }

    public ResourceLocation getSpellResource()
    {
        return id;
    }

    public String getSpellName()
    {
        return id.getPath();
    }

    public CastType getCastType()
    {
        return castType;
    }

    public int getSpellCooldown()
    {
        return cooldown;
    }

    public int getCastTime(int spellLevel)
    {
        return castTime;
    }

    public int getEffectiveCastTime(int spellLevel, LivingEntity entity)
    {
        // The cast time is returned unchanged in this stub, while Iron's version scales it by the
        // entity's cast time reduction attribute.
        return getCastTime(spellLevel);
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData)
    {
        return true;
    }

    public void onServerPreCast(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData)
    {
        System.out.println("[cast] " + entity.getName().getString() + " casts " + getSpellId() + " (level " + spellLevel + ")");
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData)
    {
    }

    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData)
    {
    }

    public void onServerCastComplete(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData, boolean cancelled)
    {
        if (cancelled)
        {
            System.out.println("[cast] " + getSpellId() + " of " + entity.getName().getString() + " cancelled");
        }
    }

    /**
     * A player's cast: posts SpellPreCastEvent; a cancelled event stops it, otherwise the spell starts
     * and an instant one takes effect at once.
     */
    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource castSource,
        boolean triggerCooldown, String castingEquipmentSlot)
    {
        // Mana, cooldowns and a cast already under way are not checked in this stub, and stack and
        // triggerCooldown are ignored, while Iron's mod refuses a cast without enough mana or
        // during a cooldown.
        if (NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, getSpellId(), spellLevel, castSource)).isCanceled())
        {
            return false;
        }
        MagicData magicData = MagicData.getPlayerMagicData(player);
        magicData.initiateCast(this, spellLevel, getEffectiveCastTime(spellLevel, player), castSource, castingEquipmentSlot);
        onServerPreCast(level, spellLevel, player, magicData);
        if (getEffectiveCastTime(spellLevel, player) <= 0)
        {
            onCast(level, spellLevel, player, castSource, magicData);
            onServerCastComplete(level, spellLevel, player, magicData, false);
            magicData.resetCastingState();
        }
        return true;
    }

    /**
     * Burns the living entity the caster faces within range, if any.
     */
    protected static void burnFacedTarget(LivingEntity caster, double range, float damage)
    {
        LivingEntity target = findFacedTarget(caster, range);
        if (target != null)
        {
            target.hurt(new DamageSource(caster, caster), damage);
        }
    }

    /**
     * The living entity in sight within range that lies closest to where the caster looks, within
     * 15 degrees; null when there is none.
     */
    protected static LivingEntity findFacedTarget(LivingEntity caster, double range)
    {
        Vec3 look = caster.getLookAngle();
        LivingEntity best = null;
        double bestCos = Math.cos(Math.toRadians(15));
        for (LivingEntity other : caster.level().getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(range)))
        {
            Vec3 toOther = other.getEyePosition().subtract(caster.getEyePosition());
            double length = toOther.length();
            if (other == caster || !other.isAlive() || length > range || length < 1.0E-4 || !caster.hasLineOfSight(other))
            {
                continue;
            }
            double cos = (toOther.x * look.x + toOther.y * look.y + toOther.z * look.z) / length;
            if (cos >= bestCos)
            {
                bestCos = cos;
                best = other;
            }
        }
        return best;
    }
}
