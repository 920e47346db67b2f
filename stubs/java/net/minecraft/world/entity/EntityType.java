// Stand-in for Minecraft's EntityType: a registered kind of entity with its base class.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;

public final class EntityType<T extends Entity>
{
    public static final EntityType<Player> PLAYER = register("minecraft:player", Player.class);
    public static final EntityType<Zombie> ZOMBIE = register("minecraft:zombie", Zombie.class);
    /**
     * Arrows use Projectile here, not Minecraft's Arrow class, and potions on the next line use
     * ThrowableItemProjectile, not ThrownPotion.
     */
    public static final EntityType<Projectile> ARROW = register("minecraft:arrow", Projectile.class);
    public static final EntityType<ThrowableItemProjectile> POTION = register("minecraft:potion", ThrowableItemProjectile.class);

    private final Class<? extends T> baseClass;

    private EntityType(Class<? extends T> baseClass)
    {
        this.baseClass = baseClass;
    }

    public static <T extends Entity> EntityType<T> register(String id, Class<? extends T> baseClass)
    {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse(id), new EntityType<>(baseClass));
    }

    public Class<? extends T> getBaseClass()
    {
        return baseClass;
    }

    public Component getDescription()
    {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return Component.translatable("entity." + key.getNamespace() + "." + key.getPath().replace('/', '.'));
    }
}
