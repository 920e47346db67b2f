package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads event data only through reflective getter names, so no event class from the spell mod is
 * referenced at compile time.
 */
public final class SpellGateEventHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    private SpellGateEventHandler() {
    }

    public static void register() {
    }

    private static void onAnyEvent(Event event) {
    }

    /**
     * Returns {level, pos, spellId, tier, player-or-null}, or null when no entity or position is
     * found. spellId may be null and tier may be -1.
     */
    private static Object[] extractContext(Event event) {
        Entity entity = findEntity(event);
        if (entity == null) {
            return null;
        }

        ResourceLocation spellId = findSpellId(event);
        int tier = findSpellTier(event);
        // A tier of zero or below is treated as unknown and looked up from the spell id instead.
        if (tier <= 0 && spellId != null) {
            tier = IronsSpellsNativeAdapter.resolveSpellTier(spellId.toString());
        }

        Level level = entity.level();
        BlockPos pos = entity.blockPosition();
        if (level == null || pos == null) {
            return null;
        }

        return new Object[]{level, pos, spellId, tier, entity instanceof Player ? (Player) entity : null};
    }

    /**
     * Getters are tried in this fixed order, and the first one that returns an Entity wins.
     */
    private static Entity findEntity(Event event) {
        Object value = invokeNoArg(event, "getEntity");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        value = invokeNoArg(event, "getPlayer");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        value = invokeNoArg(event, "getLivingEntity");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        value = invokeNoArg(event, "getCaster");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        return null;
    }

    private static ResourceLocation findSpellId(Event event) {
        Object value = invokeNoArg(event, "getSpellId");
        ResourceLocation direct = toResourceLocation(value);
        if (direct != null) {
            return direct;
        }

        Object spellData = invokeNoArg(event, "getSpellData");
        ResourceLocation fromData = drillSpellId(spellData);
        if (fromData != null) {
            return fromData;
        }

        Object spell = invokeNoArg(event, "getSpell");
        return drillSpellId(spell);
    }

    private static int findSpellTier(Event event) {
        Object value = invokeNoArg(event, "getSpellLevel");
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        // On many events getLevel returns the world, not a number. The Number check lets that case
        // fall through.
        value = invokeNoArg(event, "getLevel");
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        Object spellData = invokeNoArg(event, "getSpellData");
        if (spellData != null) {
            Object level = invokeNoArg(spellData, "getLevel");
            if (level instanceof Number) {
                return ((Number) level).intValue();
            }
        }
        // -1 means no numeric level was found.
        return -1;
    }

    private static ResourceLocation drillSpellId(Object holder) {
        if (holder == null) {
            return null;
        }

        Object id = invokeNoArg(holder, "getSpellId");
        ResourceLocation asKey = toResourceLocation(id);
        if (asKey != null) {
            return asKey;
        }

        id = invokeNoArg(holder, "getRegistryName");
        asKey = toResourceLocation(id);
        if (asKey != null) {
            return asKey;
        }

        id = invokeNoArg(holder, "getSpellResource");
        return toResourceLocation(id);
    }

    private static ResourceLocation toResourceLocation(Object value) {
        if (value instanceof ResourceLocation) {
            return (ResourceLocation) value;
        }
        if (value instanceof String) {
            // tryParse returns null for a malformed id instead of throwing.
            return ResourceLocation.tryParse((String) value);
        }
        return null;
    }

    /**
     * Any failure gives null: a null target, a missing or non-public method, or an exception
     * thrown inside the call. Callers treat null as "not available".
     */
    private static Object invokeNoArg(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Both cancellation and a DENY result are attempted, each separately and best effort, so
     * whichever mechanism the event supports blocks it.
     */
    private static void deny(Event event, Player player, String message) {
        try {
            if (event instanceof ICancellableEvent) {
                Method setCanceled = event.getClass().getMethod("setCanceled", boolean.class);
                setCanceled.invoke(event, true);
            }
        } catch (Throwable ignored) {
            // Best effort.
        }

        try {
            Class<?> eventClass = Class.forName("net.neoforged.bus.api.Event");
            Class<?> resultClass = Class.forName("net.neoforged.bus.api.Event$Result");
            Object denyEnum = resultClass.getField("DENY").get(null);
            Method setResult = eventClass.getMethod("setResult", resultClass);
            setResult.invoke(event, denyEnum);
        } catch (Throwable ignored) {
            // Best effort.
        }

        // Sent only on the server to avoid a duplicate message. Passing true shows it in the
        // action bar.
        if (player != null && !player.level().isClientSide) {
            player.displayClientMessage(Component.literal("Mage progression gate: " + message), true);
        }
        LOGGER.debug("Blocked Iron's Spellbooks event {}: {}", event.getClass().getSimpleName(), message);
    }
}
