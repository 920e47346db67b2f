/*
 * Builds the mod's COMMON config spec once, in the static initialiser. Its three values are read
 * through get() by MageMilitaryIntegrationHandler and the status command.
 */
package com.example.minecoloniesmages.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The COMMON config: which building sets the mage progression level, and whether mage troops need
 * a combat research.
 */
public final class MageIntegrationConfig
{
    public static final ModConfigSpec COMMON_SPEC;
    public static final ModConfigSpec.ConfigValue<String> MAGE_PROGRESSION_ANCHOR_BUILDING_ID;
    public static final ModConfigSpec.BooleanValue REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS;
    public static final ModConfigSpec.ConfigValue<String> COMBAT_RESEARCH_ID;

    static
    {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The default names the guard tower directly; MinecoloniesNativeAdapter also accepts an id
        // whose path becomes a registered building once it is lower-cased and its _ and - are
        // removed.
        MAGE_PROGRESSION_ANCHOR_BUILDING_ID = builder
            .comment("Building whose level caps the spell tier usable in a colony; an alias such as minecolonies:guard_tower resolves too.")
            .define("mageProgressionAnchorBuildingId", "minecolonies:guardtower");
        REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS = builder
            .comment("Mage troops serve only in colonies that completed the combat research below.")
            .define("requireCombatResearchForMageTroops", true);
        // Parsed with tryParse when checked, and read only while the requirement switch is on.
        COMBAT_RESEARCH_ID = builder
            .comment("Research that admits mage troops.")
            .define("combatResearchId", "minecolonies:combat/tactictraining");
        // Built after every define, so all three values belong to this spec.
        COMMON_SPEC = builder.build();
    }

    private MageIntegrationConfig()
    {
    }
}
