/*
 * Registers one MineColonies equipment type, spellbook, whose test is isSpellbookStack. A stack
 * passes when its item implements Iron's spell book interface, which is looked up when the class
 * initialises. The entry is created lazily by a DeferredRegister, which register must attach to
 * the mod bus before the equipment type registry fires.
 */
package com.example.minecoloniesmages.registration;

import com.example.minecoloniesmages.MinecoloniesMagesMod;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The spellbook equipment type, which mage guards need like any other tool.
 */
public final class ModEquipmentTypesMages
{
    /**
     * Iron's spell book interface, looked up by name once so this links without Iron's; null when absent.
     */
    private static final Class<?> SPELLBOOK_INTERFACE = findSpellbookInterface();
    /**
     * Entries go into MineColonies' minecolonies:equipmenttypes registry under this mod's
     * namespace.
     */
    private static final DeferredRegister<EquipmentTypeEntry> EQUIPMENT_TYPES =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecolonies", "equipmenttypes"), MinecoloniesMagesMod.MOD_ID);

    /**
     * Every spell book counts as equipment of level 0 and anything else as level -1, so spell
     * books are not ranked against one another.
     */
    public static final DeferredHolder<EquipmentTypeEntry, EquipmentTypeEntry> SPELLBOOK = EQUIPMENT_TYPES.register("spellbook",
        () -> new EquipmentTypeEntry.Builder()
            .setRegistryName(ResourceLocation.fromNamespaceAndPath(MinecoloniesMagesMod.MOD_ID, "spellbook"))
            .setDisplayName(Component.translatable("minecoloniesmages.equipment.spellbook"))
            .setIsEquipment((stack, type) -> isSpellbookStack(stack))
            .setEquipmentLevel((stack, type) -> isSpellbookStack(stack) ? 0 : -1)
            .build());

    private ModEquipmentTypesMages()
    {
    }

    public static void register(IEventBus modEventBus)
    {
        EQUIPMENT_TYPES.register(modEventBus);
    }

    /**
     * Returns false for null, for an empty stack, or when Iron's Spells is absent, before the item
     * is examined.
     */
    public static boolean isSpellbookStack(ItemStack stack)
    {
        return stack != null && !stack.isEmpty() && SPELLBOOK_INTERFACE != null && SPELLBOOK_INTERFACE.isInstance(stack.getItem());
    }

    private static Class<?> findSpellbookInterface()
    {
        try
        {
            // Catching Throwable makes linkage errors count as absence too, not just
            // ClassNotFoundException.
            return Class.forName("io.redspace.ironsspellbooks.api.item.ISpellbook");
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }
}
