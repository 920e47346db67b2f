// Stand-in for MineColonies' mod class: sets up its registries, buildings, citizen entity type and magic potion.
package com.minecolonies.core;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.entity.ModEntities;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("minecolonies")
public class MineColonies
{
    public static final Item MAGIC_POTION = Item.register("minecolonies:magicpotion", new Item());

    public MineColonies(IEventBus modEventBus, ModContainer container)
    {
        IMinecoloniesAPI.getInstance();
        ModBuildings.register();
        ModEntities.CITIZEN.getBaseClass();
    }
}
