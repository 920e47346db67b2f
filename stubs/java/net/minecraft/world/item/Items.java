// Stand-in for Minecraft's Items: the vanilla items the mod and the scenes use.
package net.minecraft.world.item;

public final class Items
{
    public static final Item AIR = Item.register("minecraft:air", new Item());
    public static final Item BOOK = Item.register("minecraft:book", new Item());
    public static final Item POTION = Item.register("minecraft:potion", new Item());
    public static final Item SPLASH_POTION = Item.register("minecraft:splash_potion", new Item());
    public static final Item BOW = Item.register("minecraft:bow", new Item());

    private Items()
    {
    }
}
