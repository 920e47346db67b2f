/*
 * Builds one fight and prints how it goes. play hires a mage into a fresh colony's guard tower,
 * answers its open item requests with a spell book, spawns a zombie that targets it, and ticks the
 * server until one of them dies or the tick budget runs out. Two lowest-priority listeners on the
 * game bus print every incoming hit and every death during the run. Each wait ticks the server
 * directly, so each step sees the state the earlier ticks left.
 */
package example;

import com.example.minecoloniesmages.registration.MageGuardBuildingModule;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * One scene: a colony with a level-2 guard tower set to the given task, a citizen hired as mage, the
 * spell book it asks for delivered with the given spells, and a zombie at the given distance and
 * height above the mage, ticked until it dies.
 */
final class MageScene
{
    private MageScene()
    {
    }

    /**
     * spells are Iron's Spells path names in the Iron's namespace, each added at level 1. distance
     * moves the zombie along X and height moves it along Y. task is appended to the guard setting
     * prefix, so patrol gives com.minecolonies.core.guard.setting.patrol. ticks caps only the
     * fight loop, not the fixed waits of 40, 20 and 20 ticks.
     */
    static void play(MinecraftServer server, String[] spells, double distance, double height, String task, int ticks)
    {
        // Lowest priority makes this listener run after the others, so the amount it prints is
        // what their changes left. The printed health is what would remain: a zombie at 20 hit for
        // 6 prints 14.0, and a hit larger than the health prints 0 rather than a negative value. A
        // hit with no source entity names the attacker ?.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LivingIncomingDamageEvent.class, event -> System.out.printf(
            "[hit] %s hits %s for %.1f (health %.1f)%n", event.getSource().getEntity() == null ? "?" : event.getSource().getEntity().getName().getString(),
            event.getEntity().getName().getString(), event.getAmount(), Math.max(0, event.getEntity().getHealth() - event.getAmount())));
        // The death tick is the level's game time at the moment of death.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LivingDeathEvent.class, event -> System.out.println(
            "[death] " + event.getEntity().getName().getString() + " died at tick " + event.getEntity().level().getGameTime()));

        final ServerLevel level = server.overworld();
        final IColony colony = IColonyManager.getInstance().createColony(level, new BlockPos(0, 64, 0));
        // The research must be complete before the mage is hired. With the default config,
        // MageMilitaryIntegrationHandler dismisses a mage that joins a colony lacking
        // minecolonies:combat/tactictraining.
        colony.getResearchManager().getResearchTree().finishResearch(ResourceLocation.parse("minecolonies:combat/tactictraining"));
        final AbstractBuildingGuards tower =
            (AbstractBuildingGuards) colony.getBuildingManager().placeBuilding(ModBuildings.guardTower.get(), new BlockPos(0, 64, 0), 2);
        tower.setTask("com.minecolonies.core.guard.setting." + task);
        final ICitizenData mage = colony.getCitizenManager().spawnCitizen(new BlockPos(0, 64, 0));
        // The module matched here is the one ensureMageModulesRegistered adds to the guard tower;
        // the next line prints the job the citizen holds after this assignment.
        tower.getModuleMatching(MageGuardBuildingModule.class, module -> true).assignCitizen(mage);
        System.out.println("Hired citizen " + mage.getId() + " as " + mage.getJob().getJobRegistryEntry().getRegistryName());
        tick(server, 40);

        final ItemStack book = new ItemStack(IronsSpellbooks.IRON_SPELL_BOOK);
        final SpellContainer container = new SpellContainer(5);
        for (String spell : spells)
        {
            // Names are trimmed, so "firebolt, heal" works as well as "firebolt,heal".
            container.addSpell(SpellRegistry.getSpell(ResourceLocation.fromNamespaceAndPath(IronsSpellbooks.MODID, spell.trim())), 1);
        }
        book.set(ISpellContainer.SPELL_CONTAINER, container);
        // Only open StackList requests of the mage get this book; requests of other kinds, and
        // requests already closed, are left alone.
        for (IRequest<?> request : colony.getRequestManager().getRequestsOf(mage))
        {
            if (request.getRequest() instanceof StackList && request.getState().isOpen())
            {
                colony.getRequestManager().deliver(request.getId(), book);
            }
        }
        tick(server, 20);
        // Throws NoSuchElementException if the mage has no entity in the world after the waits.
        final AbstractEntityCitizen citizen = mage.getEntity().orElseThrow();
        System.out.println("Mage holds " + citizen.getMainHandItem() + ", job status " + mage.getJobStatus());

        final Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        // The zombie stands distance blocks along +X and height blocks above the mage, at the same
        // Z; a distance of 10 and a height of 0 put it 10 blocks away on level ground.
        zombie.setPos(citizen.getX() + distance, citizen.getY() + height, citizen.getZ());
        zombie.setTarget(citizen);
        level.addFreshEntity(zombie);
        System.out.printf("A zombie appears %.1f blocks away, %.1f above the mage of a tower set to %s%n", distance, height, tower.getTask());
        // Stops at the first of three events: the budget is spent, the zombie dies, or the mage
        // dies. With ticks at 600 and the zombie dying during the 150th tick, the loop runs 150
        // times.
        for (int tick = 0; tick < ticks && zombie.isAlive() && citizen.isAlive(); tick++)
        {
            server.tickServer();
        }
        // Twenty more ticks run before the summary line reads health, experience and the colony's
        // mobs_killed total.
        tick(server, 20);
        System.out.printf("After the fight: zombie %s, mage health %.1f, experience %.1f, colony mobs_killed %d%n",
            zombie.isAlive() ? "alive" : "dead", citizen.getHealth(), mage.getExperience(), colony.getStatisticsManager().getStatTotal("mobs_killed"));
    }

    /**
     * Advances the server by the given number of ticks; a count of zero or less does nothing.
     */
    private static void tick(MinecraftServer server, int ticks)
    {
        for (int i = 0; i < ticks; i++)
        {
            server.tickServer();
        }
    }
}
