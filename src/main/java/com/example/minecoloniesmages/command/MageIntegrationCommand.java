/*
 * Registers one command, the mod id followed by status. It gathers the adapters' detection and
 * registry checks into one multi-line chat message each time it runs, so the message reflects the
 * config and registries as they are at that moment.
 */
package com.example.minecoloniesmages.command;

import com.example.minecoloniesmages.MinecoloniesMagesMod;
import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /minecoloniesmages status reports the state that common setup logs.
 */
public final class MageIntegrationCommand
{
    private MageIntegrationCommand()
    {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        dispatcher.register(Commands.literal(MinecoloniesMagesMod.MOD_ID)
            .then(Commands.literal("status").executes(context -> {
                final String configuredAnchorId = MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get();
                // The effective id can differ from the configured one. If minecolonies:guard_tower
                // is configured and is not registered, this returns the alias
                // minecolonies:guardtower when that building is registered. A null result shows as
                // none.
                final String effectiveAnchorId = MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId(configuredAnchorId);
                final String status = "Minecolonies Mages " + MinecoloniesMagesMod.MOD_RELEASE
                    + "\nMineColonies detected: " + MinecoloniesNativeAdapter.isMinecoloniesPresent()
                    + "\nIron's Spellbooks detected: " + IronsSpellsNativeAdapter.isIronsSpellbooksPresent()
                    + "\nConfigured mage progression anchor building id: " + configuredAnchorId
                    + "\nEffective native mage building id: " + (effectiveAnchorId == null ? "none" : effectiveAnchorId)
                    + "\nNative building registration present: " + MinecoloniesNativeAdapter.isBuildingTypeRegistered(configuredAnchorId)
                    + "\nNative HUD support available: " + MinecoloniesNativeAdapter.hasNativeHudSupport(configuredAnchorId)
                    + "\nNative mage command parity available: " + MinecoloniesNativeAdapter.hasNativeMageCommandParity();
                // false keeps the message from being broadcast to operators; the command returns
                // one success every time it runs.
                context.getSource().sendSuccess(() -> Component.literal(status), false);
                return Command.SINGLE_SUCCESS;
            })));
    }
}
