// Stand-in for MineColonies' EquipmentTypeEntry: a kind of equipment, recognised by its predicate.
package com.minecolonies.api.equipment.registry;

import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class EquipmentTypeEntry
{
    private final ResourceLocation registryName;
    private final Component displayName;
    /**
     * The display name and equipment level are stored but never read here, whereas MineColonies'
     * entry exposes them through getDisplayName and getMiningLevel.
     */
    private final BiPredicate<ItemStack, EquipmentTypeEntry> isEquipment;
    private final BiFunction<ItemStack, EquipmentTypeEntry, Integer> equipmentLevel;

    private EquipmentTypeEntry(Builder builder)
    {
        this.registryName = builder.registryName;
        this.displayName = builder.displayName;
        this.isEquipment = builder.isEquipment;
        this.equipmentLevel = builder.equipmentLevel;
    }

    public ResourceLocation getRegistryName()
    {
        return registryName;
    }

    public boolean checkIsEquipment(ItemStack stack)
    {
        return isEquipment.test(stack, this);
    }

    public static class Builder
    {
        private ResourceLocation registryName;
        private Component displayName;
        private BiPredicate<ItemStack, EquipmentTypeEntry> isEquipment = (stack, type) -> false;
        private BiFunction<ItemStack, EquipmentTypeEntry, Integer> equipmentLevel = (stack, type) -> 0;

        public Builder setRegistryName(ResourceLocation registryName)
        {
            this.registryName = registryName;
            return this;
        }

        public Builder setDisplayName(Component displayName)
        {
            this.displayName = displayName;
            return this;
        }

        public Builder setIsEquipment(BiPredicate<ItemStack, EquipmentTypeEntry> isEquipment)
        {
            this.isEquipment = isEquipment;
            return this;
        }

        public Builder setEquipmentLevel(BiFunction<ItemStack, EquipmentTypeEntry, Integer> equipmentLevel)
        {
            this.equipmentLevel = equipmentLevel;
            return this;
        }

        public EquipmentTypeEntry build()
        {
            return new EquipmentTypeEntry(this);
        }
    }
}
