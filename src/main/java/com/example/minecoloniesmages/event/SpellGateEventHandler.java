/*
 * Gates Iron's Spellbooks events by colony progression: register attaches one listener to each
 * event class it can find by name, and onAnyEvent reads the caster, spell id and spell tier from
 * the event through reflection. extractContext packs the level, position, spell id, tier and
 * player (or null) into an array, and onAnyEvent unpacks it by index. When the caster stands in a
 * colony whose progression level is below the spell tier, deny cancels the event, sets a DENY
 * result where possible and tells the player. Reflective lookups fall back to null instead of
 * throwing, so unknown event shapes pass through.
 */
package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SpellGateEventHandler {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String[] GATED_EVENT_CLASSES = {
        "io.redspace.ironsspellbooks.api.events.SpellPreCastEvent",
        "io.redspace.ironsspellbooks.api.events.InscribeSpellEvent"
    };

    private SpellGateEventHandler() {
    }

    /**
     * Each event class is resolved by name; one that is missing is logged and skipped.
     */
    public static void register() {
        for (String className : GATED_EVENT_CLASSES) {
            try {
                // Loading the class by name keeps this code free of a compile-time dependency on
                // the spell mod's event types.
                NeoForge.EVENT_BUS.addListener(Class.forName(className).asSubclass(Event.class), SpellGateEventHandler::onAnyEvent);
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.warn("Spell gate could not listen to {}: {}", className, e.toString());
            }
        }
    }

    /**
     * Inside a colony, a spell whose tier exceeds the colony's progression level is denied; a level
     * of 5 allows every tier. Events without a readable spell id, and events outside colonies, pass.
     */
    private static void onAnyEvent(Event event) {
        Object[] context = extractContext(event);
        if (context == null || context[2] == null) {
            return;
        }
        int tier = (Integer) context[3];
        Integer progressionLevel = MinecoloniesNativeAdapter.getProgressionLevelAt((Level) context[0], (BlockPos) context[1],
                MinecoloniesNativeAdapter.resolveEffectiveProgressionAnchorBuildingId(MageIntegrationConfig.MAGE_PROGRESSION_ANCHOR_BUILDING_ID.get()));
        // Example: a tier 4 spell in a colony at level 2 is denied; the same spell passes at level
        // 4 or 5, and also passes wherever no colony progression level is found (null).
        if (progressionLevel == null || progressionLevel >= 5 || tier <= progressionLevel) {
            return;
        }
        // The message gives the tier itself as the required level, which matches the tier <= level
        // rule above.
        deny(event, (Player) context[4], "spell " + context[2] + " is tier " + tier + " and needs progression level " + tier
                + "; this colony has " + progressionLevel);
    }

    private static Object[] extractContext(Event event) {
        Entity entity = findEntity(event);
        if (entity == null) {
            return null;
        }

        ResourceLocation spellId = findSpellId(event);
        int tier = findSpellTier(event);
        // An event-supplied tier of zero or less counts as missing, so the adapter looks the tier
        // up from the spell id instead.
        if (tier <= 0 && spellId != null) {
            tier = IronsSpellsNativeAdapter.resolveSpellTier(spellId.toString());
        }

        Level level = entity.level();
        BlockPos pos = entity.blockPosition();
        if (level == null || pos == null) {
            return null;
        }

        // onAnyEvent casts against this index order (0 level, 1 position, 2 spell id, 3 boxed
        // tier, 4 player or null), so reordering it breaks those casts.
        return new Object[]{level, pos, spellId, tier, entity instanceof Player player ? player : null};
    }

    private static Entity findEntity(Event event) {
        // Getter names are tried in a fixed order and the first one that returns an Entity wins;
        // non-player casters are accepted, but only a Player receives the denial message.
        Object value = invokeNoArg(event, "getEntity");
        if (value instanceof Entity entity) {
            return entity;
        }
        value = invokeNoArg(event, "getPlayer");
        if (value instanceof Entity entity) {
            return entity;
        }
        value = invokeNoArg(event, "getLivingEntity");
        if (value instanceof Entity entity) {
            return entity;
        }
        value = invokeNoArg(event, "getCaster");
        if (value instanceof Entity entity) {
            return entity;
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

        // Iron's SpellData holds the spell rather than its id, so the id is read from its spell.
        Object spell = invokeNoArg(event, "getSpell");
        if (spell == null) {
            // spellData may be null here; invokeNoArg then fails inside its own catch and returns
            // null.
            spell = invokeNoArg(spellData, "getSpell");
        }
        return drillSpellId(spell);
    }

    private static int findSpellTier(Event event) {
        Object value = invokeNoArg(event, "getSpellLevel");
        if (value instanceof Number number) {
            return number.intValue();
        }

        value = invokeNoArg(event, "getLevel");
        if (value instanceof Number number) {
            return number.intValue();
        }

        Object spellData = invokeNoArg(event, "getSpellData");
        if (spellData != null) {
            Object level = invokeNoArg(spellData, "getLevel");
            if (level instanceof Number number) {
                return number.intValue();
            }
        }
        // -1 signals that no tier was found, and extractContext treats it as missing.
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
        if (value instanceof ResourceLocation location) {
            return location;
        }
        if (value instanceof String text) {
            // tryParse yields null for text that is not a valid resource location, so such ids
            // count as absent.
            return ResourceLocation.tryParse(text);
        }
        return null;
    }

    private static Object invokeNoArg(Object target, String methodName) {
        try {
            // getMethod finds only public methods, including inherited ones; any failure,
            // including a null target, lands in the catch and becomes null.
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void deny(Event event, Player player, String message) {
        try {
            // Cancelling and setting the DENY result are attempted in separate blocks, so a
            // failure in one still lets the other run.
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

        // The message is sent only on the server side, and with the overlay flag set it appears
        // above the hotbar rather than in chat.
        if (player != null && !player.level().isClientSide) {
            player.displayClientMessage(Component.literal("Mage progression gate: " + message), true);
        }
        // Logged at debug level, so blocks stay silent unless debug logging is enabled.
        LOGGER.debug("Blocked Iron's Spellbooks event {}: {}", event.getClass().getSimpleName(), message);
    }
}
