/*
 * Keeps a mage guard supplied with at most one open spellbook request and decides whether an item
 * counts as a spellbook that holds spells. ensureSpellbookRequested is the entry point: it cancels
 * Tool requests for the spellbook equipment type, checks the worker's hands and inventory, and
 * otherwise files a StackList request tagged with REQUEST_DESCRIPTION_KEY. Later calls use that
 * tag to find, skip or cancel the request. The list of acceptable items is built from the item
 * registry and cached in volatile static fields shared by all callers. Spell contents are read
 * only by reflection against a spell container interface loaded by name, and any failure there
 * makes a stack count as holding no spells.
 */
package com.example.minecoloniesmages.request;

import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.StackList;
import com.minecolonies.api.colony.requestsystem.requestable.Tool;
import com.minecolonies.api.equipment.registry.EquipmentTypeEntry;
import com.minecolonies.api.inventory.InventoryCitizen;
import com.minecolonies.api.util.ItemStackUtils;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Requests mage spellbooks using a StackList request so we can pick any spellbook item and provide a custom description.
 */
public final class MageSpellbookRequestHelper {

    /**
     * Stored as the StackList description; the three request filters below match on it with
     * equals, so changing it orphans requests already filed under the old value.
     */
    public static final String REQUEST_DESCRIPTION_KEY = "minecoloniesmages.request.spellbook";
    private static volatile List<ItemStack> cachedDisplayStacks = List.of();
    /**
     * A cache is served only while its stored version equals this value, so raising it forces one
     * rebuild.
     */
    private static final int DISPLAY_CACHE_VERSION = 2;
    private static volatile int cachedDisplayStacksVersion = -1;

    private MageSpellbookRequestHelper() {
    }

    /**
     * Returns false only when the worker already holds a spellbook; true means a tagged request is
     * open or completed, or was just created.
     */
    public static boolean ensureSpellbookRequested(@NotNull final EntityCitizen worker,
                                                   @NotNull final AbstractBuildingGuards building) {
        // Cancel spellbook Tool requests in favor of a single StackList request.
        cancelSpellbookToolRequests(worker, building);

        // Any spellbook stops requesting, even one without spells, because hasSpellbook is used
        // here rather than hasUsableSpellbook.
        if (hasSpellbook(worker)) {
            cancelSpellbookStackListRequests(worker, building);
            return false;
        }

        // Prevents a second request on repeated calls, for example once per tick while the first
        // is still being delivered.
        if (hasPendingSpellbookStackListRequest(worker, building)) {
            return true;
        }

        final StackList request = buildSpellbookStackListRequest();
        worker.getCitizenData().createRequestAsync(request);
        return true;
    }

    /**
     * Non-citizens and citizens whose work building is not a guard building get false without any
     * request change.
     */
    public static boolean requestSpellbookIfNeeded(@NotNull final LivingEntity entity) {
        if (!(entity instanceof EntityCitizen worker)) {
            return false;
        }

        if (worker.getCitizenColonyHandler().getWorkBuilding() instanceof AbstractBuildingGuards building) {
            return ensureSpellbookRequested(worker, building);
        }
        return false;
    }

    public static boolean hasUsableSpellbook(@NotNull final LivingEntity entity) {
        return hasMatchingSpellbook(entity, MageSpellbookRequestHelper::isUsableSpellbook);
    }

    public static boolean hasSpellbook(@NotNull final LivingEntity entity) {
        return hasMatchingSpellbook(entity, ModEquipmentTypesMages::isSpellbookStack);
    }

    /**
     * Checks the main hand, then the off hand, then for citizens every inventory slot in index
     * order, and returns on the first match.
     */
    private static boolean hasMatchingSpellbook(final LivingEntity entity, final Predicate<ItemStack> predicate) {
        final ItemStack main = entity.getItemInHand(InteractionHand.MAIN_HAND);
        if (predicate.test(main)) {
            return true;
        }

        final ItemStack off = entity.getItemInHand(InteractionHand.OFF_HAND);
        if (predicate.test(off)) {
            return true;
        }

        if (entity instanceof EntityCitizen citizen) {
            final InventoryCitizen inv = citizen.getInventoryCitizen();
            for (int i = 0; i < inv.getSlots(); i++) {
                if (predicate.test(inv.getStackInSlot(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches Tool requests by equality with the registered spellbook equipment entry, so Tool
     * requests for other equipment types are left alone.
     */
    public static void cancelSpellbookToolRequests(@NotNull final EntityCitizen worker,
                                                   @NotNull final AbstractBuildingGuards building) {
        final EquipmentTypeEntry spellbookEquipment = ModEquipmentTypesMages.SPELLBOOK.get();
        final ImmutableList<IRequest<? extends Tool>> pendingSpellbookTools = building.getOpenRequestsOfTypeFiltered(
                worker.getCitizenData(),
                TypeToken.of(Tool.class),
                request -> request.getRequest().getEquipmentType().equals(spellbookEquipment));
        for (final IRequest<? extends Tool> request : pendingSpellbookTools) {
            worker.getCitizenColonyHandler()
                    .getColonyOrRegister()
                    .getRequestManager()
                    .updateRequestState(request.getId(), RequestState.CANCELLED);
        }
    }

    public static void cancelSpellbookStackListRequests(@NotNull final EntityCitizen worker,
                                                        @NotNull final AbstractBuildingGuards building) {
        final ImmutableList<IRequest<? extends StackList>> pendingSpellbookStacks = building.getOpenRequestsOfTypeFiltered(
                worker.getCitizenData(),
                TypeToken.of(StackList.class),
                request -> REQUEST_DESCRIPTION_KEY.equals(request.getRequest().getDescription()));

        for (final IRequest<? extends StackList> request : pendingSpellbookStacks) {
            worker.getCitizenColonyHandler()
                    .getColonyOrRegister()
                    .getRequestManager()
                    .updateRequestState(request.getId(), RequestState.CANCELLED);
        }
    }

    /**
     * Open requests are checked first, and completed ones only when no open request is found.
     */
    private static boolean hasPendingSpellbookStackListRequest(@NotNull final EntityCitizen worker,
                                                               @NotNull final AbstractBuildingGuards building) {
        final ImmutableList<IRequest<? extends StackList>> openStackRequests = building.getOpenRequestsOfTypeFiltered(
                worker.getCitizenData(),
                TypeToken.of(StackList.class),
                request -> REQUEST_DESCRIPTION_KEY.equals(request.getRequest().getDescription()));
        if (!openStackRequests.isEmpty()) {
            return true;
        }

        // Completed requests count as pending too.
        return !building.getCompletedRequestsOfTypeFiltered(
                worker.getCitizenData(),
                TypeToken.of(StackList.class),
                request -> REQUEST_DESCRIPTION_KEY.equals(request.getRequest().getDescription())).isEmpty();
    }

    /**
     * The request lists every discovered spellbook stack as acceptable, so a delivery of any one
     * of them fills it.
     */
    private static @NotNull StackList buildSpellbookStackListRequest() {
        return new StackList(
                getDisplaySpellbookStacks(),
                false,
                false,
                false,
                ItemStackUtils.EMPTY,
                REQUEST_DESCRIPTION_KEY,
                1,
                1,
                0);
    }

    /**
     * Uses double-checked locking: the volatile read outside the lock covers the common case, and
     * the second check inside the lock stops two threads from both rebuilding.
     */
    public static @NotNull List<ItemStack> getDisplaySpellbookStacks() {
        final List<ItemStack> cached = cachedDisplayStacks;
        // An empty list is never treated as a cache hit, so when no registry item qualifies, each
        // call rescans the registry.
        if (!cached.isEmpty() && cachedDisplayStacksVersion == DISPLAY_CACHE_VERSION) {
            return cached;
        }

        synchronized (MageSpellbookRequestHelper.class) {
            if (!cachedDisplayStacks.isEmpty() && cachedDisplayStacksVersion == DISPLAY_CACHE_VERSION) {
                return cachedDisplayStacks;
            }

            final List<ItemStack> discovered = new ArrayList<>();
            // Tests one default stack per registered item, so qualification is decided from the
            // item alone, not from per-stack data.
            for (final Item item : BuiltInRegistries.ITEM) {
                final ItemStack stack = new ItemStack(item);
                if (ModEquipmentTypesMages.isSpellbookStack(stack)) {
                    discovered.add(stack);
                }
            }

            // Sorting by the full registry key string gives a fixed order across runs, for example
            // "a:book" before "b:book".
            discovered.sort((a, b) -> {
                final String idA = BuiltInRegistries.ITEM.getKey(a.getItem()).toString();
                final String idB = BuiltInRegistries.ITEM.getKey(b.getItem()).toString();
                return idA.compareTo(idB);
            });

            // List.copyOf gives an unmodifiable snapshot, and the list is assigned before the
            // version, so a reader that sees the new version also sees the new list.
            cachedDisplayStacks = List.copyOf(discovered);
            cachedDisplayStacksVersion = DISPLAY_CACHE_VERSION;
            return cachedDisplayStacks;
        }
    }

    /**
     * Requires both the spellbook type check and at least one readable, non-blank spell id.
     */
    public static boolean isUsableSpellbook(@Nullable final ItemStack stack) {
        return ModEquipmentTypesMages.isSpellbookStack(stack) && !extractSpellIdsFromItem(stack).isEmpty();
    }

    /**
     * Returns an empty list for null or empty stacks, a null container, a container that reports
     * itself empty, or any thrown error.
     */
    private static List<String> extractSpellIdsFromItem(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return List.of();
        }

        try {
            final Class<?> containerInterface = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            final Method get = containerInterface.getMethod("get", ItemStack.class);
            // The container accessor is a static method, which is why the target passed to invoke
            // is null.
            final Object container = get.invoke(null, stack);
            if (container == null) {
                return List.of();
            }

            final Object activeCount = invokeNoArg(container, "getActiveSpellCount");
            // For example, an active count of 0 with isEmpty returning false, or no isEmpty method
            // at all, still goes on to collect ids from the slots.
            if (activeCount instanceof Number number && number.intValue() <= 0) {
                // A zero active count only means empty when the container also reports itself empty.
                final Object explicitlyEmpty = invokeNoArg(container, "isEmpty");
                if (explicitlyEmpty instanceof Boolean empty && empty) {
                    return List.of();
                }
            }

            final List<String> ids = new ArrayList<>();
            collectSpellIdsFromContainer(container, ids);
            return ids;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Falls back to all spells only when the active spells yield no id, so active ones take
     * precedence whenever any exist.
     */
    private static void collectSpellIdsFromContainer(final Object container, final List<String> ids) {
        appendSpellIdsFromSlots(ids, invokeNoArg(container, "getActiveSpells"));
        if (ids.isEmpty()) {
            appendSpellIdsFromSlots(ids, invokeNoArg(container, "getAllSpells"));
        }
    }

    /**
     * Accepts an Iterable or any array; any other type adds nothing.
     */
    private static void appendSpellIdsFromSlots(final List<String> ids, final Object rawSlots) {
        if (rawSlots == null) {
            return;
        }

        if (rawSlots instanceof Iterable<?> iterable) {
            for (final Object slot : iterable) {
                addSpellIdFromSlot(ids, slot);
            }
            return;
        }

        if (rawSlots.getClass().isArray()) {
            final int len = Array.getLength(rawSlots);
            for (int i = 0; i < len; i++) {
                addSpellIdFromSlot(ids, Array.get(rawSlots, i));
            }
        }
    }

    private static void addSpellIdFromSlot(final List<String> ids, final Object slot) {
        if (slot == null) {
            return;
        }
        final String id = readSpellIdFromSlot(slot);
        if (id != null && !id.isBlank()) {
            ids.add(id);
        }
    }

    /**
     * First tries slot.getSpell().getSpellId(); failing that, it hands slot.spellData() to
     * readSpellId, which tries further accessor names.
     */
    private static @Nullable String readSpellIdFromSlot(final Object slot) {
        final Object spell = invokeNoArg(slot, "getSpell");
        if (spell != null) {
            final Object spellId = invokeNoArg(spell, "getSpellId");
            if (spellId != null) {
                return spellId.toString();
            }
        }

        final Object nestedSpellData = invokeNoArg(slot, "spellData");
        return readSpellId(nestedSpellData);
    }

    /**
     * Resolves public methods only, including inherited ones. A missing method, a thrown exception
     * and a real null result all come back as null and cannot be told apart.
     */
    private static @Nullable Object invokeNoArg(final Object target, final String methodName) {
        if (target == null) {
            return null;
        }
        try {
            final Method method = target.getClass().getMethod(methodName);
            // Lets a public method declared on a non-public class be called reflectively.
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static @Nullable String readSpellId(final Object spellData) {
        if (spellData == null) {
            return null;
        }

        final Object spell = invokeNoArg(spellData, "getSpell");
        if (spell != null) {
            final Object spellId = invokeNoArg(spell, "getSpellId");
            if (spellId != null) {
                return spellId.toString();
            }
        }

        // Tries these accessor names in this order and returns the first non-null value as a
        // string; a missing method or a null result moves on to the next name.
        for (final String methodName : new String[]{"getSpellId", "getId", "spellId"}) {
            try {
                final Method method = spellData.getClass().getMethod(methodName);
                final Object value = method.invoke(spellData);
                if (value == null) {
                    continue;
                }
                return value.toString();
            } catch (Throwable ignored) {
                // Try the next accessor style.
            }
        }

        return null;
    }
}
