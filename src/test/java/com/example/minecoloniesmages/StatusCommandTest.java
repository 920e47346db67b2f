/*
 * Runs the mod's status command from a server command source and checks its feedback lines. With
 * the default anchor, every integration flag reads true. An alias of the guard tower id still
 * resolves to the native building but turns registration and HUD support off, and an unknown id
 * resolves to none. The anchor setting is global, so each test restores it afterwards.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.config.MageIntegrationConfig;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StatusCommandTest
{
    private final MageWorld world = new MageWorld();

    @AfterEach
    void restoreConfig()
    {
        // Puts the anchor back to the default guard tower id so that the value set by the alias
        // test cannot leak into the next test.
        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:guardtower");
    }

    private String status()
    {
        CommandSourceStack source = world.server.createCommandSourceStack();
        world.server.getCommands().performPrefixedCommand(source, "/minecoloniesmages status");
        // Joins the feedback lines into one string so each expected line can be found with
        // contains, and the full text becomes the failure message.
        return String.join("\n", source.getFeedback());
    }

    @Test
    void statusReportsTheIntegrationState()
    {
        String status = status();
        for (String line : new String[]{"MineColonies detected: true", "Iron's Spellbooks detected: true",
            "Configured mage progression anchor building id: minecolonies:guardtower", "Effective native mage building id: minecolonies:guardtower",
            "Native building registration present: true", "Native HUD support available: true", "Native mage command parity available: true"})
        {
            assertTrue(status.contains(line), status);
        }
    }

    @Test
    void anAliasedAnchorResolvesToTheNativeBuildingAndAnUnknownOneToNone()
    {
        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:Guard_Tower");
        String status = status();
        assertTrue(status.contains("Effective native mage building id: minecolonies:guardtower"), status);
        assertTrue(status.contains("Native building registration present: false"), status);
        assertTrue(status.contains("Native HUD support available: false"), status);

        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:wizard_tower");
        assertTrue(status().contains("Effective native mage building id: none"));
    }
}
