// Stand-in for Minecraft's LookControl: turns its mob toward an entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl
{
    private final Mob mob;

    public LookControl(Mob mob)
    {
        this.mob = mob;
    }

    public void setLookAt(Entity target, float maxYaw, float maxPitch)
    {
        // Turns at once, while Minecraft stores the target for its next tick.
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        mob.setYHeadRot(mob.getYRot());
    }
}
