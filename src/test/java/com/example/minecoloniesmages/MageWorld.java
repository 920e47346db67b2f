/*
 * Test fixture that starts a server, founds a colony at the origin with a level-2 guard tower on
 * the same spot, and offers helpers to spawn citizens, hire mages, hand out spellbooks, spawn
 * zombies and advance ticks. The fields initialise in declaration order, and each one is built
 * from the field before it: server, then level, colony and tower. Citizens spawn at y 64. entity
 * and ai expect the citizen to have a live entity and, for ai, a job whose worker AI is an
 * EntityAIMage.
 */
package com.example.minecoloniesmages;

import com.example.minecoloniesmages.entity.ai.guard.EntityAIMage;
import com.example.minecoloniesmages.registration.MageGuardBuildingModule;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.ModBuildings;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.jobs.AbstractJob;

import example.MagesExample;
import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

/**
 * A started server with a colony at the origin whose level-2 guard tower hires mages.
 */
public final class MageWorld
{
    public static final ResourceLocation COMBAT_RESEARCH = ResourceLocation.parse("minecolonies:combat/tactictraining");

    public final MinecraftServer server = MagesExample.startServer();
    public final ServerLevel level = server.overworld();
    public final IColony colony = IColonyManager.getInstance().createColony(level, new BlockPos(0, 64, 0));
    public final AbstractBuildingGuards tower =
        (AbstractBuildingGuards) colony.getBuildingManager().placeBuilding(ModBuildings.guardTower.get(), new BlockPos(0, 64, 0), 2);

    public ICitizenData citizen(double x, double z)
    {
        // BlockPos.containing floors each coordinate, so x 2.7 becomes block 2 and x -0.5 becomes
        // block -1.
        return colony.getCitizenManager().spawnCitizen(BlockPos.containing(x, 64, z));
    }

    public ICitizenData hireMage(AbstractBuildingGuards building, double x, double z)
    {
        ICitizenData data = citizen(x, z);
        // The predicate accepts every module, so the first MageGuardBuildingModule found on the
        // building takes the citizen.
        building.getModuleMatching(MageGuardBuildingModule.class, module -> true).assignCitizen(data);
        return data;
    }

    public AbstractEntityCitizen armedMage(String... spells)
    {
        AbstractEntityCitizen mage = entity(hireMage(tower, 0, 0));
        // The book goes into inventory slot 0, not into the hand.
        mage.getInventoryCitizen().setStackInSlot(0, book(spells));
        return mage;
    }

    /**
     * A citizen whose host job's class names a mage, other than JobMage: the combat handler casts for it.
     */
    public AbstractEntityCitizen battleMage(String... spells)
    {
        // Setting the building and job directly skips the mage module, so the citizen never
        // receives a JobMage.
        ICitizenData data = citizen(0, 0);
        data.setWorkBuilding(tower);
        data.setJob(new BattleMageJob(data));
        AbstractEntityCitizen mage = entity(data);
        mage.getInventoryCitizen().setStackInSlot(0, book(spells));
        return mage;
    }

    public static AbstractEntityCitizen entity(ICitizenData data)
    {
        // Throws NoSuchElementException when the citizen has no entity in the world.
        return data.getEntity().orElseThrow();
    }

    public static EntityAIMage ai(AbstractEntityCitizen mage)
    {
        // Throws ClassCastException for a citizen whose worker AI is not an EntityAIMage, for
        // example a battle mage, whose job generates no AI.
        return (EntityAIMage) mage.getCitizenData().getJob().getWorkerAI();
    }

    public static ItemStack book(String... spells)
    {
        ItemStack book = new ItemStack(IronsSpellbooks.IRON_SPELL_BOOK);
        // The container has five slots, and each named spell is added at level 1 under the
        // irons_spellbooks namespace; with no names the book stays blank, which is how the tests
        // build an empty book.
        SpellContainer container = new SpellContainer(5);
        for (String spell : spells)
        {
            container.addSpell(SpellRegistry.getSpell("irons_spellbooks:" + spell), 1);
        }
        book.set(ISpellContainer.SPELL_CONTAINER, container);
        return book;
    }

    public Zombie zombie(LivingEntity near, double dx, double dz)
    {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        // Only x and z are offset; y is copied from the given entity.
        zombie.setPos(near.getX() + dx, near.getY(), near.getZ() + dz);
        level.addFreshEntity(zombie);
        return zombie;
    }

    public void tick(int ticks)
    {
        for (int i = 0; i < ticks; i++)
        {
            // Each pass runs one full server tick, so tick(20) advances 20 game ticks.
            server.tickServer();
        }
    }

    /**
     * generateAI returns null, so this job supplies no worker AI of its own.
     */
    static final class BattleMageJob extends AbstractJob<Object, BattleMageJob>
    {
        BattleMageJob(ICitizenData citizen)
        {
            super(citizen);
        }

        @Override
        public Object generateAI()
        {
            return null;
        }
    }
}
