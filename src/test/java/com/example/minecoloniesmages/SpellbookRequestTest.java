/*
 * Follows how a mage gets a spellbook through the colony request system. A mage without a book
 * files one StackList request that lists a gold spell book, and the mage shows as stuck.
 * Delivering a book with spells puts it in the main hand, cancels the request and sets the mage
 * working again. Tool requests for the spellbook type are cancelled instead, and a blank book
 * gives a status badge without any request.
 */
package com.example.minecoloniesmages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.request.MageSpellbookRequestHelper;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.entity.ai.JobStatus;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;

import io.redspace.ironsspellbooks.IronsSpellbooks;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpellbookRequestTest
{
    private final MageWorld world = new MageWorld();

    @Test
    void aMageWithoutABookRequestsOneAndTakesTheDeliveredBookInHand()
    {
        ICitizenData mage = world.hireMage(world.tower, 0, 0);
        world.tick(60);
        // After 60 ticks exactly one request must exist, with the helper's description key and a
        // gold spell book among its stacks.
        List<IRequest<?>> requests = world.colony.getRequestManager().getRequestsOf(mage);
        assertEquals(1, requests.size());
        StackList request = (StackList) requests.get(0).getRequest();
        assertEquals(MageSpellbookRequestHelper.REQUEST_DESCRIPTION_KEY, request.getDescription());
        assertTrue(request.getStacks().stream().anyMatch(stack -> stack.getItem() == IronsSpellbooks.GOLD_SPELL_BOOK));
        assertEquals(JobStatus.STUCK, mage.getJobStatus());

        // The delivery is an iron book with firebolt, not the gold book listed, and the mage still
        // takes it into its main hand.
        world.colony.getRequestManager().deliver(requests.get(0).getId(), MageWorld.book("firebolt"));
        world.tick(20);
        assertSame(IronsSpellbooks.IRON_SPELL_BOOK, MageWorld.entity(mage).getMainHandItem().getItem());
        // Once the book is delivered, the request ends in the cancelled state rather than
        // completed.
        assertEquals(RequestState.CANCELLED, requests.get(0).getState());
        assertEquals(JobStatus.WORKING, mage.getJobStatus());
    }

    @Test
    void toolRequestsForBooksAreCancelledAndAnEmptyBookShowsTheBadgeUntilABookHasSpells()
    {
        ICitizenData mage = world.hireMage(world.tower, 0, 0);
        world.tick(20);
        // A Tool request for the spellbook equipment type, added on top of the mage's own request,
        // must be cancelled within 40 ticks, leaving exactly one StackList request.
        IToken<?> tool = mage.createRequestAsync(new Tool(ModEquipmentTypesMages.SPELLBOOK.get(), 0, 5));
        world.tick(40);
        assertEquals(RequestState.CANCELLED, world.colony.getRequestManager().getRequestForToken(tool).getState());
        assertEquals(1, world.colony.getRequestManager().getRequestsOf(mage).stream().filter(r -> r.getRequest() instanceof StackList).count());

        MageWorld other = new MageWorld();
        ICitizenData emptyHanded = other.hireMage(other.tower, 0, 0);
        AbstractEntityCitizen entity = MageWorld.entity(emptyHanded);
        // A blank book in slot 0 keeps the mage stuck with the NEEDS_INSCRIBED_SPELLBOOK status,
        // and the mage files no request.
        entity.getInventoryCitizen().setStackInSlot(0, MageWorld.book());
        other.tick(40);
        assertEquals(JobStatus.STUCK, emptyHanded.getJobStatus());
        assertSame(MinecoloniesMagesMod.NEEDS_INSCRIBED_SPELLBOOK, emptyHanded.getStatus());
        assertTrue(other.colony.getRequestManager().getRequestsOf(emptyHanded).isEmpty());

        // A heal book in slot 1 ends the stuck state within 20 ticks, and the main hand must then
        // hold a usable book.
        entity.getInventoryCitizen().setStackInSlot(1, MageWorld.book("heal"));
        other.tick(20);
        assertEquals(JobStatus.WORKING, emptyHanded.getJobStatus());
        assertSame(VisibleCitizenStatus.WORKING, emptyHanded.getStatus());
        assertTrue(MageSpellbookRequestHelper.isUsableSpellbook(entity.getMainHandItem()));
    }
}
