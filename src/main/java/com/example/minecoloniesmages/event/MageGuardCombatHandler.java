/*
 * Runs combat for colony citizens whose job looks like a mage, and keeps those mages and their
 * summons from harming friendly entities. NeoForge events for ticks, incoming damage, explosions,
 * projectiles, item use and entity lifecycle feed one pipeline. Each entity tick continues any
 * active cast, removes potion-like items, equips or requests a spellbook, tracks threats, moves
 * the mage to keep its distance, then picks and casts a spell. Per-mage state lives in static maps
 * keyed by entity UUID and shared by all levels; server stop clears only some of them. Citizen
 * data, jobs, inventories and spell containers are reached by reflection on method names, so a
 * missing method gives null and that route is skipped. register has to run before any of this
 * takes effect.
 */
package com.example.minecoloniesmages.event;

import com.example.minecoloniesmages.integration.IronsSpellsNativeAdapter;
import com.example.minecoloniesmages.integration.MinecoloniesNativeAdapter;
import com.example.minecoloniesmages.job.JobMage;
import com.example.minecoloniesmages.mixin.ExplosionDamageSourceAccessor;
import com.example.minecoloniesmages.registration.ModEquipmentTypesMages;
import com.example.minecoloniesmages.request.MageSpellbookRequestHelper;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.core.entity.pathfinding.navigation.EntityNavigationUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members; the private constructor below blocks instances, so all state is
 * class-wide and shared by every level and mage.
 */
public final class MageGuardCombatHandler
{
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Persistent-data key that trackSummon writes to mark an entity as a mage summon. The damage
     * filters, target validation and join/leave bookkeeping all treat an entity carrying this UUID
     * as a summon, and they take the stored UUID as the owning mage.
     */
    private static final String SUMMON_OWNER_TAG = "minecoloniesmages:summon_owner";
    /**
     * Holds the spell id string of the summon; together with the owner UUID it is the key pair
     * into ACTIVE_SUMMONS_BY_MAGE when registering and untracking.
     */
    private static final String SUMMON_SPELL_TAG = "minecoloniesmages:summon_spell";
    /**
     * Spell id given special handling: no cast of it starts unless the target is within
     * FIRE_BREATH_RANGE, and native-job mages holding only this spell skip kiting.
     */
    private static final String FIRE_BREATH = "irons_spellbooks:fire_breath";

/**
 * Matches lowercase namespace:path tokens such as irons_spellbooks:fireball inside an item stack's
 * text form; extractSpellIdsFromSerializedStack uses it when the spell container API yields
 * nothing.
 */
private static final Pattern RESOURCE_LOCATION_PATTERN = Pattern.compile("[a-z0-9_\\-.]+:[a-z0-9_\\-./]+");

    /**
     * Earliest game tick at which each mage may start its next cast; a successful cast sets it to
     * now plus MIN_INTERCAST_DELAY_TICKS, and the tick handler, isReadyToCast and tryCastAtTarget
     * all read it with 0 as default.
     */
    private static final Map<UUID, Long> NEXT_CAST_TICK = new ConcurrentHashMap<>();
    /**
     * Per mage, per spell id, the tick at which that spell leaves cooldown; isSpellOnCooldown
     * compares the current tick against it.
     */
    private static final Map<UUID, Map<String, Long>> SPELL_READY_AT_TICK = new ConcurrentHashMap<>();
    /**
     * Per mage, per spell id, the tick of the last successful cast; feeds least-recently-used
     * rotation and the recency penalty in scoreSpellOption.
     */
    private static final Map<UUID, Map<String, Long>> SPELL_LAST_CAST_AT_TICK = new ConcurrentHashMap<>();
    /**
     * Tick before which requestSpellbookIfNeeded will not create another spellbook request for
     * that mage.
     */
    private static final Map<UUID, Long> NEXT_BOOK_REQUEST_TICK = new ConcurrentHashMap<>();
    /**
     * LAST_SPELL_CAST_TICK and LAST_SPELL_CAST_ID are always written together by rememberSpellCast
     * and back the same-spell recast lock and the last-spell penalty.
     */
    private static final Map<UUID, Long> LAST_SPELL_CAST_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_SPELL_CAST_ID = new ConcurrentHashMap<>();
    /**
     * Tick at which a valid threat was last seen near each mage; hasRecentThreat treats the mage
     * as in combat for THREAT_MEMORY_TICKS after it.
     */
    private static final Map<UUID, Long> LAST_THREAT_TICK = new ConcurrentHashMap<>();
    /**
     * Strafing state for orbit movement: when to flip direction, which way is current, and for
     * MineColonies fast entities the earliest tick for the next path request.
     */
    private static final Map<UUID, Long> NEXT_STRAFE_SWITCH_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> NEXT_KITING_MOVE_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> STRAFE_RIGHT = new ConcurrentHashMap<>();
    /**
     * Last tick ensureSpellbookInMainHand ran for each mage, so the inventory scan repeats at most
     * once per CAST_REEVALUATION_TICKS.
     */
    private static final Map<UUID, Long> LAST_HAND_SYNC_TICK = new ConcurrentHashMap<>();
    /**
     * Mages with an open spellbook request and the tick it was opened; an entry older than
     * PENDING_REQUEST_TIMEOUT_TICKS is dropped so a new request can be made.
     */
    private static final Set<UUID> PENDING_BOOK_REQUESTS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> PENDING_REQUEST_START_TICK = new ConcurrentHashMap<>();
    /**
     * Mage UUID to spell id to the UUIDs of that spell's live summons; canCastSummoningSpell
     * refuses a new cast of a spell while its list still holds unexpired entries.
     */
    private static final Map<UUID, Map<String, List<UUID>>> ACTIVE_SUMMONS_BY_MAGE = new ConcurrentHashMap<>();
    /**
     * Game tick at which each tracked summon was registered, compared against
     * SUMMON_LIFETIME_TICKS to expire entries.
     */
    private static final Map<UUID, Long> SUMMON_SPAWN_TICK = new ConcurrentHashMap<>();
    /**
     * 12000 ticks, which is 600 seconds at the game's 20 ticks per second.
     */
    private static final long SUMMON_LIFETIME_TICKS = 12000L;
    /**
     * Starting value for computeCooldown before type and tier adjustments; the result is floored
     * at 28 ticks.
     */
    private static final long BASE_COOLDOWN = 56L;
    /**
     * Minimum gap between main-hand spellbook checks per mage.
     */
    private static final long CAST_REEVALUATION_TICKS = 5L;
    /**
     * Global gap between any two casts by one mage, applied after every successful cast whatever
     * the spell's own cooldown.
     */
    private static final long MIN_INTERCAST_DELAY_TICKS = 20L;
    /**
     * A spell equal to the mage's last cast cannot be cast again until this many ticks have passed
     * since that cast.
     */
    private static final long SAME_SPELL_RECAST_LOCK = 60L;
    /**
     * Window for threat memory and also for the recency penalty in scoreSpellOption.
     */
    private static final long THREAT_MEMORY_TICKS = 160L;
    /**
     * Wait between spellbook requests, and after finding that no spellbooks are on offer; failures
     * retry after 400 ticks instead.
     */
    private static final long BOOK_REQUEST_COOLDOWN = 600L;
    private static final long PENDING_REQUEST_TIMEOUT_TICKS = 6000L;
    /**
     * Distances in blocks; the kiting code compares their squares with squared entity distance, so
     * 5, 8 and 12 become 25, 64 and 144.
     */
    private static final double IDEAL_MAGE_RANGE_MIN = 8.0;
    private static final double IDEAL_MAGE_RANGE_MAX = 12.0;
    private static final double RETREAT_RANGE = 5.0;
    /**
     * Minimum ticks between path requests that kiting issues for MineColonies fast entities.
     */
    private static final long KITING_MOVE_INTERVAL_TICKS = 12L;
 /**
  * tryParse gives null for text that does not parse, so isMinecoloniesMagicPotion checks this
  * field for null before comparing.
  */
 private static final ResourceLocation MINECOLONIES_MAGIC_POTION = ResourceLocation.tryParse("minecolonies:magicpotion");

    private MageGuardCombatHandler()
    {
    }

    /**
     * Attaches every handler once; the summon listener only writes tags, and counting of a summon
     * happens later when it joins a level through onEntityJoinLevel. The server tick listener
     * completes cancellations that onEntityLeaveLevel only queued.
     */
    public static void register()
    {
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onLivingTick);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onEntityJoinLevel);
        IronsSpellsNativeAdapter.registerSummonListener(MageGuardCombatHandler::trackSummon);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onEntityLeaveLevel);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onServerStopping);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onServerStopped);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onUseItemStart);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onEntityDeath);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onLivingAttack);
        NeoForge.EVENT_BUS.addListener(MageGuardCombatHandler::onExplosionDetonate);
    }

    /**
     * Server side only: cancels any cast the dying entity holds and drops its hand-sync and threat
     * memory. If the entity is a tagged summon, its slot in its mage's summon count is freed.
     */
    private static void onEntityDeath(LivingDeathEvent event)
    {
        if (event.getEntity().level().isClientSide())
        {
            return;
        }
        IronsSpellsNativeAdapter.cancelActiveCast(event.getEntity().level(), event.getEntity());
        final UUID deadEntityUUID = event.getEntity().getUUID();
        LAST_HAND_SYNC_TICK.remove(deadEntityUUID);
        LAST_THREAT_TICK.remove(deadEntityUUID);
        untrackSummon(event.getEntity());
    }

    /**
     * Same cleanup as on death for any living entity leaving a level, but cast cancellation is
     * queued through the adapter and finished on the next server tick post instead of running
     * inside the leave event.
     */
    private static void onEntityLeaveLevel(EntityLeaveLevelEvent event)
    {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity caster))
        {
            return;
        }

        IronsSpellsNativeAdapter.deferCastCancellation(event.getLevel(), caster);
        LAST_HAND_SYNC_TICK.remove(caster.getUUID());
        LAST_THREAT_TICK.remove(caster.getUUID());
        untrackSummon(caster);
    }

    /**
     * Runs after each server tick to finish the cancellations queued by onEntityLeaveLevel.
     */
    private static void onServerTickPost(ServerTickEvent.Post event)
    {
        IronsSpellsNativeAdapter.finishDeferredCastCancellations(event.getServer());
    }

    /**
     * Cancels all casts the adapter tracks while the server is stopping; the adapter's sessions
     * are cleared later in onServerStopped.
     */
    private static void onServerStopping(ServerStoppingEvent event)
    {
        IronsSpellsNativeAdapter.cancelServerCasts(event.getServer());
    }

    /**
     * Clears the adapter sessions and the hand-sync, threat and summon maps. Cooldown, cast
     * history, strafe and book-request maps are not cleared here.
     */
    private static void onServerStopped(ServerStoppedEvent event)
    {
        IronsSpellsNativeAdapter.clearServerCastSessions(event.getServer());
        LAST_HAND_SYNC_TICK.clear();
        LAST_THREAT_TICK.clear();
        ACTIVE_SUMMONS_BY_MAGE.clear();
        SUMMON_SPAWN_TICK.clear();
    }

    /**
     * Two filters on incoming damage. First, damage owned by or dealt directly by a mage guard is
     * cancelled if the target is protected from it. Second, when the damage owner carries the
     * summon tag, summon rules apply. Example: a mage's fireball hits a colonist; findDamageOwner
     * returns the mage, isProtectedFromCaster is true, and the event is cancelled.
     */
    private static void onLivingAttack(LivingIncomingDamageEvent event)
    {
        if (event.getEntity().level().isClientSide())
        {
            return;
        }

 final DamageSource source = event.getSource();
        if (source == null)
        {
            return;
        }

 final LivingEntity target = event.getEntity();
        final LivingEntity sourceOwner = findDamageOwner(source);
 // Melee or direct contact: the direct entity itself is the attacker, used when the damage has no
 // mage owner.
 final LivingEntity directAttacker = source.getDirectEntity() instanceof LivingEntity living ? living : null;

 // Prefers the owning entity, so a projectile counts for its mage; the direct attacker is a
 // fallback when the owner is not a mage guard.
 final LivingEntity mageCaster = isMinecoloniesMageGuard(sourceOwner)
 ? sourceOwner
 : (isMinecoloniesMageGuard(directAttacker) ? directAttacker : null);

 if (mageCaster != null && isProtectedFromCaster(mageCaster, target))
 {
 event.setCanceled(true);
 return;
 }

 // Everything below applies only to damage whose owner carries SUMMON_OWNER_TAG, meaning a mage
 // summon.
 if (sourceOwner == null)
 {
 return;
 }

 final CompoundTag summonData = sourceOwner.getPersistentData();
 if (!summonData.hasUUID(SUMMON_OWNER_TAG))
 {
 return;
 }

 final UUID mageUUID = summonData.getUUID(SUMMON_OWNER_TAG);
 // The fully qualified class name is tested by case-sensitive substring, so these filters depend
 // on class naming.
 final String targetClass = target.getClass().getName();

 // Never allow summons to damage real players.
  if (target instanceof Player)

        {
 LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking player");
 event.setCanceled(true);
 return;
 }

 // Protect colonist/citizen entities from summons.
 if (targetClass.contains("EntityCitizen") || targetClass.contains("Citizen"))
 {
 LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking colonist");
 event.setCanceled(true);
 return;
 }

 // Protect guards/merchants/knights and generic MineColonies entities from summons.
 if (targetClass.contains("Guard") || targetClass.contains("Knight") || targetClass.contains("Merchant") || targetClass.contains("MineColonies"))
 {
 LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking MineColonies unit: {}", targetClass);
 event.setCanceled(true);
 return;
 }

 // Prevent summon-to-summon hostilities.
 if (target.getPersistentData().hasUUID(SUMMON_OWNER_TAG))
 {
 LOGGER.debug("[SUMMON-PROTECTION] Summon blocked from attacking allied summon");
 event.setCanceled(true);
 return;
 }

 // Respect MineColonies Hostiles tab for per-building allowed targets.
 if (sourceOwner.level() instanceof ServerLevel serverLevel)
 {
 if (serverLevel.getEntity(mageUUID) instanceof LivingEntity mageEntity)
 {
 final Boolean inHostilesList = MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mageEntity, targetClass);
 if (inHostilesList != null && !inHostilesList)
 {
 LOGGER.debug("[SUMMON-HOSTILE-CONFIG] Summon blocked from attacking {} (not in building's hostile list)", targetClass);
 event.setCanceled(true);
 return;
 }
 }
 }
 }

 /**
  * Removes protected living entities from a mage guard's explosion, so the blast is not applied to
  * them while blocks and other entities are still affected. The damage source comes from a mixin
  * accessor on the explosion.
  */
 private static void onExplosionDetonate(ExplosionEvent.Detonate event)
 {
 if (event.getLevel().isClientSide())
 {
 return;
 }

 final DamageSource source = ((ExplosionDamageSourceAccessor) event.getExplosion()).minecoloniesmages$getDamageSource();
 final LivingEntity caster = findDamageOwner(source);
 if (isMinecoloniesMageGuard(caster))
 {
 event.getAffectedEntities().removeIf(entity -> entity instanceof LivingEntity target
 && isProtectedFromCaster(caster, target));
 }
 }

 /**
  * Resolves who is responsible for damage: the causing entity if it is living, else the living
  * owner of a projectile direct entity, else null, for example for environmental damage.
  */
 private static LivingEntity findDamageOwner(final DamageSource source)
 {
 if (source.getEntity() instanceof LivingEntity owner)
 {
 return owner;
 }
 if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner)
 {
 return owner;
 }
 return null;
 }

 /**
  * A caster is never protected from its own damage; others are protected if they are on the fixed
  * protected list or on the caster's team.
  */
 private static boolean isProtectedFromCaster(final LivingEntity caster, final LivingEntity target)
 {
 return caster != target
 && (isProtectedFromMageDamage(target) || caster.isAlliedTo(target));
 }

 /**
  * Protected targets: players, entities whose class name contains any of the colony-related
  * substrings, and tagged summons of any mage.
  */
 private static boolean isProtectedFromMageDamage(final LivingEntity target)
 {
 if (target == null)
 {
 return false;
 }

  if (target instanceof Player)

        {
 return true;
 }

 final String targetClass = target.getClass().getName();
 if (targetClass.contains("EntityCitizen") || targetClass.contains("Citizen")
 || targetClass.contains("Guard") || targetClass.contains("Knight")
 || targetClass.contains("Merchant") || targetClass.contains("MineColonies"))
 {
 return true;
 }

 return target.getPersistentData().hasUUID(SUMMON_OWNER_TAG);
 }

    /**
     * Server-side join handler with two jobs. Tagged summons are registered for counting; because
     * the tags live in persistent data, this also restores counts when saved summons load again.
     * Potion-like throwables owned by a mage guard are cancelled and discarded so they never enter
     * the world.
     */
    private static void onEntityJoinLevel(EntityJoinLevelEvent event)
    {
        if (event.getLevel().isClientSide())
        {
            return;
        }

        if (event.getEntity() instanceof LivingEntity summon)
        {
 final CompoundTag data = summon.getPersistentData();
 if (data.hasUUID(SUMMON_OWNER_TAG))
 {
 // A spell tag that does not parse as a resource location leaves the summon untracked.
 final ResourceLocation spell = ResourceLocation.tryParse(data.getString(SUMMON_SPELL_TAG));
 if (spell != null)
 {
 registerLoadedSummon(data.getUUID(SUMMON_OWNER_TAG), summon, spell.toString());
 }

 }
 }

// Block potion-like entities (thrown potions, bottles, etc.) from MineColonies mages.
        if (event.getEntity() instanceof ThrowableItemProjectile projectile)
        {
 if (!isPotionLikeCombatItem(projectile.getItem()))
 {
 return;
 }

 if (projectile.getOwner() instanceof LivingEntity owner && isMinecoloniesMageGuard(owner))
{
 event.setCanceled(true);
 projectile.discard();
 }
 }
 }

 /**
  * Summon callback from the spell adapter. Only summons whose caster is a mage guard get the owner
  * and spell tags; the count itself is updated in registerLoadedSummon when the entity joins.
  */
 private static void trackSummon(LivingEntity caster, LivingEntity summon, ResourceLocation spellId)
 {
 if (caster == null || summon == null || spellId == null || caster.level().isClientSide())
 {
 return;
 }
 if (!isMinecoloniesMageGuard(caster))
 {
 return;
 }

 summon.getPersistentData().putUUID(SUMMON_OWNER_TAG, caster.getUUID());
 summon.getPersistentData().putString(SUMMON_SPELL_TAG, spellId.toString());
 // summon is registered via EntityJoinLevelEvent using persistent data
 }

 /**
  * Adds the summon to its mage's per-spell list; a summon already listed is ignored, so its spawn
  * tick is kept. A summon that left and rejoins was removed on leave and gets a new spawn tick,
  * which restarts its lifetime.
  */
 private static void registerLoadedSummon(UUID mageId, LivingEntity summon, String spellId)
 {
 final var spells = ACTIVE_SUMMONS_BY_MAGE.computeIfAbsent(mageId, ignored -> new ConcurrentHashMap<>());
 final var list = spells.computeIfAbsent(spellId, ignored -> new ArrayList<>());
 if (!list.contains(summon.getUUID()))
 {
 list.add(summon.getUUID());
 SUMMON_SPAWN_TICK.put(summon.getUUID(), summon.level().getGameTime());
 }
 }

 /**
  * Removes a tagged summon from its mage's list, then prunes the spell entry and the mage entry
  * once empty. canCastSummoningSpell then sees no list and allows the spell again.
  */
 private static void untrackSummon(LivingEntity summon)
 {
 final CompoundTag data = summon.getPersistentData();
 if (!data.hasUUID(SUMMON_OWNER_TAG))
 {
 return;
 }

 final UUID mageId = data.getUUID(SUMMON_OWNER_TAG);
 final String spellId = data.getString(SUMMON_SPELL_TAG);

 final Map<String, List<UUID>> spells = ACTIVE_SUMMONS_BY_MAGE.get(mageId);
 if (spells != null)
 {
 final List<UUID> summons = spells.get(spellId);
 if (summons != null && summons.remove(summon.getUUID()) && summons.isEmpty())
 {
 spells.remove(spellId);
 if (spells.isEmpty())
 {
 ACTIVE_SUMMONS_BY_MAGE.remove(mageId);
 }
 }
 }

 // Cleanup spawn tracking
 SUMMON_SPAWN_TICK.remove(summon.getUUID());
 }
    /**
     * Same rule as the join handler, enforced at impact: a potion-like throwable owned by a mage
     * guard is cancelled and discarded, so its contents never apply.
     */
    private static void onProjectileImpact(ProjectileImpactEvent event)
    {
        final Projectile projectile = event.getProjectile();
        if (projectile == null || projectile.level().isClientSide())
        {
            return;
        }

        if (!(projectile instanceof ThrowableItemProjectile throwable))
        {
 return;
 }

 if (!isPotionLikeCombatItem(throwable.getItem()))
 {
 return;
 }

 if (throwable.getOwner() instanceof LivingEntity owner && isMinecoloniesMageGuard(owner))
{
 event.setCanceled(true);
 projectile.discard();
 }
 }

    /**
     * Stops mage guards from starting to use potion-like items; zero duration also ends any use
     * the cancel leaves behind.
     */
    private static void onUseItemStart(LivingEntityUseItemEvent.Start event)
    {
        final LivingEntity entity = event.getEntity();
        if (entity == null || entity.level().isClientSide())
        {
            return;
        }

 if (!isMinecoloniesMageGuard(entity))
        {
            return;
        }

        if (!isPotionLikeCombatItem(event.getItem()))
        {
            return;
        }

 event.setCanceled(true);
 event.setDuration(0);
 }

    /**
     * Entry for every entity tick. Any Throwable from the mage pipeline is caught so one failing
     * entity cannot stop ticking, and logging is limited to one warning per 5000 ms for all
     * entities. Example: errors at 0, 3000 and 6000 ms log at 0 and 6000 only.
     */
    private static void onLivingTick(EntityTickEvent.Post event)
    {
        try
        {
            handleMageTick(event);
        }
        catch (Throwable t)
        {
            final long nowMs = System.currentTimeMillis();
            if (nowMs - LAST_TICK_ERROR_LOG_MS > 5_000L)
            {
                LAST_TICK_ERROR_LOG_MS = nowMs;
                LOGGER.warn("[MAGE-TICK] Suppressed error during mage tick (recall/teleport/combat?)", t);
            }
        }
    }

    /**
     * Wall-clock time of the last logged tick error, shared by all entities.
     */
    private static volatile long LAST_TICK_ERROR_LOG_MS = 0L;

    /**
     * Per-tick mage pipeline, in order: skip if a cast is still running, clear potion use, equip a
     * spellbook, clean stale cast state, request a book if none has spells, track threats, move,
     * then cast. Returning early at any gate skips all later steps for this tick.
     */
    private static void handleMageTick(EntityTickEvent.Post event)
    {
        if (!(event.getEntity() instanceof LivingEntity caster))
        {
            return;
        }

        final Level level = caster.level();
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel) || !caster.isAlive())
        {
            return;
        }

        if (!isMinecoloniesMageGuard(caster))
        {
            return;
        }

        // A running cast takes the whole tick, so no new cast, movement or inventory change
        // overlaps it.
        if (IronsSpellsNativeAdapter.tickActiveCast(serverLevel, caster))
        {
            return;
        }

        // Potion handling runs every tick before spellbook equipping, so a potion in the main hand
        // is gone before the hand is checked for a book.
        suppressPotionLikeUseState(caster);

        scrubMinecoloniesMagicPotion(caster);

        ensureSpellbookInMainHand(caster);

        // Prevent stuck casting-animations by forcing cleanup if tickActiveCast reported false but the entity still has a leftover cast state.
        IronsSpellsNativeAdapter.clearStuckNpcCastState(caster);

        // Without a spellbook holding at least one known spell the mage has nothing to cast, so it
        // only tries to request a book and skips combat.
        if (!hasSpellbookWithValidSpell(caster))
        {
            requestSpellbookIfNeeded(caster, nowTick(level));
            return;
        }

        // Holding a usable book ends any pending request flag without waiting for the request path
        // to notice.
        PENDING_BOOK_REQUESTS.remove(caster.getUUID());

        final long now = level.getGameTime();
        // A valid current target refreshes threat memory. Otherwise the nearest valid enemy is
        // searched, within 28 blocks while a threat is remembered and 20 otherwise, but memory is
        // refreshed only if it is within 20 blocks (400 is 20 squared). Example: a remembered
        // threat and an enemy at 25 blocks gives kiting a target, yet memory lapses 160 ticks
        // after the last refresh.
        LivingEntity threatTarget = resolveCombatTarget(caster);
        if (isValidThreatTarget(caster, threatTarget))
        {
            LAST_THREAT_TICK.put(caster.getUUID(), now);
        }
        else
        {
            final double searchRange = hasRecentThreat(caster, now) ? 28.0 : 20.0;
            threatTarget = findClosestEnemy(caster, searchRange);
            if (threatTarget != null && caster.distanceToSqr(threatTarget) <= 400.0)
            {
                LAST_THREAT_TICK.put(caster.getUUID(), now);
            }
        }

        // Keep native MineColonies mages actively orbiting/retreating during threats,
        // even on ticks where the custom spell pipeline is still on cooldown.
        if (threatTarget != null && (!usesNativeMageJob(caster) || !hasOnlyFireBreathEquipped(caster)))
        {
            applyMageKitingMovement(caster, threatTarget, now);
        }

        // With no threat in the last THREAT_MEMORY_TICKS the mage neither casts nor tracks
        // anything further.
        if (!hasRecentThreat(caster, now))
        {
            return;
        }

        // Citizens with the native mage job do not auto-cast spellbook spells here.
        if (usesNativeMageJob(caster))
        {
            return;
        }

        // Global inter-cast delay, separate from per-spell cooldowns checked later.
        final long nextCast = NEXT_CAST_TICK.getOrDefault(caster.getUUID(), 0L);
        if (now < nextCast)
        {
            return;
        }

        // Smart spell selection: find best spell + target combination
        SpellCastDecision decision = findSmartSpellAndTarget(caster, threatTarget);
        if (decision == null || decision.target() == null || !decision.target().isAlive())
        {
            // No valid spell/target combination available
            // Fall back to traditional threat-based casting
            final LivingEntity target = resolveCombatTarget(caster);
            if (!isValidThreatTarget(caster, target))
            {
                return;
            }

            // The fallback selection is limited to the current target from resolveCombatTarget,
            // not the searched threat target.
            final SpellLoadout loadout = findSpellLoadout(caster, now);
            if (loadout == null)
            {
                return;
            }

            if (isSpellOnCooldown(caster, loadout.spellId(), now) || isRecastLocked(caster, loadout.spellId(), now))
            {
                return;
            }

            lockCasterAimForCast(caster, target);

            // Check if spell is summoning type and we're at the limit
 if (isSummoningSpell(loadout.spellId()) && !canCastSummoningSpell(caster, loadout.spellId()))
 {
 LOGGER.debug("[SUMMON-LIMIT] Mage {} hit summon limit for spell {}",
 caster.getName().getString(), loadout.spellId());
 return;
 }

 if (!tryStartSpell(serverLevel, caster, loadout.spellId(), loadout.spellTier(), target,
  IronsSpellsNativeAdapter.extractSpellMetadata(loadout.spellId()).getType(), now))
 {
 return;
 }

            rememberSpellCast(caster, loadout.spellId(), now);
            // With no exact cooldown from the adapter, the fallback charges the offensive rate
            // whatever the spell's type; for example tier 2 gives 56 + 16 - 6 = 66 ticks.
            final long cooldownFallback = resolveCooldownForSpell(caster, loadout.spellId(), loadout.spellTier(),
                IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE);
            markSpellOnCooldown(caster, loadout.spellId(), now + cooldownFallback);
            NEXT_CAST_TICK.put(caster.getUUID(), now + MIN_INTERCAST_DELAY_TICKS);
            return;
        }

        // A spell chosen by the smart path can still be blocked here by the same-spell recast
        // lock, since selection only filters by cooldown.
        if (isSpellOnCooldown(caster, decision.spellId(), now) || isRecastLocked(caster, decision.spellId(), now))
        {
            return;
        }

        lockCasterAimForCast(caster, decision.target());

        // Check if spell is summoning type and we're at the limit
        if (decision.metadata().getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING
            && !canCastSummoningSpell(caster, decision.spellId()))
        {
            LOGGER.debug("[SUMMON-LIMIT] Mage {} hit summon limit for spell {}",
                caster.getName().getString(), decision.spellId());
            return;
        }

        // Use smart-selected spell and target.
        // Fire breath has a very short targeting range; do not start the cast
        // unless the target can be physically engaged right away.
        if (!tryStartSpell(serverLevel, caster, decision.spellId(), decision.spellTier(), decision.target(),
            decision.metadata().getType(), now))
        {
            return;
        }

        LOGGER.debug("Mage {} cast {} ({}) at {}",
            caster.getName().getString(),
            decision.metadata().getDisplayName(),
            decision.metadata().getType(),
            decision.target().getName().getString());

        // Success records the cast for rotation and recast lock, sets this spell's cooldown and
        // the global 20-tick gap.
        rememberSpellCast(caster, decision.spellId(), now);
        final long cooldownSmart = resolveCooldownForSpell(caster, decision.spellId(), decision.spellTier(), decision.metadata().getType());
        markSpellOnCooldown(caster, decision.spellId(), now + cooldownSmart);
        NEXT_CAST_TICK.put(caster.getUUID(), now + MIN_INTERCAST_DELAY_TICKS);
    }

    /**
     * Starts a cast through the adapter. Fire breath past its range is refused with no penalty;
     * for example a target 10 blocks away gives 100 > 81. Only offensive and crowd-control spells
     * pass the target to the adapter; heals, buffs and summons get null. A failed native start
     * puts the spell on a 40-tick cooldown so it is not retried every tick.
     */
    private static boolean tryStartSpell(ServerLevel level,
                                         LivingEntity caster,
                                         String spellId,
                                         int tier,
                                         LivingEntity target,
                                         IronsSpellsNativeAdapter.SpellMetadata.SpellType type,
                                         long now)
    {
        if (target != null && FIRE_BREATH.equals(spellId)
            && caster.distanceToSqr(target) > FIRE_BREATH_RANGE * FIRE_BREATH_RANGE)
        {
            return false;
        }

        final LivingEntity trackedTarget = type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE
            || type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.CROWD_CONTROL
            ? target
            : null;

        if (IronsSpellsNativeAdapter.tryCastSpellNatively(level, caster, spellId, tier, trackedTarget))
        {
            return true;
        }

        // Native cast failed — put the spell on a short cooldown to avoid
        // immediate spam.
        markSpellOnCooldown(caster, spellId, now + 40L);
        return false;
    }

    /**
     * Also read by other classes to gate fire breath at the same distance.
     */
    public static final double FIRE_BREATH_RANGE = 9.0;

    /**
     * True only when the main-hand item yields exactly one distinct spell id and that id is fire
     * breath; both extraction routes collapse duplicate ids.
     */
    public static boolean hasOnlyFireBreathEquipped(final LivingEntity caster)
    {
        final List<String> spells = extractSpellIdsFromItem(caster.getMainHandItem());
        return spells.size() == 1 && FIRE_BREATH.equals(spells.getFirst());
    }

    /**
     * A positive cooldown from the spell adapter wins; zero or negative falls back to the local
     * formula.
     */
    private static long resolveCooldownForSpell(LivingEntity caster,
                                               String spellId,
                                               int spellTier,
                                               IronsSpellsNativeAdapter.SpellMetadata.SpellType type)
    {
        final long exactCooldown = IronsSpellsNativeAdapter.resolveSpellCooldownTicks(spellId, spellTier, caster);
        if (exactCooldown > 0L)
        {
            return exactCooldown;
        }
        return computeCooldown(spellTier, type);
    }

    /**
     * Blank or missing ids and untracked mages count as ready. Example: ready at 100 means blocked
     * at tick 99 and castable at tick 100.
     */
    private static boolean isSpellOnCooldown(LivingEntity caster, String spellId, long now)
    {
    	if (spellId == null || spellId.isBlank())
    		return false;
    			final Map<String, Long> bySpell = SPELL_READY_AT_TICK.get(caster.getUUID());
    	if (bySpell == null)
    		return false;
    	final Long readyAt = bySpell.get(spellId);
    	return readyAt != null && now < readyAt;
    }

    /**
     * Stores the absolute tick when the spell becomes ready again, replacing any earlier value for
     * that spell.
     */
    private static void markSpellOnCooldown(LivingEntity caster, String spellId, long readyAtTick)
    {
        if (spellId == null || spellId.isBlank())
        {
            return;
        }
        SPELL_READY_AT_TICK.computeIfAbsent(caster.getUUID(), ignored -> new ConcurrentHashMap<>())
                .put(spellId, readyAtTick);
    }

 /**
  * Only the single last-cast spell is ever locked; other spells are unaffected. Example: last cast
  * at 1000 blocks the same spell through tick 1059 and allows it at 1060.
  */
 private static boolean isRecastLocked(LivingEntity caster, String spellId, long now)
 {
 if (spellId == null || spellId.isBlank())
 {
 return false;
 }

 final UUID id = caster.getUUID();
 final String lastSpell = LAST_SPELL_CAST_ID.get(id);
 if (!spellId.equals(lastSpell))
 {
 return false;
 }

 final long lastTick = LAST_SPELL_CAST_TICK.getOrDefault(id, Long.MIN_VALUE);
 return (now - lastTick) < SAME_SPELL_RECAST_LOCK;
 }

 /**
  * The last-spell id and tick are written even for a blank id, but the per-spell history skips
  * blank ids.
  */
 private static void rememberSpellCast(LivingEntity caster, String spellId, long now)
 {
 final UUID id = caster.getUUID();
 LAST_SPELL_CAST_ID.put(id, spellId);
 LAST_SPELL_CAST_TICK.put(id, now);
 if (spellId != null && !spellId.isBlank())
 {
 SPELL_LAST_CAST_AT_TICK.computeIfAbsent(id, ignored -> new ConcurrentHashMap<>()).put(spellId, now);
 }
 }

 /**
  * Fallback cooldown in ticks: 56, plus 16 for offensive or crowd control, minus 10 for healing or
  * buffs, minus 3 per tier, floored at 28. Example: tier 3 offensive gives 72 - 9 = 63; tier 10
  * healing gives 46 - 30 = 16, raised to 28.
  */
 private static long computeCooldown(int spellTier, IronsSpellsNativeAdapter.SpellMetadata.SpellType type)
    {
        final long tierReduction = Math.max(0L, spellTier * 3L);
 long base = BASE_COOLDOWN;

 // Spell type affects cooldown
 if (type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE
  || type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.CROWD_CONTROL)
 {
 // Powerful offensive spells have longer cooldowns
 base += 16;
 }
 else if (type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.HEALING
 || type == IronsSpellsNativeAdapter.SpellMetadata.SpellType.BUFF_ENHANCEMENT)
 {
 // Utility spells can be cast more frequently
 base -= 10;
 }

        return Math.max(28L, base - tierReduction);
    }

    private static long nowTick(Level level)
    {
        return level.getGameTime();
    }

    /**
     * Decides whether an entity is a colony citizen with a mage-like job, purely by reflection and
     * names. The class name must contain both lowercase "minecolonies" and "EntityCitizen". The
     * job's class name, name or translation methods, or its registry entry id must then contain
     * "mage" in lower case. Any missing method just moves on to the next hint.
     */
    private static boolean isMinecoloniesMageGuard(LivingEntity entity)
    {
        if (entity == null)
        {
            return false;
        }

        final String className = entity.getClass().getName();
        if (!className.contains("minecolonies") || !className.contains("EntityCitizen"))
        {
            return false;
        }

        final Object citizenData = invokeNoArg(entity, "getCitizenData");
        if (citizenData == null)
        {
            return false;
        }

        final Object job = invokeNoArg(citizenData, "getJob");
        if (job == null)
        {
            return false;
        }

        final String jobClassName = job.getClass().getName().toLowerCase();
        if (jobClassName.contains("jobmage") || jobClassName.contains("mage"))
        {
            return true;
        }

        if (containsMageHint(invokeNoArg(job, "getTranslationKey"), invokeNoArg(job, "getName"), invokeNoArg(job, "getJobName")))
        {
            return true;
        }

        // Two method names are tried for the job's registry entry, so either naming is accepted.
        Object jobEntry = invokeNoArg(job, "getJobRegistryEntry");
        if (jobEntry == null)
        {
            jobEntry = invokeNoArg(job, "getJobEntry");
        }
        if (jobEntry == null)
        {
            return false;
        }

        final Object registryName = invokeNoArg(jobEntry, "getRegistryName");
        final String id = registryName == null ? "" : registryName.toString().toLowerCase();
        if (id.contains("mage"))
        {
            return true;
        }

        return containsMageHint(
            invokeNoArg(jobEntry, "getTranslationKey"),
            invokeNoArg(jobEntry, "getJobTranslationKey"),
            invokeNoArg(jobEntry, "getButtonTranslationKey")
        );
    }

    /**
     * Null values are skipped; others are compared by their lowercase String.valueOf text.
     */
    private static boolean containsMageHint(Object... values)
    {
        for (Object value : values)
        {
            if (value == null)
            {
                continue;
            }
            final String normalized = String.valueOf(value).toLowerCase();
            if (normalized.contains("mage"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Target order: a Mob's AI target, then a reflected getTarget for non-Mob types, then the
     * entity that last hurt the caster. For a Mob with no target the reflected call also returns
     * null, so the last attacker is used.
     */
    private static LivingEntity resolveCombatTarget(LivingEntity caster)
    {
        if (caster instanceof Mob mob && mob.getTarget() != null)
        {
            return mob.getTarget();
        }

        Object target = invokeNoArg(caster, "getTarget");
        if (target instanceof LivingEntity livingTarget)
        {
            return livingTarget;
        }

        target = invokeNoArg(caster, "getLastHurtByMob");
        if (target instanceof LivingEntity livingTarget)
        {
            return livingTarget;
        }

        return null;
    }

    /**
     * Fallback spell choice. Spellbook stacks are used if any exist, otherwise other magic
     * carriers. The first stack with a ready spell wins, and chooseVariedSpellId picks its least
     * recently cast spell other than the last cast. The tier is the highest listed for that id, at
     * least 1.
     */
    private static SpellLoadout findSpellLoadout(LivingEntity caster, long now)
    {
        List<ItemStack> stacks = collectCandidateMagicItems(caster);
        if (stacks.isEmpty())
        {
            return null;
        }

        final List<ItemStack> prioritized = new ArrayList<>();
        final List<ItemStack> secondary = new ArrayList<>();
        for (ItemStack stack : stacks)
        {
            if (isSpellbookItem(stack))
            {
                prioritized.add(stack);
            }
            else
            {
                secondary.add(stack);
            }
        }
        if (!prioritized.isEmpty())
        {
            stacks = prioritized;
        }
        else
        {
            stacks = secondary;
        }

        for (ItemStack stack : stacks)
        {
            final List<SpellItemEntry> spellEntries = extractSpellEntriesFromItem(stack);
            if (spellEntries.isEmpty())
            {
                continue;
            }

            final Map<String, Integer> tierBySpell = new HashMap<>();
            final List<String> spellIds = new ArrayList<>(spellEntries.size());
            for (SpellItemEntry entry : spellEntries)
            {
                spellIds.add(entry.spellId());
                // The same spell listed twice keeps the higher tier; for example tiers 2 and 4
                // give 4.
                tierBySpell.merge(entry.spellId(), entry.spellTier(), Math::max);
            }

            final List<String> readySpellIds = spellIds.stream()
                    .filter(spellId -> !isSpellOnCooldown(caster, spellId, now))
                    .toList();
            if (readySpellIds.isEmpty())
            {
                continue;
            }

            final String spellId = chooseVariedSpellId(caster, readySpellIds, now, true);
            final int spellTier = Math.max(1, tierBySpell.getOrDefault(spellId, IronsSpellsNativeAdapter.resolveSpellTier(spellId)));
            return new SpellLoadout(spellId, spellTier);
        }

        return null;
    }

    /**
     * Gathers magic carriers from both hands, a vanilla-style inventory and the citizen inventory,
     * in that order. The same book can appear twice, for instance in hand and in a slot; later
     * steps merge entries by spell id.
     */
    private static List<ItemStack> collectCandidateMagicItems(LivingEntity caster)
    {
        final List<ItemStack> candidates = new ArrayList<>();

        final ItemStack mainHand = caster.getItemInHand(InteractionHand.MAIN_HAND);
        if (isMagicCarrierItem(mainHand))
        {
            candidates.add(mainHand);
        }

        final ItemStack offHand = caster.getItemInHand(InteractionHand.OFF_HAND);
        if (isMagicCarrierItem(offHand))
        {
            candidates.add(offHand);
        }

        final Object inv = invokeNoArg(caster, "getInventory");
        if (inv instanceof Container container)
        {
            for (int i = 0; i < container.getContainerSize(); i++)
            {
                final ItemStack stack = container.getItem(i);
                if (isMagicCarrierItem(stack))
                {
                    candidates.add(stack);
                }
            }
        }

        final Object citizenInv = invokeNoArg(caster, "getInventoryCitizen");
        if (citizenInv != null)
        {
            // The citizen inventory is reached through getSlots and getStackInSlot by reflection;
            // a missing or non-positive slot count skips it.
            final Integer slots = invokeIntNoArg(citizenInv, "getSlots");
            if (slots != null && slots > 0)
            {
                for (int i = 0; i < slots; i++)
                {
                    Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, i);
                    if (stackObj instanceof ItemStack stack && isMagicCarrierItem(stack))
                    {
                        candidates.add(stack);
                    }
                }
            }
        }

        return candidates;
    }

    /**
     * True when any collected spellbook yields at least one spell id; other magic carriers do not
     * count.
     */
    private static boolean hasSpellbookWithValidSpell(LivingEntity caster)
    {
        final List<ItemStack> candidates = collectCandidateMagicItems(caster);
        for (ItemStack stack : candidates)
        {
            if (!isSpellbookItem(stack))
            {
                continue;
            }
            if (!extractSpellIdsFromItem(stack).isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a spellbook with spells in the main hand, checking at most every 5 ticks. Example: a
     * check at 100 skips 101 through 104 and runs at 105. A stored tick ahead of the current one
     * does not block the check. From the citizen inventory it picks the first book with spells,
     * else the first book of any kind.
     */
    private static void ensureSpellbookInMainHand(LivingEntity caster)
    {
        final UUID uuid = caster.getUUID();
        final long now = caster.level().getGameTime();
        final Long lastSync = LAST_HAND_SYNC_TICK.get(uuid);
        if (lastSync != null && now >= lastSync && now - lastSync < CAST_REEVALUATION_TICKS)
        {
            return;
        }
        LAST_HAND_SYNC_TICK.put(uuid, now);

        final ItemStack mainHand = caster.getItemInHand(InteractionHand.MAIN_HAND);
        if (isSpellbookItem(mainHand) && !extractSpellIdsFromItem(mainHand).isEmpty())
        {
            return;
        }

        final Object citizenInv = invokeNoArg(caster, "getInventoryCitizen");
        if (citizenInv == null)
        {
            return;
        }

        final Integer slots = invokeIntNoArg(citizenInv, "getSlots");
        if (slots == null || slots <= 0)
        {
            return;
        }

        int bestSlot = -1;
        int fallbackSlot = -1;
        for (int i = 0; i < slots; i++)
        {
            final Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, i);
            if (!(stackObj instanceof ItemStack stack) || stack.isEmpty() || !isSpellbookItem(stack))
            {
                continue;
            }

            if (fallbackSlot < 0)
            {
                fallbackSlot = i;
            }

            if (!extractSpellIdsFromItem(stack).isEmpty())
            {
                bestSlot = i;
                break;
            }
        }

        final int slotToEquip = bestSlot >= 0 ? bestSlot : fallbackSlot;
        if (slotToEquip < 0)
        {
            return;
        }

        // Tells the citizen inventory which slot is held; if that method is missing the error is
        // dropped and the hand is still set below.
        try
        {
            final Method setHeldItem = citizenInv.getClass().getMethod("setHeldItem", InteractionHand.class, int.class);
            setHeldItem.setAccessible(true);
            setHeldItem.invoke(citizenInv, InteractionHand.MAIN_HAND, slotToEquip);
        }
        catch (Throwable ignored)
        {
            // no-op
        }

        // Puts a copy of the chosen slot's stack in the main hand, so the hand holds the book even
        // when setHeldItem could not be called.
        final Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, slotToEquip);
        if (stackObj instanceof ItemStack stack && !stack.isEmpty())
        {
            caster.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        }
    }

    /**
     * Item registry id must contain "irons_spellbooks" and one of the listed words; "book" alone
     * already covers both spellbook spellings.
     */
    private static boolean isMagicCarrierItem(ItemStack stack)
    {
        if (stack == null || stack.isEmpty())
        {
            return false;
        }

        final ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null)
        {
            return false;
        }

        final String id = key.toString().toLowerCase();
        if (!id.contains("irons_spellbooks"))
        {
            return false;
        }

        return id.contains("spellbook")
            || id.contains("spell_book")
            || id.contains("journal")
            || id.contains("book")
            || id.contains("scroll")
            || id.contains("staff")
            || id.contains("wand");
    }

    private static boolean isSpellbookItem(ItemStack stack)
    {
        return ModEquipmentTypesMages.isSpellbookStack(stack);
    }

    /**
     * Tries the spell container API first, then the text scan. The container route already falls
     * back to the scan when it finds nothing, so both routes run only when the item holds no
     * recognized spells.
     */
    private static List<String> extractSpellIdsFromItem(ItemStack stack)
    {
        if (stack == null || stack.isEmpty())
        {
            return List.of();
        }

        final List<String> fromContainer = extractSpellIdsFromContainerApi(stack);
        if (!fromContainer.isEmpty())
        {
            return fromContainer;
        }

        return extractSpellIdsFromSerializedStack(stack);
    }

    private static List<String> extractSpellIdsFromContainerApi(ItemStack stack)
    {
        final List<SpellItemEntry> entries = extractSpellEntriesFromItem(stack);
        if (entries.isEmpty())
        {
            return List.of();
        }
        final List<String> ids = new ArrayList<>(entries.size());
        for (SpellItemEntry entry : entries)
        {
            ids.add(entry.spellId());
        }
        return ids;
    }

    /**
     * Reads spells through the spell container interface by reflection: its static get(ItemStack),
     * then active and all spells, each reduced to an id and tier. Equal ids keep the highest tier.
     * The result comes from a HashMap, so its order is unspecified, and that order decides ties
     * among never-cast spells in chooseVariedSpellId. A null container, no entries or any
     * exception falls back to the text scan.
     */
    private static List<SpellItemEntry> extractSpellEntriesFromItem(ItemStack stack)
    {
        if (stack == null || stack.isEmpty())
        {
            return List.of();
        }

        try
        {
            final Class<?> containerInterface = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            final Method getMethod = containerInterface.getMethod("get", ItemStack.class);
            final Object container = getMethod.invoke(null, stack);
            if (container == null)
            {
                return fallbackSpellEntriesFromItem(stack);
            }

            final Map<String, Integer> tiers = new HashMap<>();
            final List<Object> spellSlots = collectSpellSlotsFromContainer(container);
            for (Object slot : spellSlots)
            {
                final SpellItemEntry entry = resolveSpellEntryFromSlot(slot);
                if (entry != null)
                {
                    tiers.merge(entry.spellId(), entry.spellTier(), Math::max);
                }
            }

            if (tiers.isEmpty())
            {
                return fallbackSpellEntriesFromItem(stack);
            }

            final List<SpellItemEntry> entries = new ArrayList<>(tiers.size());
            for (Map.Entry<String, Integer> entry : tiers.entrySet())
            {
                entries.add(new SpellItemEntry(entry.getKey(), entry.getValue()));
            }
            return entries;
        }
        catch (Throwable ignored)
        {
            return fallbackSpellEntriesFromItem(stack);
        }
    }

    /**
     * Text-scan fallback; tiers come from the adapter and are raised to at least 1.
     */
    private static List<SpellItemEntry> fallbackSpellEntriesFromItem(ItemStack stack)
    {
        final List<String> ids = extractSpellIdsFromSerializedStack(stack);
        if (ids.isEmpty())
        {
            return List.of();
        }

        final List<SpellItemEntry> entries = new ArrayList<>(ids.size());
        for (String id : ids)
        {
            entries.add(new SpellItemEntry(id, Math.max(1, IronsSpellsNativeAdapter.resolveSpellTier(id))));
        }
        return entries;
    }

    /**
     * Active spells and all spells are both appended, so one spell can appear twice; callers merge
     * by id.
     */
    private static List<Object> collectSpellSlotsFromContainer(Object container)
    {
        final List<Object> slots = new ArrayList<>();
        if (container == null)
        {
            return slots;
        }

        appendSpellSlots(slots, invokeNoArg(container, "getActiveSpells"));
        appendSpellSlots(slots, invokeNoArg(container, "getAllSpells"));
        return slots;
    }

    /**
     * Accepts any Iterable or object array and drops null slots; any other value adds nothing.
     */
    private static void appendSpellSlots(List<Object> slots, Object rawSlots)
    {
        if (rawSlots == null)
        {
            return;
        }

        if (rawSlots instanceof Iterable<?> iterable)
        {
            for (Object slot : iterable)
            {
                if (slot != null)
                {
 slots.add(slot);
 }
 }
 return;
 }

 if (rawSlots.getClass().isArray())
 {
 for (Object slot : (Object[]) rawSlots)
 {
 if (slot != null)
 {
 slots.add(slot);
 }
 }
 }
 }

 /**
  * Gets the spell from the slot's spell data, through a spellData accessor or getSpellData, else
  * from a getSpell on the slot. The id must be in the irons_spellbooks namespace and known to the
  * adapter. Tier comes from the first positive level or tier getter on the data or slot, then from
  * the adapter, and is at least 1.
  */
 private static SpellItemEntry resolveSpellEntryFromSlot(Object slot)
 {
 if (slot == null)
 {
 return null;
 }

 Object spellData = invokeNoArg(slot, "spellData");
 if (spellData == null)
 {
 spellData = invokeNoArg(slot, "getSpellData");
 }
 final Object spell = spellData != null ? invokeNoArg(spellData, "getSpell") : null;
 if (spell == null)
 {
 // Fall back to a spell exposed directly on the slot.
 Object directSpell = invokeNoArg(slot, "getSpell");
 if (directSpell == null)
 {
 return null;
 }
 final Object directSpellId = invokeNoArg(directSpell, "getSpellId");
 if (!(directSpellId instanceof String directId) || !directId.startsWith("irons_spellbooks:") || !IronsSpellsNativeAdapter.isSpellIdValid(directId))
 {
 return null;
 }
 int directTier = readPositiveInt(spellData != null ? spellData : slot, "getLevel", "getSpellLevel", "getTier", "getSpellTier");
 if (directTier <= 0)
 {
 directTier = readPositiveInt(slot, "getLevel", "getSpellLevel", "getTier", "getSpellTier");
 }
 if (directTier <= 0)
 {
 directTier = IronsSpellsNativeAdapter.resolveSpellTier(directId);
 }
 return new SpellItemEntry(directId, Math.max(1, directTier));
 }

 final Object spellId = invokeNoArg(spell, "getSpellId");
 if (!(spellId instanceof String id))
 {
 return null;
 }

 if (!id.startsWith("irons_spellbooks:") || !IronsSpellsNativeAdapter.isSpellIdValid(id))
 {
 return null;
 }

 int tier = readPositiveInt(spellData != null ? spellData : slot,
 "getLevel", "getSpellLevel", "getTier", "getSpellTier");
 if (tier <= 0)
 {
 tier = readPositiveInt(slot, "getLevel", "getSpellLevel", "getTier", "getSpellTier");
 }
 if (tier <= 0)
 {
 tier = IronsSpellsNativeAdapter.resolveSpellTier(id);
 }

 return new SpellItemEntry(id, Math.max(1, tier));
 }

 /**
  * Scans the lowercase text form of the stack for namespace:path tokens and keeps known
  * irons_spellbooks spell ids. The LinkedHashSet drops repeats and keeps first-seen order.
  */
 private static List<String> extractSpellIdsFromSerializedStack(ItemStack stack)
 {
 if (stack == null || stack.isEmpty())
 {
 return List.of();
 }

 final String serialized = stack.toString().toLowerCase();
 final Matcher matcher = RESOURCE_LOCATION_PATTERN.matcher(serialized);
 final Set<String> validSpellIds = new LinkedHashSet<>();
 while (matcher.find())
 {
 final String candidate = matcher.group();
 if (!candidate.startsWith("irons_spellbooks:") || !IronsSpellsNativeAdapter.isSpellIdValid(candidate))
 {
 continue;
 }

 validSpellIds.add(candidate);
 }

 if (validSpellIds.isEmpty())
 {
 return List.of();
 }

 return new ArrayList<>(validSpellIds);
 }

 /**
  * Calls a public no-argument method, inherited ones included; a missing method, a failure or a
  * null target all give null.
  */
 private static Object invokeNoArg(Object target, String methodName)
 {
 try
 {
 final Method method = target.getClass().getMethod(methodName);
 method.setAccessible(true);
 return method.invoke(target);
 }
 catch (Throwable ignored)
 {
 return null;
 }
 }

 /**
  * Non-numeric or null results give null; numbers are narrowed with intValue.
  */
 private static Integer invokeIntNoArg(Object target, String methodName)
 {
 final Object value = invokeNoArg(target, methodName);
 if (value instanceof Number number)
 {
 return number.intValue();
 }
 return null;
 }

 /**
  * Looks up the method by the exact parameter type given, so primitive int needs int.class;
  * failures give null.
  */
 private static Object invokeOneArg(Object target, String methodName, Class<?> paramType, Object arg)
 {
 try
 {
 final Method method = target.getClass().getMethod(methodName, paramType);
 method.setAccessible(true);
 return method.invoke(target, arg);
 }
 catch (Throwable ignored)
 {
 return null;
 }
 }

 /**
  * Runs each tick for every mage guard, whatever it holds. Three independent steps each have their
  * own catch, so one missing method does not skip the others: stop item use, clear the active
  * item, clear the drinking-potion flag.
  */
 private static void suppressPotionLikeUseState(LivingEntity caster)
 {
 try
 {
 if (caster.isUsingItem())
 {
 caster.stopUsingItem();
 }
 }
 catch (Throwable ignored)
 {
 // no-op
 }

 try
 {
 final Method clearUsingItem = caster.getClass().getMethod("clearActiveItem");
 clearUsingItem.setAccessible(true);
 clearUsingItem.invoke(caster);
 }
 catch (Throwable ignored)
 {
 // no-op
 }

 try
 {
 // Clear the citizen's drinking-potion flag.
 final Method setDrinkingPotion = caster.getClass().getMethod("setDrinkingPotion", boolean.class);
 setDrinkingPotion.setAccessible(true);
 setDrinkingPotion.invoke(caster, false);
 }
 catch (Throwable ignored)
 {
 // no-op
 }
 }

 /**
  * Deletes potion-like stacks from both hands, a vanilla-style inventory and the citizen
  * inventory; they are emptied, not dropped.
  */
 private static void scrubMinecoloniesMagicPotion(LivingEntity caster)
 {
 if (isPotionLikeCombatItem(caster.getItemInHand(InteractionHand.MAIN_HAND)))
 {
 caster.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
 }
 if (isPotionLikeCombatItem(caster.getItemInHand(InteractionHand.OFF_HAND)))
 {
 caster.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
 }

 final Object inv = invokeNoArg(caster, "getInventory");
 if (inv instanceof Container container)
 {
 for (int i = 0; i < container.getContainerSize(); i++)
 {
 final ItemStack stack = container.getItem(i);
 if (isPotionLikeCombatItem(stack))
 {
 container.setItem(i, ItemStack.EMPTY);
 }
 }
 }

 final Object citizenInv = invokeNoArg(caster, "getInventoryCitizen");
 if (citizenInv != null)
 {
 final Integer slots = invokeIntNoArg(citizenInv, "getSlots");
 if (slots != null && slots > 0)
 {
 for (int i = 0; i < slots; i++)
 {
 final Object stackObj = invokeOneArg(citizenInv, "getStackInSlot", int.class, i);
 if (stackObj instanceof ItemStack stack && isPotionLikeCombatItem(stack))
 {
 invokeSetStackInSlot(citizenInv, i, ItemStack.EMPTY);
 }
 }
 }
 }
 }

 /**
  * The colony magic potion always counts; other items count when their registry path contains
  * "potion", "splash" or "lingering". The namespace is ignored, so minecraft:splash_potion and any
  * other mod's potion path match.
  */
 private static boolean isPotionLikeCombatItem(ItemStack stack)
 {
 if (isMinecoloniesMagicPotion(stack))
 {
 return true;
 }
 if (stack == null || stack.isEmpty())
 {
 return false;
 }

 final ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
 if (key == null)
 {
 return false;
 }

 final String path = key.getPath().toLowerCase();
 return path.contains("potion") || path.contains("splash") || path.contains("lingering");
 }

 private static boolean isMinecoloniesMagicPotion(ItemStack stack)
 {
 if (stack == null || stack.isEmpty())
 {
 return false;
 }

 final ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
 if (key == null || MINECOLONIES_MAGIC_POTION == null)
 {
 return false;
 }
 return MINECOLONIES_MAGIC_POTION.equals(key);
 }

 /**
  * Empties a citizen inventory slot by reflection; a missing method leaves the slot unchanged.
  */
 private static void invokeSetStackInSlot(Object inventory, int slot, ItemStack stack)
 {
 try
 {
 final Method setStackInSlot = inventory.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
 setStackInSlot.setAccessible(true);
 setStackInSlot.invoke(inventory, slot, stack);
 }
 catch (Throwable ignored)
 {
 // no-op
 }
 }

 /**
  * Spellbook request flow. If the helper already sees a book, pending state is cleared. An open
  * request blocks new ones until it is over 6000 ticks old. A cooldown gate follows, and nothing
  * is requested while no books are on offer. Example: a request at tick 1000 sets the cooldown to
  * 1600, but pending blocks until tick 7001, when it is cleared and a new request can go out.
  */
 private static void requestSpellbookIfNeeded(LivingEntity caster, long now)
 {
        final UUID uuid = caster.getUUID();

        // If mage now has ANY spellbook, clear pending request
        if (MageSpellbookRequestHelper.hasSpellbook(caster))
        {
            // Mage now has a spellbook - request completed or they found one
            MageSpellbookRequestHelper.requestSpellbookIfNeeded(caster);
            PENDING_BOOK_REQUESTS.remove(uuid);
            PENDING_REQUEST_START_TICK.remove(uuid);
            LOGGER.debug("[SPELLBOOK-REQUEST] Mage {} received spellbook, request complete", uuid.toString().substring(0, 8));
            return;
        }

        // STEP 1: Check if already pending (prevent spam)
        if (PENDING_BOOK_REQUESTS.contains(uuid))
        {
            final Long startTick = PENDING_REQUEST_START_TICK.get(uuid);
            // Check if old pending request (>5 minutes = 6000 ticks)
            if (startTick != null && now - startTick > PENDING_REQUEST_TIMEOUT_TICKS)
            {
                // Clear old pending request
                LOGGER.info("[SPELLBOOK-REQUEST] Clearing old book request for mage {} (age: {}s)", uuid.toString().substring(0, 8), (now - startTick) / 20L);
                PENDING_BOOK_REQUESTS.remove(uuid);
                PENDING_REQUEST_START_TICK.remove(uuid);
            }
            else
            {
                // Already pending recent request
                return;
            }
        }

        // STEP 2: Check cooldown
        final long next = NEXT_BOOK_REQUEST_TICK.getOrDefault(uuid, 0L);
        if (now < next)
        {
            return;
        }

        // STEP 3: Only request if actual spellbooks are available
        if (MageSpellbookRequestHelper.getDisplaySpellbookStacks().isEmpty())
        {
            NEXT_BOOK_REQUEST_TICK.put(uuid, now + BOOK_REQUEST_COOLDOWN); // Longer cooldown if no books
            return;
        }

        // STEP 4: Actually create the request
        try
        {
            // A true result marks the request pending with its start tick; a false result or an
            // exception retries after 400 ticks, sooner than the 600-tick cooldown.
            final boolean requested = MageSpellbookRequestHelper.requestSpellbookIfNeeded(caster);
            if (requested)
            {
                PENDING_BOOK_REQUESTS.add(uuid);
                PENDING_REQUEST_START_TICK.put(uuid, now);
                LOGGER.debug("[SPELLBOOK-REQUEST] Mage {} requested spellbook", uuid.toString().substring(0, 8));
                NEXT_BOOK_REQUEST_TICK.put(uuid, now + BOOK_REQUEST_COOLDOWN);
            }
            else
            {
                LOGGER.debug("[SPELLBOOK-REQUEST] Failed to invoke MineColonies spellbook request");
                NEXT_BOOK_REQUEST_TICK.put(uuid, now + 400L); // Retry sooner on failure
            }
        }
        catch (Throwable t)
        {
            LOGGER.debug("[SPELLBOOK-REQUEST] Unexpected error creating spellbook request: {}", t.getMessage());
            NEXT_BOOK_REQUEST_TICK.put(uuid, now + 400L); // Retry sooner on error
        }

        if (!PENDING_BOOK_REQUESTS.contains(uuid))
 {
 NEXT_BOOK_REQUEST_TICK.putIfAbsent(uuid, now + BOOK_REQUEST_COOLDOWN);
 }
 }

 private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes)
 {
 Class<?> current = type;
 while (current != null)
 {
try
{
 final Method method = current.getDeclaredMethod(name, parameterTypes);
 method.setAccessible(true);
 return method;
 }
 catch (Throwable ignored)
 {
 current = current.getSuperclass();
 }
 }
 return null;
 }

 /**
  * Returns the first strictly positive integer among the named no-argument getters, or -1 when the
  * target or names are null or none gives one.
  */
 private static int readPositiveInt(Object target, String... methodNames)
 {
 if (target == null || methodNames == null)
 {
 return -1;
 }
 for (String methodName : methodNames)
 {
 final Integer value = invokeIntNoArg(target, methodName);
 if (value != null && value > 0)
 {
 return value;
 }
 }
 return -1;
 }

 /**
  * Spell id and tier chosen by findSpellLoadout for the fallback cast.
  */
 private record SpellLoadout(String spellId, int spellTier)
 {
 }

 /**
  * Spell id with its tier as read from an item; tiers are at least 1 once built.
  */
 private record SpellItemEntry(String spellId, int spellTier)
 {
 }

 /**
  * Picks a spell and target: self-heal when the caster is below half health,
  * then an offensive spell against the primary enemy, then a heal for a wounded
  * ally, then any remaining spell against the enemy.
  */
 private static SpellCastDecision findSmartSpellAndTarget(LivingEntity caster, LivingEntity preferredEnemy)
 {
 final long now = caster.level().getGameTime();
 final List<ItemStack> candidates = collectCandidateMagicItems(caster);
 if (candidates.isEmpty())
 {
 return null;
 }

 // One option per spell entry per stack, so the same spell can appear several times;
 // chooseBestSpellOption merges them by id.
 final List<SpellOption> availableSpells = new ArrayList<>();

 for (ItemStack stack : candidates)
 {
 final List<SpellItemEntry> spellEntries = extractSpellEntriesFromItem(stack);
 for (SpellItemEntry entry : spellEntries)
 {
 if (isSpellOnCooldown(caster, entry.spellId(), now))
 {
 continue;
 }

 final IronsSpellsNativeAdapter.SpellMetadata meta = IronsSpellsNativeAdapter.extractSpellMetadata(entry.spellId());
 availableSpells.add(new SpellOption(entry.spellId(), Math.max(1, entry.spellTier()), meta));
 }
 }

 if (availableSpells.isEmpty())
 {
 return null;
 }

 // Strategy 1: Prioritize healing if caster is low health
 final float casterHealth = caster.getHealth();
 final float casterMaxHealth = caster.getMaxHealth();
 // Self-heal applies below half health, for example under 10 of 20, and only while a threat is
 // remembered; the heal targets the caster itself.
 if (casterHealth < casterMaxHealth * 0.5f && hasRecentThreat(caster, caster.level().getGameTime()))
 {
 final SpellOption healSpell = chooseBestSpellOption(caster, availableSpells.stream()
 .filter(s -> s.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.HEALING)
 .toList(), now, false);
 if (healSpell != null)
 {
 return new SpellCastDecision(healSpell.spellId, healSpell.tier, healSpell.metadata, caster);
 }
 }

 // Strategy 2: Find best offensive spell for current primary enemy
 final LivingEntity closestEnemy = preferredEnemy != null ? preferredEnemy : findClosestEnemy(caster, 30.0);
 if (closestEnemy != null && closestEnemy.isAlive())
 {
 final SpellOption damageSpell = chooseBestSpellOption(caster, availableSpells.stream()
 .filter(s -> s.metadata.isOffensive())
  .filter(s -> !FIRE_BREATH.equals(s.spellId)
  || caster.distanceToSqr(closestEnemy) <= FIRE_BREATH_RANGE * FIRE_BREATH_RANGE)
 .toList(), now, true);
 if (damageSpell != null)
 {
 return new SpellCastDecision(damageSpell.spellId, damageSpell.tier, damageSpell.metadata, closestEnemy);
 }
 }

 // Strategy 3: Check for nearby wounded allies to heal
 final LivingEntity woundedAlly = findWoundedAlly(caster, 15.0);
 if (woundedAlly != null)
 {
 final SpellOption healSpell = chooseBestSpellOption(caster, availableSpells.stream()
 .filter(s -> s.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.HEALING)
 .toList(), now, false);
 if (healSpell != null)
 {
 return new SpellCastDecision(healSpell.spellId, healSpell.tier, healSpell.metadata, woundedAlly);
 }
 }

 // Fallback: Use best available spell
 final SpellOption bestSpell = chooseBestSpellOption(caster, availableSpells.stream()
  .filter(s -> !FIRE_BREATH.equals(s.spellId)
  || (closestEnemy != null && caster.distanceToSqr(closestEnemy) <= FIRE_BREATH_RANGE * FIRE_BREATH_RANGE))
 .toList(), now, true);
 if (bestSpell != null && closestEnemy != null)
 {
 return new SpellCastDecision(bestSpell.spellId, bestSpell.tier, bestSpell.metadata, closestEnemy);
 }

 return null;
 }

 /**
  * Keeps the highest tier per spell id. When every remaining option is a summon and there are
  * several, it picks the least recently cast, breaking ties with a new random number on each
  * comparison. Otherwise it returns the highest scoring option.
  */
 private static SpellOption chooseBestSpellOption(LivingEntity caster, List<SpellOption> options, long now, boolean offensiveContext)
 {
 if (options == null || options.isEmpty())
 {
 return null;
 }

 final String lastSpellId = LAST_SPELL_CAST_ID.get(caster.getUUID());
 final Map<String, SpellOption> dedup = new HashMap<>();
 for (SpellOption option : options)
 {
 final SpellOption previous = dedup.get(option.spellId);
 if (previous == null || option.tier > previous.tier)
 {
 dedup.put(option.spellId, option);
 }
 }

 final List<SpellOption> unique = new ArrayList<>(dedup.values());
 boolean allSummons = unique.stream().allMatch(s -> s.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING);

 if (allSummons && unique.size() > 1)
 {
 // If all spells are summoning, rotate by least recently used (per spell)
 return unique.stream()
 .sorted(Comparator.comparingLong((SpellOption s) -> getLastCastTickForSpell(caster, s.spellId))
 .thenComparingInt(s -> caster.getRandom().nextInt(1000)))
 .findFirst()
 .orElse(unique.get(0));
 }

 return unique.stream()
 .max(Comparator.comparingInt(s -> scoreSpellOption(caster, s, now, offensiveContext, Objects.equals(lastSpellId, s.spellId))))
 .orElse(unique.get(0));
 }

 /**
  * Score is tier times 12, plus 40 for damage, 30 for crowd control or 35 for summons in an
  * offensive context. A cast within the last 160 ticks costs a quarter of the remaining ticks, the
  * last cast spell costs 35, and 0 to 7 is added at random. Example: tier 2 damage cast 40 ticks
  * ago as the last spell gives 24 + 40 - 30 - 35 = -1, plus 0 to 7.
  */
 private static int scoreSpellOption(LivingEntity caster, SpellOption option, long now, boolean offensiveContext, boolean isLastSpell)
 {
 int score = option.tier * 12;

 if (offensiveContext)
 {
 if (option.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE)
 {
 score += 40;
 }
 else if (option.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.CROWD_CONTROL)
 {
 score += 30;
 }
 else if (option.metadata.getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING)
 {
 score += 35;
 }
 }

 // Penalize spells that were cast within the last THREAT_MEMORY_TICKS.
 final long lastUsed = getLastCastTickForSpell(caster, option.spellId);
 // Long.MIN_VALUE marks a spell never cast; the test skips that value so now - lastUsed cannot
 // overflow.
 if (lastUsed > Long.MIN_VALUE / 2)
 {
 final long elapsed = now - lastUsed;
 if (elapsed < THREAT_MEMORY_TICKS)
 {
 score -= (int) ((THREAT_MEMORY_TICKS - elapsed) / 4L);
 }
 }

 if (isLastSpell)
 {
 score -= 35;
 }

 score += caster.getRandom().nextInt(8);
 return score;
 }

 /**
  * Long.MIN_VALUE for a spell never cast, so it sorts as the oldest.
  */
 private static long getLastCastTickForSpell(LivingEntity caster, String spellId)
 {
 final Map<String, Long> bySpell = SPELL_LAST_CAST_AT_TICK.get(caster.getUUID());
 if (bySpell == null)
 {
 return Long.MIN_VALUE;
 }
 final Long castAt = bySpell.get(spellId);
 return castAt == null ? Long.MIN_VALUE : castAt;
 }

 /**
  * With one ready spell it is returned as is. Otherwise the last cast spell is removed if other
  * spells remain, and the least recently cast one wins; never-cast spells come first, ties going
  * to list order. Example: ready a, b and c with last cast a, b cast at 500 and c never gives c.
  * The index pick runs only if no tick is below Long.MAX_VALUE.
  */
 private static String chooseVariedSpellId(LivingEntity caster, List<String> readySpellIds, long now, boolean avoidImmediateRepeat)
 {
 if (readySpellIds.size() == 1)
 {
 return readySpellIds.get(0);
 }

 final String lastSpellId = LAST_SPELL_CAST_ID.get(caster.getUUID());
 final List<String> pool = avoidImmediateRepeat && lastSpellId != null
 ? readySpellIds.stream().filter(id -> !id.equals(lastSpellId)).toList()
 : readySpellIds;
 final List<String> selectionPool = pool.isEmpty() ? readySpellIds : pool;

 String chosen = null;
 long oldestTick = Long.MAX_VALUE;
 for (String spellId : selectionPool)
 {
 final long tick = getLastCastTickForSpell(caster, spellId);
 if (tick < oldestTick)
 {
 oldestTick = tick;
 chosen = spellId;
 }
 }

 if (chosen != null)
 {
 return chosen;
 }

 final int index = (int) (Math.abs(now) % selectionPool.size());
 return selectionPool.get(index);
 }

 /**
  * Searches the box around the source, cuts it to a sphere of the range, and returns the nearest
  * valid threat target or null.
  */
 private static LivingEntity findClosestEnemy(LivingEntity source, double range)
 {
 if (source.level() instanceof ServerLevel serverLevel)
 {
 return serverLevel.getEntitiesOfClass(LivingEntity.class, source.getBoundingBox().inflate(range))
 .stream()
 .filter(e -> source.distanceToSqr(e) <= range * range)
 .filter(e -> isValidThreatTarget(source, e))
 .min(Comparator.comparingDouble(e -> source.distanceToSqr(e)))
 .orElse(null);
 }
 return null;
 }

 /**
  * Nearest other living entity that is damaged, within range, counted as an ally and in line of
  * sight; null outside a server level.
  */
 private static LivingEntity findWoundedAlly(LivingEntity source, double range)
 {
 if (source.level() instanceof ServerLevel serverLevel)
 {
 return serverLevel.getEntitiesOfClass(LivingEntity.class, source.getBoundingBox().inflate(range))
 .stream()
 .filter(e -> e != source && e.isAlive() && e.getHealth() < e.getMaxHealth())
 .filter(e -> source.distanceToSqr(e) <= range * range)
 .filter(e -> isAllyOfMage(source, e))
 .filter(e -> source.hasLineOfSight(e))
 .min(Comparator.comparingDouble(e -> source.distanceToSqr(e)))
 .orElse(null);
 }
 return null;
 }

 /**
  * Any entity whose class name contains "EntityCitizen" is an ally whatever its colony; otherwise
  * team alliance decides.
  */
 private static boolean isAllyOfMage(LivingEntity mage, LivingEntity target)
 {
 // Check if target is MineColonies citizen (ally)
 if (target.getClass().getName().contains("EntityCitizen"))
 {
 return true;
 }

 // Check team allegiance
 if (mage.isAlliedTo(target))
 {
 return true;
 }

 return false;
 }

 /**
  * Invulnerable or dead targets cannot be attacked.
  */
 private static boolean canAttack(LivingEntity mage, LivingEntity target)
 {
 // Check if target can be attacked
 if (target.isInvulnerable())
 {
 return false;
 }

 // Check if target is dead/invalid
 if (!target.isAlive())
 {
 return false;
 }

 return true;
 }

 /**
  * Name-based summon test used on the fallback cast paths; for example irons_spellbooks:summon_vex
  * matches, and so does any id containing one of these fragments.
  */
 private static boolean isSummoningSpell(String spellId)
 {
 if (spellId == null || spellId.isBlank())
 {
 return false;
 }

 final String lower = spellId.toLowerCase();
 return lower.contains("summon") || lower.contains("raise") || lower.contains("vex") ||
 lower.contains("polar_bear") || lower.contains("horse") || lower.contains("sword");
 }

 /**
  * Allows a summon spell only when no unexpired summon of that spell is tracked for this mage.
  * Entries older than SUMMON_LIFETIME_TICKS are dropped first. Example: spawned at 1000, expired
  * at 13001, since 12001 > 12000. An emptied list is removed, and so is the mage entry once it
  * holds no spells.
  */
 private static boolean canCastSummoningSpell(LivingEntity mage, String spellId)
 {
 final UUID mageUUID = mage.getUUID();
 final long now = mage.level().getGameTime();

 final Map<String, List<UUID>> spellSummons = ACTIVE_SUMMONS_BY_MAGE.get(mageUUID);
 final List<UUID> summonList = spellSummons == null ? null : spellSummons.get(spellId);
 if (summonList == null)
 {
 return true;
 }

 // Summons without a recorded spawn tick never expire here; they leave the list only through
 // untrackSummon.
 summonList.removeIf(summonUUID -> {
 Long spawnTick = SUMMON_SPAWN_TICK.get(summonUUID);
 if (spawnTick != null && now - spawnTick > SUMMON_LIFETIME_TICKS)
 {
 SUMMON_SPAWN_TICK.remove(summonUUID);
 LOGGER.debug("[SUMMON-LIMIT] Summon {} expired after 10 min lifetime", summonUUID);
 return true;
 }
 return false;
 });

 if (!summonList.isEmpty())
 {
 LOGGER.debug("[SUMMON-LIMIT] Mage {} already has {} active '{}' summon(s)", mageUUID, summonList.size(), spellId);
 return false;
 }

 spellSummons.remove(spellId);
 if (spellSummons.isEmpty())
 {
 ACTIVE_SUMMONS_BY_MAGE.remove(mageUUID);
 }
 return true;
 }

 /**
  * Target checks in order: same level, alive, within 32 blocks (1024 squared), not a player,
  * summon or colony-named entity. The building's hostiles list must allow it, or, when the adapter
  * cannot tell, it must be an Enemy. Finally it must not be an ally, must be attackable and in
  * line of sight.
  */
 private static boolean isValidThreatTarget(LivingEntity mage, LivingEntity target)
    {
 if (target == null || target == mage || target.level() != mage.level() || !target.isAlive() || mage.distanceToSqr(target) > 1024.0)
 {
 return false;
 }

  if (target instanceof Player)

        {
 LOGGER.debug("[PLAYER-PROTECTION] Mage skipping player target");
 return false;
 }

 if (target.getPersistentData().hasUUID(SUMMON_OWNER_TAG))
 {
 LOGGER.debug("[SUMMON-AGGRO] Mage skipping allied summon");
 return false;
 }

 final String targetClass = target.getClass().getName();
 if (targetClass.contains("EntityCitizen") || targetClass.contains("Citizen"))
 {
 LOGGER.debug("[FRIENDLY-FIRE] Skipping citizen target");
 return false;
 }

 if (targetClass.contains("Guard") || targetClass.contains("Knight") || targetClass.contains("Merchant") || targetClass.contains("MineColonies"))
 {
 LOGGER.debug("[GUARD-AGGRO] Skipping MineColonies unit: {}", targetClass);
 return false;
 }

 // Passing the mage checks its own building's hostiles list, unlike the summon path, which finds
 // the owning mage by UUID first.
 final Boolean inHostilesList = MinecoloniesNativeAdapter.isEntityInBuildingHostilesList(mage, targetClass);
 if (inHostilesList != null)
 {
 if (!inHostilesList)
 {
 LOGGER.debug("[BUILDING-HOSTILE-CONFIG] Target {} not in building's hostile list", targetClass);
 return false;
 }
 }
 else if (!(target instanceof Enemy))
 {
 LOGGER.debug("[HOSTILE-MOB-FALLBACK] Target {} is not a hostile mob", targetClass);
 return false;
 }

 if (isAllyOfMage(mage, target) || !canAttack(mage, target))
 {
 return false;
 }

 return mage.hasLineOfSight(target);
 }

 /**
  * Example: a threat at 1000 counts from tick 1000 through 1160; a stored tick later than now
  * counts as no threat.
  */
 private static boolean hasRecentThreat(LivingEntity caster, long now)
 {
 final Long last = LAST_THREAT_TICK.get(caster.getUUID());
 return last != null && now >= last && now - last <= THREAT_MEMORY_TICKS;
 }

 /**
  * Turns the caster to face the target at once so the cast fires toward it. Yaw is atan2(dz, dx)
  * in degrees minus 90, so a target straight south (dx 0, dz 1) gives yaw 0. Pitch is negative
  * when the target's eyes are higher; dy 3 over 3 horizontal gives -45. Setting the
  * previous-rotation fields as well stops the turn from being interpolated over the next frame.
  */
 private static void lockCasterAimForCast(LivingEntity caster, LivingEntity target)
 {
 if (caster == null || target == null || target == caster || !target.isAlive())
 {
 return;
 }

 if (caster instanceof Mob mob)
 {
 mob.getLookControl().setLookAt(target, 180.0f, 180.0f);
 }

 final double dx = target.getX() - caster.getX();
 final double dz = target.getZ() - caster.getZ();
 final double dy = target.getEyeY() - caster.getEyeY();
 final double horizontal = Math.sqrt(dx * dx + dz * dz);
 final float targetYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
 // The 0.001 floor keeps the pitch defined when the target is straight above or below.
 final float targetPitch = (float) (-(Math.atan2(dy, Math.max(0.001, horizontal)) * (180.0 / Math.PI)));

 caster.setYRot(targetYaw);
 caster.setXRot(targetPitch);
 caster.setYHeadRot(targetYaw);
 caster.setYBodyRot(targetYaw);
 caster.yRotO = targetYaw;
 caster.xRotO = targetPitch;
 }

 /**
  * One castable spell with its tier and metadata, as gathered by findSmartSpellAndTarget.
  */
 private static class SpellOption
 {
 final String spellId;
 final int tier;
 final IronsSpellsNativeAdapter.SpellMetadata metadata;

 SpellOption(String spellId, int tier, IronsSpellsNativeAdapter.SpellMetadata metadata)
 {
 this.spellId = spellId;
 this.tier = tier;
 this.metadata = metadata;
 }
 }

 /**
  * Chosen spell and target; the target is the caster itself for a self-heal.
  */
 private record SpellCastDecision(String spellId, int spellTier, IronsSpellsNativeAdapter.SpellMetadata metadata, LivingEntity target)
 {
 }

    /**
     * Maintains preferred mage combat distance while a target is active.
     * Citizen mages retreat when enemies are close, orbit around ideal range,
     * and only re-point at the reachable path on a cadence.
     */
    public static void applyMageKitingMovement(final LivingEntity caster, final LivingEntity target, final long now)
    {
        if (!(caster instanceof Mob mob) || target == null || !target.isAlive())
        {
            return;
        }
        // Keeps watching the target even on ticks where the move throttle below skips movement.
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);

        // Only MineColonies fast entities are throttled; other mobs get a new navigation goal
        // every call.
        if (caster instanceof AbstractFastMinecoloniesEntity)
        {
            final long nextMove = NEXT_KITING_MOVE_TICK.getOrDefault(mob.getUUID(), 0L);
            if (now < nextMove)
            {
                return;
            }
        }

        final double distanceSqr = mob.distanceToSqr(target);
        final double retreatSqr = RETREAT_RANGE * RETREAT_RANGE;
        final double idealMinSqr = IDEAL_MAGE_RANGE_MIN * IDEAL_MAGE_RANGE_MIN;
        final double idealMaxSqr = IDEAL_MAGE_RANGE_MAX * IDEAL_MAGE_RANGE_MAX;

        // Closer than 5 blocks: fast entities walk away from the target's block, other mobs head
        // for a point 4 blocks further along the line from the target through themselves. A mob
        // standing on the target's exact horizontal position has no direction and does not move.
        if (distanceSqr < retreatSqr)
        {
            if (caster instanceof AbstractFastMinecoloniesEntity fast)
            {
                EntityNavigationUtils.walkAwayFrom(fast, target.blockPosition(), 10, 1.2D);
                NEXT_KITING_MOVE_TICK.put(mob.getUUID(), now + KITING_MOVE_INTERVAL_TICKS);
                return;
            }

            final double dx = mob.getX() - target.getX();
            final double dz = mob.getZ() - target.getZ();
            final double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.001)
            {
                return;
            }
            final double nx = dx / len;
            final double nz = dz / len;
            final double retreatX = mob.getX() + nx * 4.0;
            final double retreatZ = mob.getZ() + nz * 4.0;
            mob.getNavigation().moveTo(retreatX, mob.getY(), retreatZ, 1.20D);
            return;
        }
        // Farther than 12 blocks: move toward the target at a slightly raised speed.
        if (distanceSqr > idealMaxSqr)
        {
            if (caster instanceof AbstractFastMinecoloniesEntity fast)
            {
                EntityNavigationUtils.walkToPos(fast, target.blockPosition(), 10, true, 1.08D);
                NEXT_KITING_MOVE_TICK.put(mob.getUUID(), now + KITING_MOVE_INTERVAL_TICKS);
                return;
            }

            mob.getNavigation().moveTo(target, 1.08D);
            return;
        }

        // Between 5 and 12 blocks the mage orbits. The strafe direction flips every 20 to 44
        // ticks, and the goal is a point perpendicular to the line to the target. Example: the
        // mage due east of the target (nx 1, nz 0) strafing right gives perp (0, 1), so at 10
        // blocks it aims 3 blocks toward +Z. Inside 8 blocks the step grows to 4.5 with 2 blocks
        // added away from the target.
        if (caster instanceof AbstractFastMinecoloniesEntity fast)
        {
            final long switchAt = NEXT_STRAFE_SWITCH_TICK.getOrDefault(mob.getUUID(), 0L);
            if (now >= switchAt)
            {
                // The first flip reads the default false, so strafing starts to the right.
                final boolean right = !STRAFE_RIGHT.getOrDefault(mob.getUUID(), false);
                STRAFE_RIGHT.put(mob.getUUID(), right);
                NEXT_STRAFE_SWITCH_TICK.put(mob.getUUID(), now + 20L + mob.getRandom().nextInt(25));
            }

            final boolean strafeRight = STRAFE_RIGHT.getOrDefault(mob.getUUID(), true);

            final double dx = mob.getX() - target.getX();
            final double dz = mob.getZ() - target.getZ();
            final double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.001)
            {
                return;
            }
            final double nx = dx / len;
            final double nz = dz / len;
            final double perpX = strafeRight ? -nz : nz;
            final double perpZ = strafeRight ? nx : -nx;
            final double step = distanceSqr < idealMinSqr ? 4.5 : 3.0;
            final double away = distanceSqr < idealMinSqr ? 2.0 : 0.0;
            final int orbitX = (int) Math.floor(mob.getX() + perpX * step + nx * away);
            final int orbitZ = (int) Math.floor(mob.getZ() + perpZ * step + nz * away);
            // The goal is floored to a block at the mage's own height, with a tolerance of 3
            // blocks.
            EntityNavigationUtils.walkToPos(fast, new BlockPos(orbitX, mob.blockPosition().getY(), orbitZ), 3, true, 1.05D);
            NEXT_KITING_MOVE_TICK.put(mob.getUUID(), now + KITING_MOVE_INTERVAL_TICKS);
            return;
        }

        // Same orbit for mobs that are not fast entities, using vanilla navigation and exact
        // coordinates with no move throttle.
        final long switchAt = NEXT_STRAFE_SWITCH_TICK.getOrDefault(mob.getUUID(), 0L);
        if (now >= switchAt)
        {
            final boolean right = !STRAFE_RIGHT.getOrDefault(mob.getUUID(), false);
            STRAFE_RIGHT.put(mob.getUUID(), right);
            NEXT_STRAFE_SWITCH_TICK.put(mob.getUUID(), now + 20L + mob.getRandom().nextInt(25));
        }

        final boolean strafeRight = STRAFE_RIGHT.getOrDefault(mob.getUUID(), true);

        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);

        final double dx = mob.getX() - target.getX();
        final double dz = mob.getZ() - target.getZ();
        final double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001)
        {
            return;
        }
        final double nx = dx / len;
        final double nz = dz / len;
        final double perpX = strafeRight ? -nz : nz;
        final double perpZ = strafeRight ? nx : -nx;
        final double step = distanceSqr < idealMinSqr ? 4.5 : 3.0;
        final double away = distanceSqr < idealMinSqr ? 2.0 : 0.0;
        final double orbitX = mob.getX() + perpX * step + nx * away;
        final double orbitZ = mob.getZ() + perpZ * step + nz * away;
        mob.getNavigation().moveTo(orbitX, mob.getY(), orbitZ, 1.05D);
    }

    /**
     * Returns true only if this entity is a MineColonies citizen whose worker job is JobMage.
    */
 public static boolean usesNativeMageJob(final LivingEntity entity)
 {
 if (entity == null)
 {
 return false;
 }
 final Object citizenData = invokeNoArg(entity, "getCitizenData");
 if (citizenData == null)
 {
 return false;
 }
 final Object job = invokeNoArg(citizenData, "getJob");
 // Unlike isMinecoloniesMageGuard's name hints, this needs the job to be a JobMage instance.
 return job instanceof JobMage;
 }

 /**
 * Returns true while this mage is currently casting a spell.
 */
 public static boolean isContinuousCastActive(final LivingEntity caster)
 {
 // The adapter decides whether a cast is in progress.
 return IronsSpellsNativeAdapter.isEntityCasting(caster);
 }

 /**
 * External gate for scheduled combat routines.
 * Prevents overlapping cast inputs while a continuous cast is active.
 */
 public static boolean isReadyToCast(final LivingEntity caster)
 {
 // Client-side callers and casters mid-cast are refused; otherwise only the global inter-cast gap
 // is checked, not per-spell cooldowns.
 if (caster == null || caster.level().isClientSide())
 {
 return false;
 }
 if (isContinuousCastActive(caster))
 {
 return false;
 }
 final long now = caster.level().getGameTime();
 return now >= NEXT_CAST_TICK.getOrDefault(caster.getUUID(), 0L);
 }

 /**
 * Try to start a spell at the provided target through the normal mage cast pipeline.
 */
 public static boolean tryCastAtTarget(final LivingEntity caster, final LivingEntity target)
 {
 // Public cast route for schedulers. Unlike the tick pipeline it does not require remembered
 // threat and does not exclude native-job mages. It still needs a Mob mage guard, a valid target,
 // a usable spellbook, no running cast and an elapsed global gap.
 if (!(caster instanceof Mob) || caster.level().isClientSide() || !(caster.level() instanceof ServerLevel serverLevel))
 {
 return false;
 }
 if (!isMinecoloniesMageGuard(caster) || !isValidThreatTarget(caster, target))
 {
 return false;
 }
 if (!hasSpellbookWithValidSpell(caster))
 {
 return false;
 }
 if (isContinuousCastActive(caster))
 {
 return false;
 }

 final long now = caster.level().getGameTime();
 if (now < NEXT_CAST_TICK.getOrDefault(caster.getUUID(), 0L))
 {
 return false;
 }

 final SpellCastDecision decision = findSmartSpellAndTarget(caster, target);
 if (decision == null || decision.target() == null || !decision.target().isAlive())
 {
 // Fall back to a spell loadout aimed at the provided target
 final SpellLoadout loadout = findSpellLoadout(caster, now);
 if (loadout == null)
 {
 return false;
 }
 if (isSpellOnCooldown(caster, loadout.spellId(), now) || isRecastLocked(caster, loadout.spellId(), now))
 {
 return false;
 }
 if (isSummoningSpell(loadout.spellId()) && !canCastSummoningSpell(caster, loadout.spellId()))
 {
 return false;
 }

 lockCasterAimForCast(caster, target);

 if (!tryStartSpell(serverLevel, caster, loadout.spellId(), loadout.spellTier(), target,
   IronsSpellsNativeAdapter.extractSpellMetadata(loadout.spellId()).getType(), now))
 {
 return false;
 }

 rememberSpellCast(caster, loadout.spellId(), now);
 markSpellOnCooldown(caster, loadout.spellId(), now + resolveCooldownForSpell(caster, loadout.spellId(), loadout.spellTier(), IronsSpellsNativeAdapter.SpellMetadata.SpellType.DAMAGE_OFFENSIVE));
 NEXT_CAST_TICK.put(caster.getUUID(), now + MIN_INTERCAST_DELAY_TICKS);
 return true;
 }
 // The smart decision may aim at a different target than the one given, for example the caster
 // itself when healing or a wounded ally.
 if (isSpellOnCooldown(caster, decision.spellId(), now) || isRecastLocked(caster, decision.spellId(), now))
 {
 return false;
 }
 if (decision.metadata().getType() == IronsSpellsNativeAdapter.SpellMetadata.SpellType.SUMMONING
 && !canCastSummoningSpell(caster, decision.spellId()))
 {
 return false;
 }

 lockCasterAimForCast(caster, decision.target());

 if (!tryStartSpell(serverLevel, caster, decision.spellId(), decision.spellTier(), decision.target(),
   decision.metadata().getType(), now))
 {
 return false;
 }

 // Success updates the same cast history, per-spell cooldown and global gap as the tick pipeline,
 // so both routes share one cast budget per mage.
 rememberSpellCast(caster, decision.spellId(), now);
 markSpellOnCooldown(caster, decision.spellId(), now + resolveCooldownForSpell(caster, decision.spellId(), decision.spellTier(), decision.metadata().getType()));
 NEXT_CAST_TICK.put(caster.getUUID(), now + MIN_INTERCAST_DELAY_TICKS);
 return true;
 }

}
