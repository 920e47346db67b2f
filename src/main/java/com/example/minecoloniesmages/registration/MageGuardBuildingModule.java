/*
 * Guard building module that, besides the inherited guard behavior, gives the building two
 * spellbook keep rules through alterItemsToBeKept, each for one stack with the flag set to true.
 */
package com.example.minecoloniesmages.registration;

import com.example.minecoloniesmages.request.MageSpellbookRequestHelper;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.IAltersRequiredItems;
import com.minecolonies.api.colony.guardtype.GuardType;
import com.minecolonies.core.colony.buildings.modules.GuardBuildingModule;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.util.TriConsumer;

public final class MageGuardBuildingModule extends GuardBuildingModule implements IAltersRequiredItems {

    /**
     * The two predicates never overlap: a spellbook stack from which the helper reads at least one
     * spell id matches USABLE_SPELLBOOK, and any other spellbook stack matches EMPTY_SPELLBOOK.
     */
    private static final Predicate<ItemStack> USABLE_SPELLBOOK = MageSpellbookRequestHelper::isUsableSpellbook;
    private static final Predicate<ItemStack> EMPTY_SPELLBOOK =
            stack -> ModEquipmentTypesMages.isSpellbookStack(stack) && !MageSpellbookRequestHelper.isUsableSpellbook(stack);

    public MageGuardBuildingModule(GuardType guardType, boolean canWorkInRain, Function<IBuilding, Integer> sizeLimit) {
        super(guardType, canWorkInRain, sizeLimit);
    }

    @Override
    public void alterItemsToBeKept(TriConsumer<Predicate<ItemStack>, Integer, Boolean> keeper) {
        // If spell ids cannot be read at all, every spellbook falls under the second rule.
        keeper.accept(USABLE_SPELLBOOK, 1, true);
        keeper.accept(EMPTY_SPELLBOOK, 1, true);
    }
}
