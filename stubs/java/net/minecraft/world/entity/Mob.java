// Stand-in for Minecraft's Mob: a target, navigation, look control and sensing, ticked with the entity.
package net.minecraft.world.entity;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity
{
    private LivingEntity target;
    private final PathNavigation navigation;
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);

    public Mob(EntityType<? extends Mob> type, Level level)
    {
        super(type, level);
        addAttribute(Attributes.FOLLOW_RANGE);
        this.navigation = createNavigation(level);
    }

    protected PathNavigation createNavigation(Level level)
    {
        return new PathNavigation(this);
    }

    public LivingEntity getTarget()
    {
        return target;
    }

    public void setTarget(LivingEntity target)
    {
        this.target = target;
    }

    public PathNavigation getNavigation()
    {
        return navigation;
    }

    public LookControl getLookControl()
    {
        return lookControl;
    }

    public Sensing getSensing()
    {
        return sensing;
    }

    public void lookAt(Entity entity, float maxYaw, float maxPitch)
    {
        // Turns fully at once toward the eyes, ignoring maxYaw and maxPitch, while Minecraft turns
        // at most those degrees per call.
        lookAt(EntityAnchorArgument.Anchor.EYES, entity.getEyePosition());
    }

    @Override
    public void tick()
    {
        super.tick();
        // Only navigation runs here, while Minecraft's mob tick also runs goals, sensing and the
        // look and move controls.
        navigation.tick();
    }
}
