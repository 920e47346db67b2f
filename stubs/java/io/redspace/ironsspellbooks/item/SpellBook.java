// Stand-in for Iron's SpellBook item: an item that carries spells.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.item.ISpellbook;

import net.minecraft.world.item.Item;

public class SpellBook extends Item implements ISpellbook
{
}
