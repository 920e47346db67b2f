/*
 * Checks which entities a mage's direct hits, arrows and explosions may hurt, and how potions are
 * taken from mages and blocked when thrown, on impact or when drunk. Each test builds its own
 * MageWorld, so entities and colony state never carry over between tests. The helpers spawn a
 * player, fire an arrow with an owner and build a thrown potion with an owner. Results are read
 * from health values, removal flags and event cancellation rather than from return values alone.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.MineColonies;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.Test;

class FriendlyFireAndPotionTest
{
    /**
     * Adds the player to the level at y 64 so that level-based handlers can find it.
     */
    private static Player player(MageWorld world, double x, double z)
    {
        Player player = new Player(world.level);
        player.setPos(x, 64, z);
        world.level.addFreshEntity(player);
        return player;
    }

    /**
     * Detects damage by comparing health before and after the hit, so a cancelled or absorbed
     * arrow reports false; owning the arrow makes it count as the owner's shot.
     */
    private static boolean shot(LivingEntity owner, LivingEntity target)
    {
        Projectile arrow = new Projectile(EntityType.ARROW, owner.level());
        arrow.setOwner(owner);
        float health = target.getHealth();
        arrow.hit(target, 1.0f);
        return target.getHealth() < health;
    }

    /**
     * Builds a potion-type projectile carrying the given item and owner without adding it to the
     * level; callers either add it or call hit on it themselves.
     */
    private static ThrowableItemProjectile thrown(LivingEntity owner, Item item)
    {
        ThrowableItemProjectile projectile = new ThrowableItemProjectile(EntityType.POTION, owner.level(), new ItemStack(item));
        projectile.setOwner(owner);
        return projectile;
    }

    @Test
    void aFireboltThatStrikesAPlayerInFrontOfTheZombieHurtsNoOne()
    {
        MageWorld world = new MageWorld();
        // The job of a battle mage is not JobMage, so the combat handler does the casting; after
        // one tick the handler must report it not ready to cast, and both bystanders keep 20
        // health.
        AbstractEntityCitizen mage = world.battleMage("firebolt");
        Zombie zombie = world.zombie(mage, 10, 0);
        // The player stands 5 blocks out, halfway along the line from the mage to the zombie 10
        // blocks away.
        Player player = player(world, mage.getX() + 5, mage.getZ());
        world.tick(1);
        assertFalse(MageGuardCombatHandler.isReadyToCast(mage));
        assertEquals(20.0f, player.getHealth());
        assertEquals(20.0f, zombie.getHealth());
    }

    @Test
    void aMagesHitsShotsAndBlastsSparePlayersCitizensAndAlliesButNotItselfOrHostiles()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.armedMage("firebolt");
        LivingEntity citizen = MageWorld.entity(world.citizen(2, 0));
        Player player = player(world, 0.5, 2.5);
        Zombie zombie = world.zombie(mage, 0, -2);
        Zombie summoned = world.zombie(mage, -2, 0);
        // This persistent-data key, holding the mage's UUID, marks the zombie as the mage's
        // summon, which puts it among the spared entities.
        summoned.getPersistentData().putUUID("minecoloniesmages:summon_owner", mage.getUUID());
        // The mage is both the direct and the causing entity, so every hurt call reads as the
        // mage's own attack.
        DamageSource fromMage = new DamageSource(mage, mage);
        // The player, a colony citizen and the mage's summon must each refuse both a direct hit
        // and an arrow from the mage.
        for (LivingEntity target : List.of(player, citizen, summoned))
        {
            assertFalse(target.hurt(fromMage, 1.0f), target.getClass()::getName);
            assertFalse(shot(mage, target), target.getClass()::getName);
        }
        // The unmarked hostile zombie and the mage itself must still take both kinds of damage.
        for (LivingEntity target : List.of(zombie, mage))
        {
            assertTrue(target.hurt(fromMage, 1.0f), target.getClass()::getName);
            assertTrue(shot(mage, target), target.getClass()::getName);
        }
        // Sparing depends on the mage being the source: a plain citizen's hit on the same player
        // goes through.
        assertTrue(player.hurt(new DamageSource(citizen, citizen), 1.0f));

        List<Entity> affected = new ArrayList<>();
        Explosion explosion = new Explosion(world.level, fromMage, mage.getX(), mage.getY(), mage.getZ(), 3.0f);
        // The listener runs at lowest priority, so it records the affected list after other
        // Detonate listeners have filtered it; the identity check ignores any other explosion.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ExplosionEvent.Detonate.class, event -> {
            if (event.getExplosion() == explosion)
            {
                affected.addAll(event.getAffectedEntities());
            }
        });
        explosion.explode();
        // A radius-3 blast centred on the mage reaches the nearby player, citizen and summon, yet
        // only the mage and the unmarked zombie may remain affected.
        assertEquals(Set.of(mage, zombie), Set.copyOf(affected));
    }

    @Test
    void aMageTicksThePotionsOutOfItsHandsAndInventory()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.armedMage("firebolt");
        // The off-hand splash potion, the colony magic potion and the vanilla potion are all
        // cleared within one tick; the bow in slot 3 shows that other items stay.
        mage.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SPLASH_POTION));
        mage.getInventoryCitizen().setStackInSlot(1, new ItemStack(MineColonies.MAGIC_POTION));
        mage.getInventoryCitizen().setStackInSlot(2, new ItemStack(Items.POTION));
        mage.getInventoryCitizen().setStackInSlot(3, new ItemStack(Items.BOW));
        world.tick(1);
        assertTrue(mage.getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        assertTrue(mage.getInventoryCitizen().getStackInSlot(1).isEmpty());
        assertTrue(mage.getInventoryCitizen().getStackInSlot(2).isEmpty());
        assertEquals(Items.BOW, mage.getInventoryCitizen().getStackInSlot(3).getItem());
    }

    @Test
    void aMagesPotionsAreStoppedWhenThrownWhenTheyHitAndWhenDrunkButNoOneElses()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.armedMage("firebolt");
        AbstractEntityCitizen citizen = MageWorld.entity(world.citizen(2, 0));
        Zombie zombie = world.zombie(mage, 3, 0);

        // Adding a mage's splash potion to the level is refused and marks it removed, while the
        // citizen's potion and the mage's thrown book are accepted, so both owner and item decide.
        ThrowableItemProjectile joining = thrown(mage, Items.SPLASH_POTION);
        assertFalse(world.level.addFreshEntity(joining));
        assertTrue(joining.isRemoved());
        assertTrue(world.level.addFreshEntity(thrown(citizen, Items.SPLASH_POTION)));
        assertTrue(world.level.addFreshEntity(thrown(mage, Items.BOOK)));

        // A mage's potion that was never added is still stopped on impact: hit returns false, the
        // projectile is removed, and the zombie keeps 20 health.
        ThrowableItemProjectile hitting = thrown(mage, Items.SPLASH_POTION);
        assertFalse(hitting.hit(zombie, 1.0f));
        assertTrue(hitting.isRemoved());
        assertEquals(20.0f, zombie.getHealth());
        assertTrue(thrown(citizen, Items.SPLASH_POTION).hit(zombie, 1.0f));

        // Cancelling the mage's drink also drops the duration from 32 to 0; the mage's bow and a
        // non-mage's potion are not blocked.
        LivingEntityUseItemEvent.Start drink = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(mage, new ItemStack(Items.POTION), 32));
        assertTrue(drink.isCanceled());
        assertEquals(0, drink.getDuration());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(mage, new ItemStack(Items.BOW), 32)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(citizen, new ItemStack(Items.POTION), 32)).isCanceled());

        // A non-mage's potion must survive the tick that clears potions from mages.
        citizen.getInventoryCitizen().setStackInSlot(0, new ItemStack(Items.POTION));
        world.tick(1);
        assertEquals(Items.POTION, citizen.getInventoryCitizen().getStackInSlot(0).getItem());
    }
}
