/*
 * Connects the colony mod to Iron's Spells entirely through reflection, so it loads without that
 * mod and falls back to default values such as 1, -1 or UNKNOWN. Spell ids are parsed into
 * ResourceLocations and resolved by lookupSpellObject into live spell objects. Other methods probe
 * those objects for tier, cooldown, duration and metadata by trying several candidate getter
 * names. Casting drives the caster's MagicData the way Iron's drives mobs. tryCastSpellNatively
 * runs the pre-cast check and initiateCast; instant spells finish at once, and other spells become
 * an ActiveCastSession keyed by caster UUID. The caller must advance that session with
 * tickActiveCast each server tick until it returns false. A session ends through finishCastSession
 * on completion, on target loss or on cancellation, which can be immediate, deferred or per
 * server.
 */
package com.example.minecoloniesmages.integration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static and the private constructor prevents instances. The session state in the
 * two static collections below is shared JVM-wide across every level and server.
 */
public final class IronsSpellsNativeAdapter
{
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Registry classes probed by lookupSpellObject. The query methods try this primary registry
     * first and the data-registry holder second, while tryCastSpellNatively consults only the
     * primary one.
     */
    private static final String SPELL_REGISTRY_CLASS = "io.redspace.ironsspellbooks.api.registry.SpellRegistry";
    private static final String SPELL_DATA_REGISTRY_CLASS = "io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder";
    /**
     * Maps a caster's UUID to its in-progress channelled cast. tryCastSpellNatively is the only
     * code that adds entries. Removal uses remove(key, value) or the per-server removeIf, so a
     * stale session never evicts a newer one stored under the same UUID.
     */
    private static final Map<UUID, ActiveCastSession> ACTIVE_CAST_SESSIONS = new ConcurrentHashMap<>();
    /**
     * Holds sessions marked by deferCastCancellation. While a session is in this set,
     * tickActiveCast refuses to advance it; finishDeferredCastCancellations later finishes it as
     * cancelled. Membership works by identity because ActiveCastSession does not override equals.
     */
    private static final Set<ActiveCastSession> PENDING_CAST_CANCELLATIONS =
        new HashSet<>();

    @FunctionalInterface
    public interface SummonListener
    {
        /**
         * Receives the caster, the summoned creature and the spell id, each read reflectively from
         * Iron's summon event.
         */
        void onSummon(LivingEntity caster, LivingEntity creature, ResourceLocation spellId);
    }

    private IronsSpellsNativeAdapter()
    {
    }

    /**
     * Resolves the summon event class and its three getters once, then registers a lambda on the
     * NeoForge bus at LOWEST priority so it runs after higher-priority listeners. If the class or
     * a getter is missing, nothing is registered and a warning is logged. If a getter fails for
     * one event, that event is skipped with a debug log.
     */
    public static void registerSummonListener(SummonListener listener)
    {
        try
        {
            Class<? extends LivingEvent> type =
                Class.forName("io.redspace.ironsspellbooks.api.events.SpellSummonEvent")
                    .asSubclass(LivingEvent.class);
            Method getCaster = type.getMethod("getCaster");
            Method getCreature = type.getMethod("getCreature");
            Method getSpellId = type.getMethod("getSpellId");
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, type, event -> {
                try
                {
                    listener.onSummon(
                        (LivingEntity) getCaster.invoke(event),
                        (LivingEntity) getCreature.invoke(event),
                        (ResourceLocation) getSpellId.invoke(event));
                }
                catch (ReflectiveOperationException e)
                {
                    LOGGER.debug("Could not read Iron's summon event", e);
                }
            });
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            LOGGER.warn("Could not register Iron's summon listener", e);
        }
    }

    /**
     * Class.forName loads and initialises the mod's main class. Any Throwable, including a linkage
     * error, means the mod is treated as absent.
     */
    public static boolean isIronsSpellbooksPresent()
    {
        try
        {
            Class.forName("io.redspace.ironsspellbooks.IronsSpellbooks");
            return true;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Accepts only parseable ids in the irons_spellbooks namespace that resolve to a spell whose
     * own id matches the key. The primary registry is checked before the data-registry holder. An
     * id in any other namespace, such as minecraft:x, is rejected before any reflection runs.
     */
    public static boolean isSpellIdValid(String spellId)
    {
        if (spellId == null || spellId.isBlank())
        {
            return false;
        }

        ResourceLocation spellKey = ResourceLocation.tryParse(spellId);
        if (spellKey == null)
        {
            LOGGER.debug("Invalid spell id '{}'", spellId);
            return false;
        }

        if (!"irons_spellbooks".equals(spellKey.getNamespace()))
        {
            return false;
        }

        return lookupSpellObject(SPELL_REGISTRY_CLASS, spellKey) != null
            || lookupSpellObject(SPELL_DATA_REGISTRY_CLASS, spellKey) != null;
    }

    /**
     * Resolve the native Iron's Spells spell tier from the spell instance.
     * Falls back to 1 when unavailable.
     */
    public static int resolveSpellTier(String spellId)
    {
        if (spellId == null || spellId.isBlank())
        {
            return 1;
        }

        ResourceLocation spellKey = ResourceLocation.tryParse(spellId);
        if (spellKey == null)
        {
            return 1;
        }

        // This two-step lookup, primary registry then data-registry holder, recurs in the
        // cooldown, duration and metadata resolvers.
        Object spell = lookupSpellObject(SPELL_REGISTRY_CLASS, spellKey);
        if (spell == null)
        {
            spell = lookupSpellObject(SPELL_DATA_REGISTRY_CLASS, spellKey);
        }
        if (spell == null)
        {
            return 1;
        }

        // Three getter names are tried in order and the first positive result wins. readIntNoArg
        // gives -1 for a missing method or a non-number, so a spell exposing none of these
        // getters, or reporting only zero, falls through to tier 1.
        int tier = readIntNoArg(spell, "getTier");
        if (tier > 0)
        {
            return tier;
        }

        tier = readIntNoArg(spell, "getSpellTier");
        if (tier > 0)
        {
            return tier;
        }

        tier = readIntNoArg(spell, "getLevel");
        if (tier > 0)
        {
            return tier;
        }
        return 1;
    }

    /**
     * Resolve native cooldown time (in ticks) for a spell, falling back to its cast time.
     * Returns -1 if neither can be resolved.
     */
    public static long resolveSpellCooldownTicks(String spellId, int spellTier, LivingEntity caster)
    {
        if (spellId == null || spellId.isBlank())
        {
            return -1L;
        }

        ResourceLocation spellKey = ResourceLocation.tryParse(spellId);
        if (spellKey == null)
        {
            return -1L;
        }

        Object spell = lookupSpellObject(SPELL_REGISTRY_CLASS, spellKey);
        if (spell == null)
        {
            spell = lookupSpellObject(SPELL_DATA_REGISTRY_CLASS, spellKey);
        }
        if (spell == null)
        {
            return -1L;
        }

        // Cooldown-style getters are tried first. readCooldownLikeValue returns only a strictly
        // positive value, so a spell reporting a zero cooldown falls back to its cast time. If
        // that is also zero or missing, the result is -1.
        long direct = readCooldownLikeValue(spell, spellTier, caster,
            "getEffectiveCooldown", "getCooldownInTicks", "getCooldownTicks", "getCooldown", "getCastCooldown", "getSpellCooldown");
        if (direct > 0L)
        {
            return direct;
        }

        long castTime = readCooldownLikeValue(spell, spellTier, caster,
            "getCastTime", "getChargeTime", "getUseTime");
        if (castTime > 0L)
        {
            return castTime;
        }

        return -1L;
    }

    /**
     * Resolve native spell duration (in ticks). Returns -1 when unknown.
     */
    public static long resolveSpellDurationTicks(String spellId, int spellTier, LivingEntity caster)
    {
        if (spellId == null || spellId.isBlank())
        {
            return -1L;
        }

        ResourceLocation spellKey = ResourceLocation.tryParse(spellId);
        if (spellKey == null)
        {
            return -1L;
        }

        Object spell = lookupSpellObject(SPELL_REGISTRY_CLASS, spellKey);
        if (spell == null)
        {
            spell = lookupSpellObject(SPELL_DATA_REGISTRY_CLASS, spellKey);
        }
        if (spell == null)
        {
            return -1L;
        }

        // getCastTime is the last candidate, so a spell with no duration getter reports its cast
        // time instead. A result of -1 means no candidate produced a positive value.
        return readCooldownLikeValue(spell, spellTier, caster,
            "getDuration", "getSpellDuration", "getDurationTicks", "getCastTime");
    }

    /**
     * Returns true if this adapter holds a session for the caster, even one awaiting deferred
     * cancellation, or if Iron's MagicData reports casting. A null caster is never casting.
     */
    public static boolean isEntityCasting(LivingEntity caster)
    {
        if (caster == null)
        {
            return false;
        }

        if (ACTIVE_CAST_SESSIONS.containsKey(caster.getUUID()))
        {
            return true;
        }

        return queryMagicDataIsCasting(caster);
    }

    /**
     * Resets MagicData only when the caster has no adapter session but MagicData still reports
     * casting. This means a channel that tickActiveCast is driving is never reset underneath it.
     * Any reflective failure leaves the state unchanged.
     */
    public static void clearStuckNpcCastState(LivingEntity caster)
    {
        if (caster == null || ACTIVE_CAST_SESSIONS.containsKey(caster.getUUID()))
        {
            return;
        }

        if (!queryMagicDataIsCasting(caster))
        {
            return;
        }

        try
        {
            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Method getPlayerMagicData = magicDataClass.getMethod("getPlayerMagicData", LivingEntity.class);
            Object magicData = getPlayerMagicData.invoke(null, caster);
            resetMagicCastingState(magicData);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Advance a native Iron's full-cast tick using the MagicData state machine, matching mob/boss behavior:
     * {@code MagicData.handleCastDuration()} → {@code spell.onServerCastTick(...)} → repeat until 0 → {@code onCast}
     * Returns {@code true} while continuing, {@code false} when finished or not active.
     */
    public static boolean tickActiveCast(Level level, LivingEntity caster)
    {
        if (level == null || level.isClientSide() || caster == null)
        {
            return false;
        }

        // The session must belong to this exact entity and level instance and must not be marked
        // for deferred cancellation. Otherwise the tick is refused without touching any state.
        ActiveCastSession session = ACTIVE_CAST_SESSIONS.get(caster.getUUID());
        if (session == null || session.caster != caster || session.level != level
            || PENDING_CAST_CANCELLATIONS.contains(session))
        {
            return false;
        }

        try
        {
            // With a tracked target, the cast is cancelled when the target changes level, dies,
            // moves beyond 32 blocks or leaves line of sight. Example: at 33 blocks the squared
            // distance is 1089, which exceeds 32 * 32 = 1024, so the cast is cancelled. Otherwise
            // the caster turns to face the target's eyes, and head and body yaw are set to the new
            // facing.
            if (session.target != null)
            {
                if (session.target.level() != level
                    || !session.target.isAlive()
                    || caster.distanceToSqr(session.target) > 32 * 32
                    || !caster.hasLineOfSight(session.target))
                {
                    finishCastSession(level, caster, session, true);
                    return false;
                }
                caster.lookAt(EntityAnchorArgument.Anchor.EYES, session.target.getEyePosition());
                caster.setYHeadRot(caster.getYRot());
                caster.setYBodyRot(caster.getYRot());
            }

            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            // handleCastDuration advances Iron's countdown first, so the isCasting check and
            // getCastDurationRemaining below both see this tick's state.
            invokeNoArgMethod(session.magicData, "handleCastDuration");

            // onServerCastTick is optional, so a spell without it is skipped silently and the
            // countdown still advances.
            if (queryMagicDataIsCasting(session.magicData))
            {
                invokeOptionalSpellMethod(
                    session.spell,
                    "onServerCastTick",
                    new Class<?>[]{Level.class, int.class, LivingEntity.class, magicDataClass},
                    new Object[]{level, session.spellTier, caster, session.magicData});
            }

            // If the remaining count cannot be read, readIntNoArg gives -1 and the cast is treated
            // as finished.
            int remaining = readIntNoArg(session.magicData, "getCastDurationRemaining");
            if (remaining <= 0)
            {
                // LONG and INSTANT spells fire onCast once at the end. CONTINUOUS spells already
                // fired during the channel and only finish here. Any other cast type name finishes
                // without calling onCast.
                if (isCastTypeLongOrInstant(session.castTypeName))
                {
                    invokeOnCast(level, caster, session);
                }
                finishCastSession(level, caster, session, false);
                return false;
            }

            // CONTINUOUS spells fire onCast whenever remaining + 1 is a multiple of 10, so at
            // remaining 9, 19, 29 and so on, once every 10 ticks. Example: remaining 19 gives 20 %
            // 10 == 0, so it fires; remaining 18 gives 19, so it does not.
            if (isCastTypeContinuous(session.castTypeName) && ((remaining + 1) % 10 == 0))
            {
                invokeOnCast(level, caster, session);
            }

            return true;
        }
        catch (Throwable t)
        {
            // On any failure the session is dropped without calling onServerCastComplete. Casting
            // state is reset only if the map still held this exact session.
            LOGGER.debug("Active cast tick failed for {}: {}", session.spellId, t.toString());
            PENDING_CAST_CANCELLATIONS.remove(session);
            if (ACTIVE_CAST_SESSIONS.remove(caster.getUUID(), session))
            {
                resetMagicCastingState(session.magicData);
            }
            return false;
        }
    }

    /**
     * Cast an Iron's spell on the logical server using native {@code MagicData.initiateCast} (mob-style),
     * with tick-by-tick {@code handleCastDuration} + {@code onServerCastTick} advanced elsewhere.
     *
     * @return {@code true} when the cast started; false when Iron's rejected it or MagicData failed
     */
    public static boolean tryCastSpellNatively(Level level, LivingEntity caster, String spellId, int spellTier)
    {
        return tryCastSpellNatively(level, caster, spellId, spellTier, null);
    }

    /**
     * Cast an Iron's spell, optionally requiring the tracked target to stay alive, within 32 blocks and in
     * line of sight during long channels.
     *
     * @param trackedTarget {@code null} → no aim lock (e.g. block-targeted utility/summons); otherwise aim + cancel if lost
     */
    public static boolean tryCastSpellNatively(
        Level level,
        LivingEntity caster,
        String spellId,
        int spellTier,
        LivingEntity trackedTarget)
    {
        // Casting happens on the server only. A caster already casting, either through an adapter
        // session or according to MagicData, is refused so that two casts never overlap.
        if (level == null || level.isClientSide() || caster == null || spellId == null || spellId.isBlank())
        {
            return false;
        }

        if (isEntityCasting(caster))
        {
            return false;
        }

        ResourceLocation spellKey = ResourceLocation.tryParse(spellId);
        if (spellKey == null)
        {
            return false;
        }

        Object magicData = null;
        try
        {
            Object spell = lookupSpellObject(SPELL_REGISTRY_CLASS, spellKey);
            if (spell == null)
            {
                LOGGER.debug("Native Iron's cast failed for {}: spell not found in registry", spellId);
                return false;
            }

            // Casts are issued with the MOB cast source. If that enum constant is not found, the
            // cast is abandoned before MagicData is touched.
            Class<?> castSourceClass = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Object castSource = findCastSource(castSourceClass, "MOB");
            if (castSource == null)
            {
                LOGGER.debug("Native Iron's cast failed for {}: CastSource unavailable", spellId);
                return false;
            }

            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Method getPlayerMagicData = magicDataClass.getMethod("getPlayerMagicData", LivingEntity.class);
            magicData = getPlayerMagicData.invoke(null, caster);
            if (magicData == null)
            {
                LOGGER.debug("Native Iron's cast failed for {}: MagicData unavailable", spellId);
                return false;
            }

            // Set up synced data, mana and casting item for the NPC before Iron's pre-cast checks.
            prepareMagicDataForNpcCast(magicDataClass, magicData, caster);

            // The pre-cast check runs after preparation, so it sees the mana and casting item set
            // just above. Any result other than Boolean.TRUE, including null, rejects the cast and
            // resets the casting state.
            Method checkPreCast = spell.getClass().getMethod("checkPreCastConditions",
                Level.class, int.class, LivingEntity.class, magicDataClass);
            if (!Boolean.TRUE.equals(checkPreCast.invoke(spell, level, spellTier, caster, magicData)))
            {
                resetMagicCastingState(magicData);
                return false;
            }

            // Cast type and cast time are read before initiateCast, so the instant shortcut and
            // the stored session use the same values Iron's was started with.
            String castTypeName = resolveCastTypeName(spell);
            int effectiveCastTime = resolveEffectiveCastTime(spell, spellTier, caster);

            Method initiateCast = magicDataClass.getMethod("initiateCast",
                Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell"),
                int.class,
                int.class,
                castSourceClass,
                String.class);
            // The slot argument is always the literal "mainhand", even when
            // prepareMagicDataForNpcCast took the casting item from the off hand.
            initiateCast.invoke(magicData, spell, spellTier, effectiveCastTime, castSource, "mainhand");

            Method onServerPreCast = spell.getClass().getMethod("onServerPreCast",
                Level.class, int.class, LivingEntity.class, magicDataClass);
            // onServerPreCast runs after initiateCast, so MagicData already holds the new cast
            // when the spell's pre-cast hook runs.
            onServerPreCast.invoke(spell, level, spellTier, caster, magicData);

            // Only an INSTANT spell with zero effective cast time completes inside this call. An
            // INSTANT spell with a positive cast time is channelled and fires onCast when
            // tickActiveCast sees the countdown reach zero.
            if (isCastTypeInstant(castTypeName) && effectiveCastTime <= 0)
            {
                completeInstantCast(level, caster, spell, spellTier, magicData, magicDataClass, castSourceClass, castSource);
                return true;
            }

            // From this point the caller must call tickActiveCast each server tick until it
            // returns false. Cancellations and isEntityCasting find the session through this UUID
            // key.
            ACTIVE_CAST_SESSIONS.put(caster.getUUID(), new ActiveCastSession(
                level, caster, spell, magicData, castSource, spellTier, spellId, castTypeName, trackedTarget));

            LOGGER.debug("Started {} cast {} for {} ticks (mob-style channel)", castTypeName, spellId, effectiveCastTime);
            return true;
        }
        catch (Throwable t)
        {
            // magicData is non-null only once MagicData was obtained. A failure at or after that
            // point therefore undoes any casting state Iron's had already started.
            if (magicData != null)
            {
                resetMagicCastingState(magicData);
            }
            LOGGER.debug("Native Iron's cast failed for {}: {}", spellId, t.toString());
            return false;
        }
    }

    /**
     * Runs a whole instant cast in one go: the optional cast tick, the required onCast, the finish
     * animations, onServerCastComplete with cancelled false, then a reset. A missing onCast or
     * onServerCastComplete throws to tryCastSpellNatively, which resets state and returns false
     * even though earlier hooks may already have run.
     */
    private static void completeInstantCast(
        Level level,
        LivingEntity caster,
        Object spell,
        int spellTier,
        Object magicData,
        Class<?> magicDataClass,
        Class<?> castSourceClass,
        Object castSource) throws Exception
    {
        invokeOptionalSpellMethod(spell, "onServerCastTick",
            new Class<?>[]{Level.class, int.class, LivingEntity.class, magicDataClass},
            new Object[]{level, spellTier, caster, magicData});

        Method onCast = spell.getClass().getMethod("onCast",
            Level.class, int.class, LivingEntity.class, castSourceClass, magicDataClass);
        onCast.invoke(spell, level, spellTier, caster, castSource, magicData);

        triggerCasterAnimIfSupported(caster, "otherCastController", "cast_finish");
        triggerCasterAnimIfSupported(caster, "instantCastController", "cast_finish");

        Method onServerCastComplete = spell.getClass().getMethod("onServerCastComplete",
            Level.class, int.class, LivingEntity.class, magicDataClass, boolean.class);
        onServerCastComplete.invoke(spell, level, spellTier, caster, magicData, false);
        resetMagicCastingState(magicData);
    }

    /**
     * Clears any pending-cancellation mark first, then continues only if removing this exact
     * session from the map succeeds. Completion hooks therefore run at most once per session, even
     * when several paths try to finish it. The finally block resets MagicData even when the hook
     * or the animations throw.
     */
    private static void finishCastSession(Level level, LivingEntity caster, ActiveCastSession session, boolean cancelled)
    {
        PENDING_CAST_CANCELLATIONS.remove(session);

        if (!ACTIVE_CAST_SESSIONS.remove(caster.getUUID(), session))
        {
            return;
        }

        try
        {
            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            invokeOptionalSpellMethod(session.spell, "onServerCastComplete",
                new Class<?>[]{Level.class, int.class, LivingEntity.class, magicDataClass, boolean.class},
                new Object[]{level, session.spellTier, caster, session.magicData, cancelled});
            // Both controllers receive cast_finish whatever the cast type, since the session does
            // not record which one played the cast.
            triggerCasterAnimIfSupported(caster, "otherCastController", "cast_finish");
            triggerCasterAnimIfSupported(caster, "instantCastController", "cast_finish");
        }
        catch (Throwable t)
        {
            LOGGER.debug("Failed to finish cast session for {}: {}", session.spellId, t.toString());
        }
        finally
        {
            resetMagicCastingState(session.magicData);
        }
    }

    /**
     * Resolves onCast using the stored cast source's runtime class as the parameter type. Unlike
     * the optional hooks, a missing onCast throws, and tickActiveCast's catch then drops the
     * session.
     */
    private static void invokeOnCast(Level level, LivingEntity caster, ActiveCastSession session) throws Exception
    {
        Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
        Class<?> castSourceClass = session.castSource.getClass();
        Method onCast = session.spell.getClass().getMethod("onCast",
            Level.class, int.class, LivingEntity.class, castSourceClass, magicDataClass);
        onCast.invoke(session.spell, level, session.spellTier, caster, session.castSource, session.magicData);
    }

    /**
     * The returned text is later compared with INSTANT, LONG and CONTINUOUS, ignoring case. A null
     * cast type or any failure counts as INSTANT.
     */
    private static String resolveCastTypeName(Object spell)
    {
        try
        {
            Method getCastType = spell.getClass().getMethod("getCastType");
            Object castType = getCastType.invoke(spell);
            return castType == null ? "INSTANT" : castType.toString();
        }
        catch (Throwable ignored)
        {
            return "INSTANT";
        }
    }

    /**
     * Prefers getEffectiveCastTime(int, LivingEntity) whenever it returns a non-negative Number,
     * so zero is accepted from it. Otherwise it falls back to resolveCastDurationTicks clamped to
     * at least 0. Example: the method is missing and getCastTime(int) returns 40, giving 40. If
     * nothing is readable, -1 becomes max(0, -1) = 0.
     */
    private static int resolveEffectiveCastTime(Object spell, int spellTier, LivingEntity caster)
    {
        try
        {
            Method method = spell.getClass().getMethod("getEffectiveCastTime", int.class, LivingEntity.class);
            Object value = method.invoke(spell, spellTier, caster);
            if (value instanceof Number number && number.intValue() >= 0)
            {
                return number.intValue();
            }
        }
        catch (Throwable ignored)
        {
        }
        return Math.max(0, resolveCastDurationTicks(spell, spellTier));
    }

    private static boolean isCastTypeContinuous(String castTypeName)
    {
        return "CONTINUOUS".equalsIgnoreCase(castTypeName);
    }

    /**
     * Decides which cast types fire onCast once when the countdown ends; CONTINUOUS types are
     * excluded because they fire periodically instead.
     */
    private static boolean isCastTypeLongOrInstant(String castTypeName)
    {
        return "LONG".equalsIgnoreCase(castTypeName) || "INSTANT".equalsIgnoreCase(castTypeName);
    }

    private static boolean isCastTypeInstant(String castTypeName)
    {
        return "INSTANT".equalsIgnoreCase(castTypeName);
    }

    /**
     * Fetches MagicData through the static getPlayerMagicData(LivingEntity) and delegates the
     * check. A failure at any step reads as not casting.
     */
    private static boolean queryMagicDataIsCasting(LivingEntity caster)
    {
        try
        {
            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Method getPlayerMagicData = magicDataClass.getMethod("getPlayerMagicData", LivingEntity.class);
            Object magicData = getPlayerMagicData.invoke(null, caster);
            return queryMagicDataIsCasting(magicData);
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Only a Boolean true counts as casting. A missing method, an exception or a non-Boolean
     * result gives false.
     */
    private static boolean queryMagicDataIsCasting(Object magicData)
    {
        if (magicData == null)
        {
            return false;
        }
        try
        {
            Method isCasting = magicData.getClass().getMethod("isCasting");
            Object result = isCasting.invoke(magicData);
            return result instanceof Boolean casting && casting;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Resets Iron's casting state on a best-effort basis and swallows every error. This lets it
     * run from catch and finally blocks without replacing the outcome already in progress.
     */
    private static void resetMagicCastingState(Object magicData)
    {
        if (magicData == null)
        {
            return;
        }
        try
        {
            Method reset = magicData.getClass().getMethod("resetCastingState");
            reset.invoke(magicData);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Unlike the other helpers, this one lets reflective errors propagate. A missing
     * handleCastDuration therefore ends the session through tickActiveCast's catch.
     */
    private static void invokeNoArgMethod(Object target, String methodName) throws Exception
    {
        Method method = target.getClass().getMethod(methodName);
        method.invoke(target);
    }

    /**
     * Builds a fresh SyncedSpellData for the caster and installs it on MagicData before every
     * native cast, replacing whatever was there. On failure the cast continues with the existing
     * data.
     */
    private static void ensureSyncedSpellData(Object magicData, LivingEntity caster)
    {
        try
        {
            Class<?> syncedClass = Class.forName("io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData");
            Constructor<?> ctor = syncedClass.getConstructor(LivingEntity.class);
            Object synced = ctor.newInstance(caster);
            Method setSyncedData = magicData.getClass().getMethod("setSyncedData", syncedClass);
            setSyncedData.invoke(magicData, synced);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Tries the tier-taking getters first, and the first positive value wins. It then falls back
     * to a no-arg getCastTime whose raw value is returned even when zero or negative, or -1 if
     * that getter is also unavailable.
     */
    private static int resolveCastDurationTicks(Object spell, int spellTier)
    {
        int castTime = readIntWithArg(spell, spellTier, "getCastTime", "getChargeTime", "getCastDuration");
        if (castTime > 0)
        {
            return castTime;
        }

        return readIntNoArg(spell, "getCastTime");
    }

    /**
     * Returns the first strictly positive int from the named single-int methods, or -1 otherwise.
     * Zero results are skipped the same way as missing methods.
     */
    private static int readIntWithArg(Object target, int arg, String... methodNames)
    {
        for (String methodName : methodNames)
        {
            try
            {
                Method method = target.getClass().getMethod(methodName, int.class);
                Object value = method.invoke(target, arg);
                if (value instanceof Number number && number.intValue() > 0)
                {
                    return number.intValue();
                }
            }
            catch (Throwable ignored)
            {
            }
        }
        return -1;
    }

    /**
     * Each of the three steps has its own try, so a missing setter skips only its own step and the
     * cast still proceeds to the pre-cast check.
     */
    private static void prepareMagicDataForNpcCast(Class<?> magicDataClass, Object magicData, LivingEntity caster)
    {
        ensureSyncedSpellData(magicData, caster);

        // Give NPCs ample mana so mana checks don't block casts.
        try
        {
            Method setMana = magicDataClass.getMethod("setMana", float.class);
            setMana.invoke(magicData, 10000.0f);
        }
        catch (Throwable ignored)
        {
        }

        try
        {
            // The main-hand item is preferred. The off-hand item is used only when the main hand
            // is empty, and when both hands are empty no casting item is set.
            ItemStack castingItem = caster.getItemInHand(InteractionHand.MAIN_HAND);
            if (castingItem == null || castingItem.isEmpty())
            {
                castingItem = caster.getItemInHand(InteractionHand.OFF_HAND);
            }
            if (castingItem != null && !castingItem.isEmpty())
            {
                Method setPlayerCastingItem = magicDataClass.getMethod("setPlayerCastingItem", ItemStack.class);
                setPlayerCastingItem.invoke(magicData, castingItem);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Cancel a channel mid-cast (e.g. death) and clean up its session.
     */
    public static void cancelActiveCast(Level level, LivingEntity caster)
    {
        // caster must be non-null because getUUID is called before any check. The session must
        // match the exact caster and level instances. On a match it is finished at once with
        // cancelled true, which runs onServerCastComplete and resets MagicData.
        ActiveCastSession session = ACTIVE_CAST_SESSIONS.get(caster.getUUID());
        if (session != null && session.caster == caster && session.level == level)
        {
            finishCastSession(level, caster, session, true);
        }
    }

    /**
     * Mark the caster's active session for cancellation; it is finished later by
     * {@link #finishDeferredCastCancellations(MinecraftServer)}.
     */
    public static void deferCastCancellation(Level level, LivingEntity caster)
    {
        // Only marks the session. From then on tickActiveCast refuses to advance it, and nothing
        // else happens until finishDeferredCastCancellations runs for its server. An absent or
        // non-matching session is ignored.
        ActiveCastSession session = ACTIVE_CAST_SESSIONS.get(caster.getUUID());
        if (session != null && session.caster == caster && session.level == level)
        {
            PENDING_CAST_CANCELLATIONS.add(session);
        }
    }

    /**
     * Iterates a snapshot because finishCastSession removes each session from the set being
     * walked. Only sessions whose level belongs to the given server are finished, and each is
     * finished as cancelled.
     */
    public static void finishDeferredCastCancellations(MinecraftServer server)
    {
        for (ActiveCastSession session : List.copyOf(PENDING_CAST_CANCELLATIONS))
        {
            if (session.level.getServer() == server)
            {
                finishCastSession(session.level, session.caster, session, true);
            }
        }
    }

    /**
     * Finishes every session of the given server as cancelled, running completion hooks and
     * resetting MagicData. It iterates a snapshot of the map values because each finish removes
     * its own entry.
     */
    public static void cancelServerCasts(MinecraftServer server)
    {
        for (ActiveCastSession session : List.copyOf(ACTIVE_CAST_SESSIONS.values()))
        {
            if (session.level.getServer() == server)
            {
                finishCastSession(session.level, session.caster, session, true);
            }
        }
    }

    /**
     * Drops the server's sessions and pending marks without calling any spell hook or resetting
     * MagicData, unlike cancelServerCasts.
     */
    public static void clearServerCastSessions(MinecraftServer server)
    {
        ACTIVE_CAST_SESSIONS.values().removeIf(session -> session.level.getServer() == server);
        PENDING_CAST_CANCELLATIONS.removeIf(session -> session.level.getServer() == server);
    }

    /**
     * Compares enum constants by String.valueOf against the preferred names in the order given and
     * returns the first hit. It returns null for a non-enum class, when nothing matches, or on any
     * error.
     */
    private static Object findCastSource(Class<?> castSourceClass, String... preferredNames)
    {
        try
        {
            Object[] constants = castSourceClass.getEnumConstants();
            if (constants == null)
            {
                return null;
            }
            for (String preferredName : preferredNames)
            {
                for (Object constant : constants)
                {
                    if (constant == null)
                    {
                        continue;
                    }
                    if (preferredName.equals(String.valueOf(constant)))
                    {
                        return constant;
                    }
                }
            }
            return null;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Holds everything needed to keep ticking one channelled cast after tryCastSpellNatively
     * returns. It relies on identity equality, so map and set removal match only this exact
     * instance. target is null when no aim lock was requested.
     */
    private static final class ActiveCastSession
    {
        private final Level level;
        private final LivingEntity caster;
        private final Object spell;
        private final Object magicData;
        private final Object castSource;
        private final int spellTier;
        private final String spellId;
        private final String castTypeName;
        private final LivingEntity target;

        private ActiveCastSession(
            Level level,
            LivingEntity caster,
            Object spell,
            Object magicData,
            Object castSource,
            int spellTier,
            String spellId,
            String castTypeName,
            LivingEntity target)
        {
            this.level = level;
            this.caster = caster;
            this.spell = spell;
            this.magicData = magicData;
            this.castSource = castSource;
            this.spellTier = spellTier;
            this.spellId = spellId;
            this.castTypeName = castTypeName;
            this.target = target;
        }
    }

    /**
     * Scans the registry class for public static methods that take a single ResourceLocation and
     * whose lowercased name contains "spell" or "get". It invokes each one and returns true on the
     * first result whose id matches the key. Any exception stops the scan and gives false.
     */
    private static boolean queryRegistry(String className, ResourceLocation spellKey)
    {
        try
        {
            Class<?> registryClass = Class.forName(className);
            Method[] methods = registryClass.getMethods();
            for (Method method : methods)
            {
                if (!Modifier.isStatic(method.getModifiers()))
                {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !ResourceLocation.class.equals(params[0]))
                {
                    continue;
                }

                String methodName = method.getName().toLowerCase();
                if (!methodName.contains("spell") && !methodName.contains("get"))
                {
                    continue;
                }

                Object value = method.invoke(null, spellKey);
                Object spell = unwrapSpellCandidate(value);
                if (matchesSpellKey(spell, spellKey))
                {
                    return true;
                }
            }
        }
        catch (Throwable t)
        {
            LOGGER.debug("Spell registry lookup via {} failed: {}", className, t.getMessage());
        }
        return false;
    }

    /**
     * The lookup order is static getSpell, then static get, each tried first with a
     * ResourceLocation and then with the key's string form. After that, any public static method
     * taking one ResourceLocation is tried. Each result is unwrapped and kept only if its own id
     * equals the key, so a registry that returns a placeholder for unknown ids yields null. Any
     * exception other than a missing method ends the whole lookup with null.
     */
    private static Object lookupSpellObject(String className, ResourceLocation spellKey)
    {
        try
        {
            Class<?> registryClass = Class.forName(className);
            for (String methodName : new String[] {"getSpell", "get"})
            {
                try
                {
                    Method getSpell = registryClass.getMethod(methodName, ResourceLocation.class);
                    // continue moves on to the next method name. A non-static ResourceLocation
                    // overload therefore also skips the String overload of the same name.
                    if (!Modifier.isStatic(getSpell.getModifiers()))
                    {
                        continue;
                    }
                    Object value = getSpell.invoke(null, spellKey);
                    Object spell = unwrapSpellCandidate(value);
                    if (matchesSpellKey(spell, spellKey))
                    {
                        return spell;
                    }
                }
                catch (NoSuchMethodException ignored)
                {
                }

                try
                {
                    Method getSpell = registryClass.getMethod(methodName, String.class);
                    if (!Modifier.isStatic(getSpell.getModifiers()))
                    {
                        continue;
                    }
                    Object value = getSpell.invoke(null, spellKey.toString());
                    Object spell = unwrapSpellCandidate(value);
                    if (matchesSpellKey(spell, spellKey))
                    {
                        return spell;
                    }
                }
                catch (NoSuchMethodException ignored)
                {
                }
            }

            // This fallback scan follows getMethods order, which the JVM does not fix. The first
            // static single-ResourceLocation method whose result matches the key wins.
            for (Method method : registryClass.getMethods())
            {
                if (!Modifier.isStatic(method.getModifiers()))
                {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !ResourceLocation.class.equals(params[0]))
                {
                    continue;
                }
                Object value = method.invoke(null, spellKey);
                Object spell = unwrapSpellCandidate(value);
                if (matchesSpellKey(spell, spellKey))
                {
                    return spell;
                }
            }
        }
        catch (Throwable t)
        {
            LOGGER.debug("Spell object lookup via {} failed: {}", className, t.getMessage());
        }
        return null;
    }

    /**
     * Returns the no-arg method's value truncated to int, including zero and negatives. A missing
     * method, an exception or a non-Number result gives -1, so callers cannot tell a genuine -1
     * from a failure.
     */
    private static int readIntNoArg(Object target, String methodName)
    {
        try
        {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            if (!(value instanceof Number number))
            {
                return -1;
            }
            return number.intValue();
        }
        catch (Throwable ignored)
        {
            return -1;
        }
    }

    /**
     * A value whose class name contains "spelldata", in any case, is replaced by its getSpell()
     * result, which is null if that call fails. All other values pass through unchanged.
     */
    private static Object unwrapSpellCandidate(Object value)
    {
        if (value == null)
        {
            return null;
        }

        String className = value.getClass().getName().toLowerCase(Locale.ROOT);
        if (className.contains("spelldata"))
        {
            return invokeNoArg(value, "getSpell");
        }
        return value;
    }

    /**
     * A spell matches when getSpellId returns exactly the key's namespace:path text or when
     * getSpellResource returns an equal ResourceLocation. A null spell or null key never matches.
     */
    private static boolean matchesSpellKey(Object spell, ResourceLocation expectedKey)
    {
        if (spell == null || expectedKey == null)
        {
            return false;
        }

        Object spellId = invokeNoArg(spell, "getSpellId");
        if (spellId instanceof String id && expectedKey.toString().equals(id))
        {
            return true;
        }

        Object spellResource = invokeNoArg(spell, "getSpellResource");
        if (spellResource instanceof ResourceLocation resource && expectedKey.equals(resource))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns null for a missing method or any exception, which callers cannot distinguish from a
     * method that really returned null.
     */
    private static Object invokeNoArg(Object target, String methodName)
    {
        try
        {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * For each name in order, tries three signatures: no arguments, (int tier), then (Level, int,
     * LivingEntity) using the caster's level. The first strictly positive parsed value wins,
     * otherwise the result is -1. Example: if getCooldown() is absent but getCooldown(int) returns
     * 200 for tier 3, the result is 200.
     */
    private static long readCooldownLikeValue(Object spell, int spellTier, LivingEntity caster, String... methodNames)
    {
        if (spell == null)
        {
            return -1L;
        }

        for (String methodName : methodNames)
        {
            try
            {
                Method method = spell.getClass().getMethod(methodName);
                Object value = method.invoke(spell);
                long parsed = parseTicks(value);
                if (parsed > 0L)
                {
                    return parsed;
                }
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                Method method = spell.getClass().getMethod(methodName, int.class);
                Object value = method.invoke(spell, spellTier);
                long parsed = parseTicks(value);
                if (parsed > 0L)
                {
                    return parsed;
                }
            }
            catch (Throwable ignored)
            {
            }

            try
            {
                Method method = spell.getClass().getMethod(methodName, Level.class, int.class, LivingEntity.class);
                // A null caster passes null for both the level and the entity rather than skipping
                // this signature.
                Object value = method.invoke(spell, caster == null ? null : caster.level(), spellTier, caster);
                long parsed = parseTicks(value);
                if (parsed > 0L)
                {
                    return parsed;
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        return -1L;
    }

    /**
     * Numbers are truncated to long and clamped at zero, so negatives become 0, which callers then
     * skip because they require more than 0. Numeric strings are parsed as doubles and truncated,
     * so "12.7" gives 12. An unparsable string, or any other type, gives -1.
     */
    private static long parseTicks(Object value)
    {
        if (value instanceof Number number)
        {
            return Math.max(0L, number.longValue());
        }
        if (value instanceof String text)
        {
            try
            {
                return Math.max(0L, (long) Double.parseDouble(text));
            }
            catch (Throwable ignored)
            {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * Calls the method only if the spell has it with exactly these parameter types. Every failure
     * is swallowed, including exceptions thrown by the spell's own code.
     */
    private static void invokeOptionalSpellMethod(
        Object spell,
        String methodName,
        Class<?>[] parameterTypes,
        Object[] args)
    {
        try
        {
            Method method = spell.getClass().getMethod(methodName, parameterTypes);
            method.invoke(spell, args);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Looks up a public triggerAnim(String, String) on the caster's runtime class. Entities
     * without it, and any failure, are silently ignored.
     */
    private static void triggerCasterAnimIfSupported(LivingEntity caster, String controller, String animation)
    {
        try
        {
            Method triggerAnim = caster.getClass().getMethod("triggerAnim", String.class, String.class);
            triggerAnim.invoke(caster, controller, animation);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * An immutable summary of a spell, built either by classifySpellObject or by the fallback
     * branches of extractSpellMetadata.
     */
    public static final class SpellMetadata
    {
        public enum SpellType
        {
            HEALING,
            DAMAGE_OFFENSIVE,
            CROWD_CONTROL,
            SUMMONING,
            BUFF_ENHANCEMENT,
            TELEPORT_UTILITY,
            UNKNOWN
        }

        public enum SchoolType
        {
            FIRE,
            ICE,
            LIGHTNING,
            HOLY,
            ENDER,
            BLOOD,
            EVOCATION,
            NATURE,
            VOID,
            ELDRITCH,
            UNKNOWN
        }

        private final String spellId;
        private final SpellType type;
        private final SchoolType school;
        private final boolean isOffensive;
        private final boolean isDefensive;
        private final String displayName;

        public SpellMetadata(String spellId, SpellType type, SchoolType school, boolean isOffensive, boolean isDefensive, String displayName)
        {
            this.spellId = spellId;
            this.type = type;
            this.school = school;
            this.isOffensive = isOffensive;
            this.isDefensive = isDefensive;
            this.displayName = displayName;
        }

        public String getSpellId() { return spellId; }
        public SpellType getType() { return type; }
        public SchoolType getSchool() { return school; }
        public boolean isOffensive() { return isOffensive; }
        public boolean isDefensive() { return isDefensive; }
        public String getDisplayName() { return displayName; }

        /**
         * Rules are checked in the order written and the first match wins, so a name that fits
         * several categories gets the earliest one. Example: "FireballSpell" lowercases to
         * "fireballspell", fails the healing words and matches "ball", giving DAMAGE_OFFENSIVE.
         * Null or empty names are UNKNOWN.
         */
        public static SpellType classifySpellByClassName(String className, SchoolType school)
        {
            if (className == null || className.isEmpty()) return SpellType.UNKNOWN;

            String lowerName = className.toLowerCase(Locale.ROOT);

            if (lowerName.contains("heal") || lowerName.contains("blessing") || lowerName.contains("bless") ||
                lowerName.contains("restore") || lowerName.contains("restoration"))
                return SpellType.HEALING;

            // String.matches must match the whole string, hence the leading and trailing .*; these
            // patterns act as substring tests for each alternative.
            if (lowerName.matches(".*(ball|blast|bolt|strike|slash|breath).*") || lowerName.contains("fireball") ||
                lowerName.contains("icicle") || lowerName.contains("lightning"))
                return SpellType.DAMAGE_OFFENSIVE;

            if (lowerName.matches(".*(root|slow|freeze|stun|entangle).*"))
                return SpellType.CROWD_CONTROL;

            if (lowerName.contains("summon") || lowerName.contains("raise"))
                return SpellType.SUMMONING;

            if (lowerName.matches(".*(haste|fortify|bless|shield|ward|armor).*"))
                return SpellType.BUFF_ENHANCEMENT;

            if (lowerName.matches(".*(teleport|portal|recall|phase).*"))
                return SpellType.TELEPORT_UTILITY;

            return SpellType.UNKNOWN;
        }

        /**
         * Substring tests run in the order written and the first hit wins. Each test also accepts
         * the bare word anywhere, so package segments and class names both count. Example: a full
         * name with a ".fire." package segment returns FIRE before any later school is tested.
         */
        public static SchoolType detectSchoolFromClassName(String className)
        {
            if (className == null) return SchoolType.UNKNOWN;
            String lowerName = className.toLowerCase(Locale.ROOT);

            if (lowerName.contains(".fire.") || lowerName.contains("fire")) return SchoolType.FIRE;
            if (lowerName.contains(".ice.") || lowerName.contains("ice")) return SchoolType.ICE;
            if (lowerName.contains(".lightning.") || lowerName.contains("lightning")) return SchoolType.LIGHTNING;
            if (lowerName.contains(".holy.") || lowerName.contains("holy")) return SchoolType.HOLY;
            if (lowerName.contains(".ender.") || lowerName.contains("ender")) return SchoolType.ENDER;
            if (lowerName.contains(".blood.") || lowerName.contains("blood")) return SchoolType.BLOOD;
            if (lowerName.contains(".evocation.") || lowerName.contains("evocation")) return SchoolType.EVOCATION;
            if (lowerName.contains(".nature.") || lowerName.contains("nature")) return SchoolType.NATURE;
            if (lowerName.contains(".void.") || lowerName.contains("void")) return SchoolType.VOID;
            if (lowerName.contains(".eldritch.") || lowerName.contains("eldritch")) return SchoolType.ELDRITCH;

            return SchoolType.UNKNOWN;
        }

        @Override
        public String toString()
        {
            // The string includes id, type, school and both flags, but not displayName.
            return "SpellMetadata{id='" + spellId + "', type=" + type + ", school=" + school +
                ", offensive=" + isOffensive + ", defensive=" + isDefensive + "}";
        }
    }

    /**
     * Extract metadata from an Iron's Spells spell object.
     * Uses reflection to read the spell's name and school type, and classifies it by class name.
     */
    public static SpellMetadata extractSpellMetadata(String spellId)
    {
        // Never returns null. Blank ids, unparsable ids and unknown spells each yield an UNKNOWN
        // type and school, neither offensive nor defensive, told apart only by their display
        // names.
        if (spellId == null || spellId.isBlank())
        {
            return new SpellMetadata(spellId, SpellMetadata.SpellType.UNKNOWN,
                SpellMetadata.SchoolType.UNKNOWN, false, false, "Unknown");
        }

        ResourceLocation spellKey = ResourceLocation.tryParse(spellId);
        if (spellKey == null)
        {
            return new SpellMetadata(spellId, SpellMetadata.SpellType.UNKNOWN,
                SpellMetadata.SchoolType.UNKNOWN, false, false, "Invalid");
        }

        Object spell = lookupSpellObject(SPELL_REGISTRY_CLASS, spellKey);
        if (spell == null)
        {
            spell = lookupSpellObject(SPELL_DATA_REGISTRY_CLASS, spellKey);
        }

        if (spell == null)
        {
            return new SpellMetadata(spellId, SpellMetadata.SpellType.UNKNOWN,
                SpellMetadata.SchoolType.UNKNOWN, false, false, "Not Found");
        }

        return classifySpellObject(spell, spellId);
    }

    /**
     * Analyze a live spell object to extract all metadata.
     */
    private static SpellMetadata classifySpellObject(Object spell, String spellId)
    {
        // The simple class name feeds type classification and the display-name fallback. The fully
        // qualified name, package included, feeds school detection.
        String className = spell.getClass().getSimpleName();
        String fullClassName = spell.getClass().getName();
        String displayName = extractSpellName(spell);
        if (displayName == null || displayName.isBlank())
        {
            displayName = className;
        }

        // Detect school using class name
        SpellMetadata.SchoolType school = SpellMetadata.detectSchoolFromClassName(fullClassName);

        // Try to get actual school from spell object
        try
        {
            // getSchoolType replaces the class-name guess only when its toString equals a
            // SchoolType name, ignoring case. Any other text leaves the guess in place, and an
            // exception here is ignored.
            Object schoolObj = invokeNoArg(spell, "getSchoolType");
            if (schoolObj != null)
            {
                String schoolStr = schoolObj.toString().toLowerCase();
                for (SpellMetadata.SchoolType s : SpellMetadata.SchoolType.values())
                {
                    if (s.name().toLowerCase().equals(schoolStr))
                    {
                        school = s;
                        break;
                    }
                }
            }
        }
        catch (Throwable ignored) {}

        // Classify spell type
        SpellMetadata.SpellType type = SpellMetadata.classifySpellByClassName(className, school);

        // Determine offensive/defensive
        boolean isOffensive = type == SpellMetadata.SpellType.DAMAGE_OFFENSIVE || type == SpellMetadata.SpellType.CROWD_CONTROL || type == SpellMetadata.SpellType.SUMMONING;
        // TELEPORT_UTILITY and UNKNOWN are neither offensive nor defensive, and the two flags are
        // never both true.
        boolean isDefensive = type == SpellMetadata.SpellType.HEALING || type == SpellMetadata.SpellType.BUFF_ENHANCEMENT;

        return new SpellMetadata(spellId, type, school, isOffensive, isDefensive, displayName);
    }

    /**
     * Attempt to extract a human-readable spell name from the spell object.
     */
    private static String extractSpellName(Object spell)
    {
        // Try getSpellName() or getDisplayName()
        try
        {
            // invokeNoArg already swallows reflective errors, so these try blocks guard only
            // toString. getSpellName is preferred over getDisplayName, and null means neither
            // produced a value.
            Object nameObj = invokeNoArg(spell, "getSpellName");
            if (nameObj != null) return nameObj.toString();
        }
        catch (Throwable ignored) {}

        try
        {
            Object nameObj = invokeNoArg(spell, "getDisplayName");
            if (nameObj != null) return nameObj.toString();
        }
        catch (Throwable ignored) {}

        return null;
    }
}
