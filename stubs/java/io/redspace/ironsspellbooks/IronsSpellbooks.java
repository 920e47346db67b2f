// Stand-in for Iron's Spells 'n Spellbooks' mod class: registers its spell books and the summoned vex type.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks
{
    public static final String MODID = "irons_spellbooks";
    public static final Item IRON_SPELL_BOOK = Item.register(MODID + ":iron_spell_book", new SpellBook());
    public static final Item GOLD_SPELL_BOOK = Item.register(MODID + ":gold_spell_book", new SpellBook());
    public static final EntityType<SummonedVex> SUMMONED_VEX = EntityType.register(MODID + ":summoned_vex", SummonedVex.class);

    /**
     * The mod event bus is ignored in this stub, while Iron's mod registers its content through
     * it.
     */
    public IronsSpellbooks(IEventBus modEventBus, ModContainer container)
    {
    }
}
