// Stand-in for Minecraft's LivingEntity: health, hands, item use, damage and death, sight and attributes.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity
{
    private float health = 20.0f;
    private float maxHealth = 20.0f;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private ItemStack useItem = ItemStack.EMPTY;
    private LivingEntity lastHurtByMob;
    private float yHeadRot;
    private float yBodyRot;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level)
    {
        super(type, level);
    }

    public float getHealth()
    {
        return health;
    }

    public void setHealth(float health)
    {
        this.health = Math.max(0.0f, Math.min(maxHealth, health));
    }

    public float getMaxHealth()
    {
        return maxHealth;
    }

    public void setMaxHealth(float maxHealth)
    {
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public void heal(float amount)
    {
        if (isAlive())
        {
            setHealth(health + amount);
        }
    }

    @Override
    public boolean isAlive()
    {
        return super.isAlive() && health > 0.0f;
    }

    /**
     * Posts LivingIncomingDamageEvent; a cancelled hit does nothing. A fatal hit posts
     * LivingDeathEvent and then removes the entity.
     */
    public boolean hurt(DamageSource source, float amount)
    {
        if (!isAlive() || NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled())
        {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker)
        {
            lastHurtByMob = attacker;
        }
        // Subtracts the original amount, so a listener's change to the event's amount has no
        // effect here, unlike NeoForge, and Minecraft also applies armor and a hurt cooldown.
        setHealth(health - amount);
        if (health <= 0.0f && !NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled())
        {
            // Removed at once here, while Minecraft keeps a dead mob for its 20-tick death
            // animation before removing it.
            discard();
        }
        else if (health <= 0.0f)
        {
            health = 1.0f;
        }
        return true;
    }

    public ItemStack getItemInHand(InteractionHand hand)
    {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack)
    {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem()
    {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /**
     * Posts LivingEntityUseItemEvent.Start; the use begins unless it is cancelled or its duration is 0.
     */
    public void startUsingItem(InteractionHand hand)
    {
        // Every item starts with a duration of 32 here, even an empty hand, while Minecraft uses
        // the item's own use duration and does nothing for an empty stack.
        LivingEntityUseItemEvent.Start event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, getItemInHand(hand), 32));
        if (!event.isCanceled() && event.getDuration() > 0)
        {
            useItem = getItemInHand(hand);
        }
    }

    public boolean isUsingItem()
    {
        return !useItem.isEmpty();
    }

    public void stopUsingItem()
    {
        useItem = ItemStack.EMPTY;
    }

    public LivingEntity getLastHurtByMob()
    {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity attacker)
    {
        this.lastHurtByMob = attacker;
    }

    public AttributeInstance getAttribute(Attribute attribute)
    {
        return attributes.get(attribute);
    }

    protected void addAttribute(Attribute attribute)
    {
        attributes.put(attribute, new AttributeInstance(attribute));
    }

    public void setYHeadRot(float rot)
    {
        this.yHeadRot = rot;
    }

    public void setYBodyRot(float rot)
    {
        this.yBodyRot = rot;
    }

    /**
     * True when the two are in one level within 128 blocks and no blocked position lies on the
     * line between their eyes.
     */
    public boolean hasLineOfSight(Entity other)
    {
        return other.level() == level() && distanceToSqr(other) <= 128 * 128 && level().isLineClear(getEyePosition(), other.getEyePosition());
    }
}
