/*
 * Mod entry point that wires the mage-guard integration into MineColonies and Iron's Spellbooks.
 * The constructor registers the guard and equipment types, the common config and the lifecycle
 * listeners, and adds a command listener on the game event bus. Common setup first checks that
 * both dependency mods are present and stops there if either is missing. Otherwise it registers
 * the mage modules, resolves and logs the progression anchor building id, and then registers the
 * spell gate and combat casting handlers. Client setup only registers the mage modules, and does
 * so on the main thread.
 */
package com.example.minecoloniesmages;

import com.example.minecoloniesmages.command.MageIntegrationCommand;
import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.example.minecoloniesmages.event.MageMilitaryIntegrationHandler;
import com.example.minecoloniesmages.event.SpellGateEventHandler;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.registration.ModGuardTypes;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("minecoloniesmages")
public class MinecoloniesMagesMod
{
    public static final String MOD_ID = "minecoloniesmages";
    public static final String MOD_VERSION = "2.4.0";
    public static final String MOD_RELEASE = "v" + MOD_VERSION + "-neoforge-1.21.1";

    // Mage guards stay in the normal "Needs Tool" loop until a spellbook is delivered and inscribed.
    // This custom status overrides the default tool badge with a spellbook-specific message.
    public static final VisibleCitizenStatus NEEDS_INSCRIBED_SPELLBOOK =
        new VisibleCitizenStatus(ResourceLocation.withDefaultNamespace("textures/item/book.png"),
            "minecoloniesmages.status.inscribe_spellbook");

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Registry and config work goes to the mod bus passed in here. Command registration is a game
     * event, so it is attached to NeoForge.EVENT_BUS instead.
     */
    public MinecoloniesMagesMod(IEventBus modEventBus, ModContainer modContainer)
    {
        ModGuardTypes.register(modEventBus);
        ModEquipmentTypesMages.register(modEventBus);
        // The config is registered as COMMON, so MAGE_PROGRESSION_ANCHOR_BUILDING_ID can be read
        // later in commonSetup.
        modContainer.registerConfig(ModConfig.Type.COMMON, MageIntegrationConfig.COMMON_SPEC);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        // This runs before any dependency check, unlike the handlers registered in commonSetup.
        MageMilitaryIntegrationHandler.register();
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        LOGGER.info("Minecolonies Mages v{} initializing...", MOD_VERSION);
    }

    private void commonSetup(FMLCommonSetupEvent event)
    {
        LOGGER.info("Minecolonies Mages common setup start");
        final boolean minecoloniesPresent = MinecoloniesNativeAdapter.isMinecoloniesPresent();
        final boolean ironsPresent = IronsSpellsNativeAdapter.isIronsSpellbooksPresent();

        LOGGER.info("MineColonies detected: {}", minecoloniesPresent);
        LOGGER.info("Iron's Spellbooks detected: {}", ironsPresent);

        // If either mod is missing, setup logs the error and returns early. In that case neither
        // SpellGateEventHandler nor MageGuardCombatHandler is ever registered.
        if (!minecoloniesPresent || !ironsPresent)
        {
            LOGGER.error("Required dependencies are missing or incompatible. minecolonies={} irons_spellbooks={}",
                minecoloniesPresent,
                ironsPresent);
            return;
        }

        MageMilitaryIntegrationHandler.ensureMageModulesRegistered();

        final String configuredAnchorId = MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get();
        // The effective id can differ from the configured one. The registration and HUD checks
        // below are made against the configured id, not the resolved one.
        final String effectiveMageBuildingId = MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId(configuredAnchorId);
        final boolean anchorBuildingRegistered = MinecoloniesNativeAdapter.isBuildingTypeRegistered(configuredAnchorId);
        final boolean nativeHudSupport = MinecoloniesNativeAdapter.hasNativeHudSupport(configuredAnchorId);
        final boolean nativeCommandParity = MinecoloniesNativeAdapter.hasNativeMageCommandParity();

        LOGGER.info("Configured mage progression anchor building id: {}", configuredAnchorId);
        LOGGER.info("Effective native mage building id: {}", effectiveMageBuildingId == null ? "none" : effectiveMageBuildingId);
        LOGGER.info("Native building registration present: {}", anchorBuildingRegistered);
        LOGGER.info("Native HUD support available: {}", nativeHudSupport);
        LOGGER.info("Native mage command parity available: {}", nativeCommandParity);
        // There are three outcomes: no id could be resolved, the configured id is unregistered and
        // an alias is used, or the configured id is registered and nothing is warned.
        if (effectiveMageBuildingId == null)
        {
            LOGGER.warn("No native mage building id could be resolved. Fallback building-level logic remains active.");
        }
        else if (!anchorBuildingRegistered)
        {
            LOGGER.warn("Configured mage progression anchor building id '{}' is not registered; using native fallback alias '{}'.",
                configuredAnchorId,
                effectiveMageBuildingId);
        }

        // The gate and combat handlers are registered only after both dependencies have been
        // confirmed above.
        SpellGateEventHandler.register();

        MageGuardCombatHandler.register();

        LOGGER.info("Spell progression gate registered (native MineColonies + Iron's Spellbooks flow)");
        LOGGER.info("Mage guard combat casting handler registered");
    }

    private void clientSetup(FMLClientSetupEvent event)
    {
        // Registers the mage modules on the client once setup work runs on the main thread.
        event.enqueueWork(() -> {
            if (MinecoloniesNativeAdapter.isMinecoloniesPresent())
            {
                MageMilitaryIntegrationHandler.ensureMageModulesRegistered();
                LOGGER.info("Mage recruitment module registered on client");
            }
        });
    }

    private void onRegisterCommands(RegisterCommandsEvent event)
    {
        MageIntegrationCommand.register(event.getDispatcher());
    }
}
