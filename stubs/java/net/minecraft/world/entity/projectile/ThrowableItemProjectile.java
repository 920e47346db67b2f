// Stand-in for Minecraft's ThrowableItemProjectile: a thrown projectile that carries an item, e.g. a splash potion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrowableItemProjectile extends Projectile
{
    private final ItemStack item;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level, ItemStack item)
    {
        super(type, level);
        this.item = item;
    }

    public ItemStack getItem()
    {
        return item;
    }
}
