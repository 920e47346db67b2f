/*
 * Checks the spell tier gate, which ties casts and inscriptions inside a colony to the level of a
 * configured anchor building. Each test gets a new world with the level-2 tower and a player at
 * (3, 64, 3), inside the colony. The config value is shared static state, so restoreConfig resets
 * the anchor to minecolonies:guardtower after each test to keep it from leaking into later tests.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.config.MageIntegrationConfig;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpellGateTest
{
    private final MageWorld world = new MageWorld();
    private final Player player = new Player(world.level);
    private final AbstractSpell firebolt = SpellRegistry.getSpell("irons_spellbooks:firebolt");

    SpellGateTest()
    {
        player.setPos(3, 64, 3);
        world.level.addFreshEntity(player);
    }

    @AfterEach
    void restoreConfig()
    {
        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:guardtower");
    }

    private boolean cast(int tier)
    {
        // Tries to start a firebolt cast from a spellbook at the given tier with an empty item,
        // and returns whether the cast began.
        return firebolt.attemptInitiateCast(ItemStack.EMPTY, tier, world.level, player, CastSource.SPELLBOOK, true, "mainhand");
    }

    @Test
    void aLevelTwoGuardTowerAllowsTierTwoAndDeniesTierThreeCastsAndInscriptions()
    {
        // With the tower at level 2, tier 2 passes and tier 3 is refused; the action bar must name
        // the spell, tier 3 and the required level 3.
        assertTrue(cast(2));
        assertFalse(cast(3));
        String message = player.getLastActionBarMessage().getString();
        assertTrue(message.startsWith("Mage progression gate: ") && message.contains("irons_spellbooks:firebolt")
            && message.contains("tier 3") && message.contains("level 3"), message);
        SpellContainer container = new SpellContainer(5);
        // A refused inscription leaves the container empty, while a tier-2 inscription succeeds.
        assertFalse(container.inscribe(player, new SpellData(firebolt, 3)));
        assertTrue(container.isEmpty());
        assertTrue(container.inscribe(player, new SpellData(firebolt, 2)));

        player.setPos(500, 64, 500);
        // At 500 blocks out the player is outside the colony, so even tier 5 casts.
        assertTrue(cast(5), "outside colonies nothing is gated");
    }

    @Test
    void unreadableSpellsPassAndTheAnchorResolvesByAliasOrFallsBackToGuardBuildings()
    {
        // A spell id that cannot be read passes even at tier 9.
        assertFalse(NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, "Not A Spell!", 9, CastSource.SPELLBOOK)).isCanceled());

        // The underscore spelling guard_tower must resolve to the same tower, with the same
        // limits.
        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:guard_tower");
        assertTrue(cast(2));
        assertFalse(cast(3));

        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:townhall");
        // No town hall has been placed in this colony, so not even tier 1 passes.
        assertFalse(cast(1), "a colony without its anchor building allows no tier");

        MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.set("minecolonies:wizard_tower");
        // An id that names no known building falls back to the guard buildings; raising the tower
        // to level 5 then lets tier 9 through.
        assertFalse(cast(3));
        world.tower.setBuildingLevel(5);
        assertTrue(cast(9), "a level-5 building allows every tier");
    }
}
