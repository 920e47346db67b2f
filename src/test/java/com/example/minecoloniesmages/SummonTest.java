/*
 * Checks how summons cast by battle mages are tagged, when they are recast and whom they may
 * damage. The summon helper posts Iron's Spellbooks' summon event for a given caster before the
 * vex joins the level. The tests then read the vex's persistent data or call hurt with the vex as
 * the damage source, where false means the damage was refused.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.events.SpellSummonEvent;
import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

class SummonTest
{
    private static List<SummonedVex> vexes(MageWorld world)
    {
        // Collects vexes within 64 blocks of the origin horizontally and between y 0 and 128.
        return world.level.getEntitiesOfClass(SummonedVex.class, new AABB(-64, 0, -64, 64, 128, 64));
    }

    static SummonedVex summon(MageWorld world, LivingEntity caster)
    {
        SummonedVex vex = new SummonedVex(IronsSpellbooks.SUMMONED_VEX, world.level);
        // The event goes out before addFreshEntity, so handlers see caster, vex and spell id while
        // the vex is not yet in the level; 1 is the spell level.
        NeoForge.EVENT_BUS.post(new SpellSummonEvent<>(caster, vex, ResourceLocation.parse("irons_spellbooks:summon_vex"), 1));
        world.level.addFreshEntity(vex);
        return vex;
    }

    @Test
    void aMagesSummonedVexCarriesItsOwnerAndSpell()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("summon_vex");
        world.zombie(mage, 10, 0);
        world.tick(25);
        assertEquals(1, vexes(world).size());
        CompoundTag data = vexes(world).getFirst().getPersistentData();
        assertEquals(mage.getUUID(), data.getUUID("minecoloniesmages:summon_owner"));
        assertEquals("irons_spellbooks:summon_vex", data.getString("minecoloniesmages:summon_spell"));
    }

    @Test
    void theSameSummonIsRecastOnlyOnceTheLastDiedLeftOrLivedTwelveThousandTicks()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("summon_vex");
        world.zombie(mage, 10, 0);
        world.tick(400); // cast at tick 1, vex at 21; the spell's cooldown (300) is over
        SummonedVex first = vexes(world).getFirst();
        assertEquals(List.of(first), vexes(world));
        // Posting the death event without removing the vex shows that a dying summon already
        // counts as gone for recasting.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(first, new DamageSource(null, null))); // dying, still in the level
        world.tick(30);
        SummonedVex second = vexes(world).getLast();
        assertEquals(2, vexes(world).size());
        second.discard();
        world.tick(300); // recast once the cooldown is over: the third vex joins at 721
        SummonedVex third = vexes(world).getLast();
        assertEquals(List.of(first, third), vexes(world));
        // The third vex joined at tick 721; after 400 + 30 + 300 + 11990 = 12720 ticks it has
        // lived 11999, one short of 12000, so there is no recast yet.
        world.tick(11990);
        assertEquals(List.of(first, third), vexes(world));
        // By tick 12760 it is past 12000 ticks, so a new vex joins while the third still lives.
        world.tick(40);
        assertEquals(3, vexes(world).size());
        assertTrue(third.isAlive());
    }

    @Test
    void summonsSparePlayersCitizensOtherSummonsAndTypesTheTowerLeavesAlone()
    {
        MageWorld world = new MageWorld();
        AbstractEntityCitizen mage = world.battleMage("summon_vex");
        SummonedVex vex = summon(world, mage);
        SummonedVex stray = summon(world, MageWorld.entity(world.citizen(3, 3)));
        Player player = new Player(world.level);
        Zombie zombie = world.zombie(mage, 5, 0);
        DamageSource bite = new DamageSource(vex, vex);
        // Hits from the mage's vex on a player, on a citizen and on another of the mage's own
        // summons must all be refused.
        for (LivingEntity target : List.of(player, MageWorld.entity(world.citizen(2, 2)), summon(world, mage)))
        {
            assertFalse(target.hurt(bite, 1.0f), target.getClass()::getName);
        }
        // The stray vex's caster is the citizen at (3, 3), not the battle mage, and its hit on the
        // player lands.
        assertTrue(player.hurt(new DamageSource(stray, stray), 1.0f));
        assertTrue(zombie.hurt(bite, 1.0f));
        // Once zombies are on the tower's guard entity list, the same hit that landed one line
        // earlier is refused.
        world.tower.getModule(BuildingModules.GUARD_ENTITY_LIST).addEntity(ResourceLocation.parse("minecraft:zombie"));
        assertFalse(zombie.hurt(bite, 1.0f));
    }
}
