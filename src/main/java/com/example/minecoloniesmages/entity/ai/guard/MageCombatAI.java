/*
 * Ranged combat behaviour for mage citizens, built on MineColonies' attack-and-move AI. Two
 * ticking transitions move the state machine into ATTACKING when a target is held or found. The
 * mage attacks only between MIN_CAST_RANGE and a skill- and building-based attack distance. It
 * moves away when the target is too close and otherwise looks for a position with line of sight.
 * When fire breath is its only spell, it closes to about 8 blocks. Attacks go through
 * MageCastingController, and kills update experience, colony statistics and the guard building's
 * stats module.
 */
package com.example.minecoloniesmages.entity.ai.guard;

import com.example.minecoloniesmages.combat.MageCastingController;
import com.example.minecoloniesmages.event.MageGuardCombatHandler;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.ai.combat.CombatAIStates;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.core.colony.buildings.AbstractBuildingGuards;
import com.minecolonies.core.colony.buildings.modules.BuildingModules;
import com.minecolonies.core.colony.jobs.AbstractJobGuard;
import com.minecolonies.core.entity.ai.BehaviourStateGroup;
import com.minecolonies.core.entity.ai.combat.AttackMoveAI;
import com.minecolonies.core.entity.ai.combat.CombatUtils;
import com.minecolonies.core.entity.ai.workers.guard.AbstractEntityAIGuard;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.minecolonies.core.entity.pathfinding.PathfindingUtils;
import com.minecolonies.core.entity.pathfinding.PathingOptions;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobCanSee;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MageCombatAI extends AttackMoveAI<EntityCitizen> {
    private static final double COMBAT_SPEED = 1.0;
    /**
     * Inside 7 blocks no attack is allowed. FLEE_RANGE_SQ (49) is compared against squared block
     * distance to decide when to back away.
     */
    private static final double MIN_CAST_RANGE = 7.0;
    private static final double FLEE_RANGE_SQ = MIN_CAST_RANGE * MIN_CAST_RANGE;
    /**
     * Reuses the archer combat icon and text key as the mage's in-combat badge.
     */
    private static final VisibleCitizenStatus MAGE_COMBAT = new VisibleCitizenStatus(
            ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/icons/work/archer_combat.png"),
            "com.minecolonies.gui.visiblestatus.archer_combat");
    private final EntityAIMage parentAI;
    private final PathingOptions magePathingOptions;

    public MageCombatAI(final EntityCitizen owner, final ITickRateStateMachine stateMachine, final EntityAIMage parentAI) {
        super(owner, stateMachine);
        this.parentAI = parentAI;
        // checkForTarget is polled every 5 ticks and searchNearbyTarget every 80 ticks. Both
        // switch to ATTACKING within the GUARD_ABORT_AND_FIGHT group.
        stateMachine.addTransitionGroup(
            BehaviourStateGroup.GUARD_ABORT_AND_FIGHT,
            new TickingTransition<>(this::checkForTarget, () -> CombatAIStates.ATTACKING, 5).withName("busy_checkTarget"));
        stateMachine.addTransitionGroup(
            BehaviourStateGroup.GUARD_ABORT_AND_FIGHT,
            new TickingTransition<>(this::searchNearbyTarget, () -> CombatAIStates.ATTACKING, 80).withName("busy_searchTarget"));

        // These options are applied to every path job that moveInAttackPosition creates.
        this.magePathingOptions = new PathingOptions();
        magePathingOptions.setEnterDoors(true);
        magePathingOptions.setCanOpenDoors(true);
        magePathingOptions.setCanSwim(true);
        magePathingOptions.withOnPathCost(0.8);
        magePathingOptions.withJumpCost(0.01);
        magePathingOptions.withDropCost(1.5);
    }

    @Override
    public boolean canAttack() {
        return true;
    }

    @Override
    protected boolean checkForTarget() {
        final boolean hasTarget = super.checkForTarget();

        // When the target is lost, any ongoing item use is stopped so it does not continue without
        // a target.
        if (!hasTarget && user.isUsingItem()) {
            user.stopUsingItem();
        }

        return hasTarget;
    }

    @Override
    protected int getAttackDelay() {
        return 60;
    }

    @Override
    protected void doAttack(final LivingEntity target) {
        // The attack is skipped while a cast is already running or the cooldown is not ready. The
        // combat badge and last-hurt marker are set only after a cast succeeds.
        if (MageCastingController.isCasting(user)) {
            return;
        }
        if (!MageCastingController.isReadyToCast(user)) {
            return;
        }

        user.lookAt(target, 180, 180);
        if (!MageCastingController.tryCastAtTarget(user, target)) {
            return;
        }

        user.getCitizenData().setVisibleStatus(MAGE_COMBAT);
        // This makes the target treat the mage as its attacker even though the damage comes from a
        // spell.
        target.setLastHurtByMob(user);
    }

    @Override
    protected boolean isInAttackDistance(final LivingEntity target) {
        final double distance = user.distanceTo(target);
        // Example: distance 5 gives false (too close) and distance 8 gives true (within 7 to 9).
        // At distance 15 with an attack distance of 20, the result is true unless fire breath is
        // the only spell equipped.
        if (distance < MIN_CAST_RANGE || distance > getAttackDistance()) {
            return false;
        }
        if (distance <= MIN_CAST_RANGE + 2.0) {
            return true;
        }
        return !MageGuardCombatHandler.hasOnlyFireBreathEquipped(user);
    }

    @Override
    protected double getAttackDistance() {
        // Worked example: building level 3 and Adaptability 20 give 12 + 3 + 6 = 21. A mage 4
        // blocks above the target gets 25, and the guard task adds 8 for 33. The cap of 28 is
        // applied before the height and task terms, so the result can exceed 28, or shrink when
        // the mage stands below the target.
        int attackValue = 12;
        final ICitizenData citizenData = user.getCitizenData();
        if (citizenData == null) {
            return attackValue;
        }

        if (citizenData.getWorkBuilding() != null) {
            attackValue += citizenData.getWorkBuilding().getBuildingLevelEquivalent();
        }

        attackValue += (int) (citizenData.getCitizenSkillHandler().getLevel(Skill.Adaptability) / 50.0f * 15.0f);
        attackValue = Math.min(28, attackValue);

        if (target != null) {
            attackValue += (int) (user.getY() - target.getY());
        }

        if (citizenData.getWorkBuilding() instanceof final AbstractBuildingGuards buildingGuard
                && buildingGuard.getTask().equals("com.minecolonies.core.guard.setting.guard")) {
            attackValue += 8;
        }

        return attackValue;
    }

    @Override
    protected PathResult moveInAttackPosition(final LivingEntity target) {
        // Without MineColonies' navigator no path is planned and null is returned.
        if (!(user.getNavigation() instanceof final MinecoloniesAdvancedPathNavigate pathNavigator)) {
            return null;
        }

        // At a squared block distance of 49 or less, the mage paths away from the target. The
        // search range comes from the FOLLOW_RANGE attribute, or 32 when the attribute is absent.
        if (BlockPosUtil.getDistanceSquared(target.blockPosition(), user.blockPosition()) <= FLEE_RANGE_SQ) {
            final AttributeInstance attributeInstance = user.getAttribute(Attributes.FOLLOW_RANGE);
            final PathJobMoveAwayFromLocation moveAwayJob = new PathJobMoveAwayFromLocation(
                    user.level(),
                    PathfindingUtils.prepareStart(user),
                    target.blockPosition(),
                    10,
                    (int) (attributeInstance != null ? attributeInstance.getValue() : 32.0),
                    user);
            final PathResult result = pathNavigator.setPathJob(moveAwayJob, null, COMBAT_SPEED, true);
            moveAwayJob.setPathingOptions(magePathingOptions);
            return result;
        }

        final double distanceToTarget = user.distanceTo(target);
        // Fire breath needs the mage to close in once it is more than 9 blocks away, which matches
        // the upper end of the always-valid band in isInAttackDistance.
        final boolean requiresFireBreathApproach = distanceToTarget > MIN_CAST_RANGE + 2.0
                && MageGuardCombatHandler.hasOnlyFireBreathEquipped(user);

        // Within 20 blocks horizontally, the mage looks for a spot with line of sight to the
        // target. The search is anchored at the building's guard position when there is one,
        // otherwise at the mage's own block.
        if (!requiresFireBreathApproach
                && BlockPosUtil.getDistance2D(target.blockPosition(), user.blockPosition()) < 20) {
            final ICitizenData citizenData = user.getCitizenData();
            final BlockPos pos = citizenData != null
                    && citizenData.getWorkBuilding() instanceof AbstractBuildingGuards buildingGuard
                    ? buildingGuard.getGuardPos(user)
                    : user.blockPosition();

            final PathJobCanSee pathJobCanSee = new PathJobCanSee(user, target, user.level(), pos, 40);
            final PathResult result = pathNavigator.setPathJob(pathJobCanSee, null, COMBAT_SPEED, true);
            pathJobCanSee.setPathingOptions(magePathingOptions);
            return result;
        }

        final BlockPos destination;
        // The fire breath destination is 8 blocks from the target, on the side facing the mage.
        // Example: target at (0,64,0) and mage at (20,64,0) give direction (1,0,0), so the
        // destination is (8,64,0). Otherwise the mage paths straight to the target's block.
        if (requiresFireBreathApproach) {
            final Vec3 targetCenter = target.position();
            final Vec3 mageCenter = user.position();
            final Vec3 awayFromTarget = mageCenter.subtract(targetCenter).normalize();
            final Vec3 preferredCast = targetCenter.add(awayFromTarget.scale(8.0));
            destination = BlockPos.containing(preferredCast);
        } else {
            destination = target.blockPosition();
        }

        final PathJobMoveToLocation pathJobMoveToLocation = new PathJobMoveToLocation(
            user.level(),
            PathfindingUtils.prepareStart(user),
            destination,
            200,
            user);
        final PathResult result = pathNavigator.setPathJob(pathJobMoveToLocation, null, COMBAT_SPEED, true);
        pathJobMoveToLocation.setPathingOptions(magePathingOptions);
        return result;
    }

    @Override
    protected boolean isAttackableTarget(final LivingEntity entity) {
        return AbstractEntityAIGuard.isAttackableTarget(user, entity);
    }

    @Override
    protected boolean isWithinPersecutionDistance(final LivingEntity target) {
        // The persecution limit comes from the parent guard AI, using the current attack distance.
        return parentAI.isWithinPersecutionDistance(target.blockPosition(), getAttackDistance());
    }

    @Override
    protected boolean skipSearch(final LivingEntity entity) {
        // A sleeping guard in sight is woken through the parent AI and excluded from targeting.
        if (entity instanceof final EntityCitizen citizen
                && citizen.getCitizenJobHandler().getColonyJob() instanceof final AbstractJobGuard<?> guard
                && guard.isAsleep() && user.getSensing().hasLineOfSight(citizen)) {
            parentAI.setWakeCitizen(citizen);
            return true;
        }
        return false;
    }

    @Override
    protected void onTargetChange(final LivingEntity newTarget) {
        super.onTargetChange(newTarget);
        // Other guards within 40 blocks (1600 squared) are told about the new target.
        CombatUtils.notifyGuardsOfTarget(user, newTarget, 40 * 40);
    }

    @Override
    protected int getYSearchRange() {
        // Guards on the guard task search 28 blocks vertically for targets, while other guards
        // search only 3.
        final ICitizenData citizenData = user.getCitizenData();
        if (citizenData != null
                && citizenData.getWorkBuilding() instanceof final AbstractBuildingGuards buildingGuard
                && "com.minecolonies.core.guard.setting.guard".equals(buildingGuard.getTask())) {
            return 28;
        }
        return 3;
    }

    @Override
    protected void onTargetDied(final LivingEntity entity) {
        // A kill counts as an action and gives 15 experience. It increments the colony's
        // mobs_killed for the current day and, when the mob's name is a translation, a per-mob
        // stat keyed by that translation key.
        parentAI.recordCombatAction();
        user.getCitizenExperienceHandler().addExperience(15.0);

        final IColony colony = user.getCitizenColonyHandler().getColonyOrRegister();
        if (colony != null) {
            colony.getStatisticsManager().increment("mobs_killed", colony.getDay());
        }

        final ICitizenData citizenData = user.getCitizenData();
        if (citizenData != null && citizenData.getWorkBuilding() instanceof final AbstractBuildingGuards buildingGuard) {
            if (entity.getType().getDescription().getContents() instanceof final TranslatableContents translatableContents) {
                buildingGuard.getModule(BuildingModules.STATS_MODULE).increment("mob_killed;" + translatableContents.getKey());
            }
        }

        user.decreaseSaturationForContinuousAction();
    }
}
