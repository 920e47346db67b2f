/*
 * Checks what mod loading registers: the mage guard type and its job, the spellbook equipment
 * type, the config default, and a single mage_work module on each of the two guard buildings. The
 * second test copies the compiled classes, minus the io/redspace package, into a temporary folder.
 * It then runs the example main class in a child JVM, with only jar files added to the class path,
 * and reads the log to see which setup steps ran.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.event.MageMilitaryIntegrationHandler;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.registration.ModGuardTypes;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.entity.citizen.Skill;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest
{
    @Test
    void loadingRegistersTheMageTypesTheConfigAndTheModulesOnce()
    {
        new MageWorld();
        IMinecoloniesAPI api = IMinecoloniesAPI.getInstance();
        // The registry entry and the mod's holder must be the same object, not just equal ones.
        assertSame(ModGuardTypes.MAGE.get(), api.getGuardTypeRegistry().get(ResourceLocation.parse("minecoloniesmages:mage")));
        assertSame(api.getJobRegistry().get(ResourceLocation.parse("minecoloniesmages:mage")), ModGuardTypes.MAGE.get().getJobEntry().get());
        assertEquals(JobMage.class, ModGuardTypes.MAGE.get().getClazz());
        assertEquals(Skill.Mana, ModGuardTypes.MAGE.get().getPrimarySkill());
        assertTrue(api.getEquipmentTypeRegistry().containsKey(ResourceLocation.parse("minecoloniesmages:spellbook")));
        assertEquals("minecolonies:guardtower", MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get());

        // Calling the registration again after loading must still leave exactly one mage_work
        // producer per guard building, so repeat calls add no duplicates; the town hall must have
        // no producers at all.
        MageMilitaryIntegrationHandler.ensureMageModulesRegistered();
        for (BuildingEntry building : List.of(ModBuildings.guardTower.get(), ModBuildings.barracksTower.get()))
        {
            assertEquals(1, building.getModuleProducers().stream().filter(producer -> producer.key().equals("mage_work")).count());
        }
        assertTrue(ModBuildings.townHall.get().getModuleProducers().isEmpty());
    }

    @Test
    void withoutIronsSpellsCommonSetupStopsBeforeTheGateAndTheCombatHandler(@TempDir Path dir) throws Exception
    {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        Path classes = Path.of("target/classes");
        try (Stream<Path> files = Files.walk(classes))
        {
            for (Path file : files.filter(Files::isRegularFile).filter(f -> !f.startsWith(classes.resolve("io/redspace"))).toList())
            {
                // Recreates each file's folder under the temporary directory so that package paths
                // stay intact.
                Files.createDirectories(dir.resolve(classes.relativize(file)).getParent());
                Files.copy(file, dir.resolve(classes.relativize(file)));
            }
        }
        List<String> classPath = new ArrayList<>(List.of(dir.toString()));
        // Only jar entries from the current class path are kept, so the copied folder is the only
        // directory of classes the child sees.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            if (entry.endsWith(".jar"))
            {
                classPath.add(entry);
            }
        }
        // Error output is merged into standard output, so the log checks see both.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-XX:+EnableDynamicAgentLoading",
            "-cp", String.join(File.pathSeparator, classPath), "example.MagesExample").redirectErrorStream(true).start();
        // Reading to the end of the stream before waitFor keeps a full output pipe from stalling
        // the child.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);

        // The log must report minecolonies present and irons_spellbooks missing, skip the gate and
        // the combat handler, and still register the client recruitment module.
        assertTrue(output.contains("Required dependencies are missing or incompatible. minecolonies=true irons_spellbooks=false"), output);
        assertFalse(output.contains("Spell progression gate registered"), output);
        assertFalse(output.contains("Mage guard combat casting handler registered"), output);
        assertTrue(output.contains("Mage recruitment module registered on client"), output);
        assertTrue(output.contains("Iron's Spellbooks detected: false"), output);
    }
}
