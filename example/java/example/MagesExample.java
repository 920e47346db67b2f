/*
 * Boots the three mods in a plain JVM and then drives them from the command line. boot runs the
 * mod lifecycle once, in a fixed order: construction on one shared mod bus, one RegisterEvent per
 * built-in registry, config loading, then common and client setup. startServer depends on that
 * state, and main depends on startServer. main also depends on the server's command dispatcher
 * having received RegisterCommandsEvent before any command line is run.
 */
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.MixinStandIn;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Does the host's part, as FML and the game would: applies the mixins, builds the buses,
 * constructs the mods found on the class path, fires registration, config loading, common and
 * client setup, starts a server (RegisterCommandsEvent), plays one scene and runs command lines.
 * Usage: [--spells firebolt,heal] [--distance 10] [--height 0] [--task patrol|guard] [--ticks 600] [--command "/minecoloniesmages status"]...
 */
public final class MagesExample
{
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Mods are constructed in this order. A class absent from the class path is skipped with a
     * warning, so a run without Iron's Spells still boots the other mods.
     */
    private static final String[] MOD_CLASSES = {
        "com.minecolonies.core.MineColonies",
        "io.redspace.ironsspellbooks.IronsSpellbooks",
        "com.example.minecoloniesmages.MinecoloniesMagesMod"
    };
    /**
     * Read and written only inside the synchronized boot, so two threads cannot both run the
     * lifecycle.
     */
    private static boolean booted;

    private MagesExample()
    {
    }

    /**
     * Loads the mods once per JVM; later calls do nothing.
     */
    public static synchronized void boot()
    {
        if (booted)
        {
            return;
        }
        // Set before any work, so a boot that fails part-way is not retried by a later call.
        booted = true;
        MixinStandIn.apply();
        // Both lines only touch static members, which makes the JVM initialise Items and
        // EntityType here, if it has not already, before any mod constructor runs.
        Items.AIR.toString();
        EntityType.PLAYER.getBaseClass();
        final IEventBus modBus = BusBuilder.builder().build();
        final List<ModContainer> containers = new ArrayList<>();
        for (String modClass : MOD_CLASSES)
        {
            try
            {
                final Class<?> main = Class.forName(modClass);
                // The container id is the value of the class's @Mod annotation, and the class must
                // have a public constructor taking exactly (IEventBus, ModContainer).
                final ModContainer container = new ModContainer(main.getAnnotation(Mod.class).value());
                main.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                containers.add(container);
            }
            catch (ClassNotFoundException e)
            {
                LOGGER.warn("Mod class {} is not on the class path", modClass);
            }
            catch (ReflectiveOperationException e)
            {
                // Any other reflective failure stops boot, including a constructor that throws,
                // which arrives wrapped in InvocationTargetException; booted stays true.
                throw new IllegalStateException("Could not construct " + modClass, e);
            }
        }
        // Iterates a copy of the registry keys, so a listener that adds a registry cannot change
        // the set while it is being walked.
        for (ResourceLocation registry : List.copyOf(BuiltInRegistries.REGISTRY.keySet()))
        {
            modBus.post(new RegisterEvent(registry, BuiltInRegistries.REGISTRY.get(registry)));
        }
        // Configs load only after every RegisterEvent and before FMLCommonSetupEvent; each
        // constructed container is handed an empty map.
        containers.forEach(container -> container.loadConfigs(Map.of()));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    /**
     * A new server with empty saved data; its commands are registered as it starts.
     */
    public static MinecraftServer startServer()
    {
        boot();
        // Each call makes a separate server with its own empty saved data; boot does its work only
        // on the first call.
        final MinecraftServer server = new MinecraftServer(new Commands(), new DimensionDataStorage());
        // Posted on the game bus, not the mod bus, with this server's dispatcher, so commands that
        // listeners register land on this server.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    public static void main(String[] args)
    {
        String spells = "firebolt";
        double distance = 10.0;
        double height = 0.0;
        String task = "patrol";
        int ticks = 600;
        final List<String> commands = new ArrayList<>();
        // Options come in name-value pairs. A trailing name without a value is ignored, so
        // "--ticks 300 --task" leaves task at patrol. An unknown name throws before any server
        // starts. --command may repeat, and its values run in the order given.
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            switch (args[i])
            {
                case "--spells" -> spells = args[i + 1];
                case "--distance" -> distance = Double.parseDouble(args[i + 1]);
                case "--height" -> height = Double.parseDouble(args[i + 1]);
                case "--task" -> task = args[i + 1];
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--command" -> commands.add(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        final MinecraftServer server = startServer();
        try
        {
            // Checked by name first, so the scene, which uses Iron's classes, plays only when they
            // are on the class path.
            Class.forName("io.redspace.ironsspellbooks.IronsSpellbooks");
            // The spell list is split on commas here; MageScene trims each name.
            MageScene.play(server, spells.split(","), distance, height, task, ticks);
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("No scene: Iron's Spells is not on the class path.");
        }
        // When no --command was given, only the status command runs.
        for (String command : commands.isEmpty() ? List.of("/minecoloniesmages status") : commands)
        {
            System.out.println("> " + command);
            // Each command runs with the server's own command source; performPrefixedCommand
            // accepts the leading slash.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        }
        server.stopServer();
    }
}
