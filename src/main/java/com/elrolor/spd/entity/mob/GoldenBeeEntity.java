/*
 * A tameable, commandable bee built on the vanilla Bee, with its own goal set in place of the
 * inherited one. Owners cycle the command FOLLOW, STAY, WANDER, WORK through mobInteract. The
 * goals read four pieces of shared state to decide what runs: command, defending, the synced
 * sitting flag and flyingToStay. aiStep runs the per-tick upkeep: cooldowns, defending the owner,
 * keeping airborne, and progressive hive and flower searches that store their finds in
 * rememberedHive and rememberedFlower for the hive-entry and pollination goals. Save data and nest
 * tags carry the command and the remembered positions through reloads and hive visits.
 */
package com.elrolor.spd.entity.mob;

import com.elrolor.spd.block.entity.GoldenBeehiveBlockEntity;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.init.ModPotions;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.AirAndWaterRandomPos;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class GoldenBeeEntity extends Bee {

    /**
     * Commands are stored by ordinal in save data and nest tags, and cycleCommand steps through
     * them in this order. Reordering the constants would remap the commands of bees already saved.
     */
    public enum BeeCommand { FOLLOW, STAY, WANDER, WORK }

    /**
     * Tame and sitting live in synced entity data, so the client half of mobInteract can read
     * isTame when it predicts the interaction result; both start false in defineSynchedData.
     */
    private static final EntityDataAccessor<Boolean> DATA_TAME =
            SynchedEntityData.defineId(GoldenBeeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SITTING =
            SynchedEntityData.defineId(GoldenBeeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Read only for tame bees in most checks. canUseBeeWorkAi returns true for wild bees whatever
     * this holds.
     */
    private BeeCommand command = BeeCommand.FOLLOW;
    /**
     * Holds the command that was active when defending began; tickOwnerDefense restores it,
     * falling back to FOLLOW when it is null.
     */
    @Nullable private BeeCommand commandBeforeDefend;
    /**
     * Centre for WANDER roaming; cycleCommand and applyHiveExitState set it to the bee's position
     * at that moment.
     */
    @Nullable private BlockPos wanderHome;
    /**
     * Set by SafeLandWhenSittingGoal on touchdown and used as the roaming centre while the command
     * is STAY; cleared when STAY is ordered, before a spot is chosen.
     */
    @Nullable private BlockPos stayAnchor;
    /**
     * Kept as a plain field rather than synced data; the client side of getOwner looks up whatever
     * value this holds locally.
     */
    @Nullable private UUID ownerUUID;
    /**
     * True while the bee fights for its owner. Sitting, breeding, wandering, tempting and the work
     * goals all stand down while it is set.
     */
    private boolean defending;
    /**
     * True between a STAY order and landing. SafeLandWhenSittingGoal runs only while it is set;
     * GoldenSitGoal runs only once it is cleared.
     */
    private boolean flyingToStay;

    /**
     * Nectar flag of this class, kept alongside the Bee's own hasNectar. Checks that matter test
     * both flags, so either one being set counts as carrying nectar.
     */
    private boolean carryingNectar;
    @Nullable private BlockPos rememberedFlower;
    /**
     * Hive position used for entering when tame and for guarding when wild; takes precedence over
     * the Bee's hive position wherever both are read.
     */
    @Nullable private BlockPos rememberedHive;
    /**
     * Centre of the WORK area. When set for a tame WORK bee, hives and flowers must lie within
     * WORK_AREA_RADIUS of it, and the bee itself within that radius plus two.
     */
    @Nullable private BlockPos workOrigin;
    /**
     * Shared by hive search, flower search and the wild hive-anchor scan, so any of them growing
     * it affects the next attempt of the others. It starts at 8 and grows by 1 per failed attempt.
     * After a miss at 32 it wraps back to 8, so a full sweep takes 25 attempts.
     */
    private int searchRadius = SEARCH_RADIUS_MIN;
    private static final int SEARCH_RADIUS_MIN = 8;
    private static final int SEARCH_RADIUS_MAX = 32;
    private static final int SEARCH_RADIUS_STEP = 1;
    private static final int WORK_AREA_RADIUS = 24;
    /**
     * Counts down in aiStep. While positive, hive searches and expand-search ticks are skipped,
     * and so are flower searches unless a flower is already remembered.
     */
    private int searchFailCooldown;
    private int defendCooldown;

    private int ambientCooldown;
    /**
     * Minimum gap of 10 ticks between command changes from right-clicks.
     */
    private int interactCooldown;
    private int debugCooldown;
    private int hiveGuardCheckCooldown;
    /**
     * Set to 400 ticks on leaving a hive; while positive, ConditionalBeeEnterHiveGoal refuses to
     * start.
     */
    private int hiveReenterCooldown;
    /**
     * A wild bee re-checks every 1200 ticks that its remembered hive block still exists.
     */
    private static final int HIVE_RECHECK_INTERVAL = 1200;
    private int hiveRecheckCooldown;

    public GoldenBeeEntity(EntityType<? extends GoldenBeeEntity> type, Level level) {
        super(type, level);
        // Marks the mob persistence-required, so the game does not despawn it for being far from
        // players.
        setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TAME, false);
        builder.define(DATA_SITTING, false);
    }

    /**
     * Reads the synced flag, so the result is valid on both client and server.
     */
    public boolean isTame() { return entityData.get(DATA_TAME); }
    public void setTame(boolean tame) { this.entityData.set(DATA_TAME, tame); }
    @Nullable public UUID getOwnerUUID() { return this.ownerUUID; }
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; }

    /**
     * On the server, the UUID is first resolved as an entity in this bee's level. If that fails it
     * falls back to the server player list, which finds an owner who is in another dimension;
     * aiStep relies on this to follow across dimensions. On the client, only players known to the
     * client level are found. The method returns null when no UUID is set.
     */
    @Nullable
    public LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null) return null;
        if (level() instanceof ServerLevel server) {
            Entity e = server.getEntity(id);
            if (e instanceof LivingEntity living) return living;
            return server.getServer().getPlayerList().getPlayer(id);
        }
        return level().getPlayerByUUID(id);
    }

    /**
     * Null-safe. It returns false when no owner UUID is set, because equals(null) is false.
     */
    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && entity.getUUID().equals(getOwnerUUID());
    }

    public boolean isOrderedToSit() { return entityData.get(DATA_SITTING); }
    public void setOrderedToSit(boolean sit) { entityData.set(DATA_SITTING, sit); }

    /**
     * Does nothing for a bee that is already tame. Otherwise it records the owner and resets the
     * bee to a standing FOLLOW with no target or defence state. Clearing anger sits in a try so
     * that a failure there does not undo the taming already applied. Heart particles are sent only
     * on the server.
     */
    public void tameBy(Player player) {
        if (isTame()) return;
        setTame(true);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.5, getZ(), 8, 0.4, 0.4, 0.4, 0.05);
        }
        setOwnerUUID(player.getUUID());
        command = BeeCommand.FOLLOW; defending = false; flyingToStay = false;
        setOrderedToSit(false);
        setTarget(null);
        setTarget(null);
        try { forgetCurrentTargetAndRefreshUniversalAnger(); } catch (Exception ignored) {}
        level().broadcastEntityEvent(this, (byte) 7);
    }

    public BeeCommand getCommand() { return command; }

    /**
     * FOLLOW_RANGE of 48 also sets the radius that the retaliation goal uses to alert nearby bees.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 15.0)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 0.6);
    }

    /**
     * A flying navigator that floats on water and does not open doors, so paths are planned
     * through the air.
     */
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        return nav;
    }

    /**
     * super.registerGoals() runs first, and then both selectors are emptied so that none of the
     * inherited Bee goals remain. Lower numbers win. Sit and landing at 1 pre-empt all movement
     * below them, and the attack at 4 outranks following, hive entry, pollination and wandering.
     * Tempting at 3 outranks work, so a player holding food or the potion pulls a working bee
     * away.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.removeAllGoals(g -> true);
        this.targetSelector.removeAllGoals(g -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new GoldenSitGoal(this));
        this.goalSelector.addGoal(1, new SafeLandWhenSittingGoal(this));
        this.goalSelector.addGoal(2, new GoldenBreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new FollowParentGoal(this, 1.25));
        this.goalSelector.addGoal(3, new HoneyOrFlowerTemptGoal(this));
        this.goalSelector.addGoal(4, new FlyingMeleeAttackGoal(this));
        this.goalSelector.addGoal(5, new ConditionalFollowOwnerGoal(this));

        this.goalSelector.addGoal(6, new ConditionalBeeEnterHiveGoal(this));
        this.goalSelector.addGoal(7, new ConditionalPollinateGoal(this));

        this.goalSelector.addGoal(8, new GoldenBeeWanderGoal(this));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OwnerHurtByTargetCustom(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetCustom(this));
        // Normal retaliation, except that a tame bee with a resolvable owner ignores a hit from
        // that owner.
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                if (GoldenBeeEntity.this.isTame() && GoldenBeeEntity.this.getOwner() != null) {
                    LivingEntity last = GoldenBeeEntity.this.getLastHurtByMob();
                    if (last != null && GoldenBeeEntity.this.isOwnedBy(last)) return false;
                }
                return super.canUse();
            }

            // Covers a box spanning the follow range horizontally (48 by default) and 10 blocks
            // vertically. Every adult Bee inside it, vanilla ones included, is given this bee's
            // attacker as its last hurt-by mob. Targets are not set directly here.
            @Override
            protected void alertOthers() {
                double range = GoldenBeeEntity.this.getAttributeValue(Attributes.FOLLOW_RANGE);
                net.minecraft.world.phys.AABB box = net.minecraft.world.phys.AABB.unitCubeFromLowerCorner(
                        GoldenBeeEntity.this.position()).inflate(range, 10.0, range);
                java.util.List<net.minecraft.world.entity.animal.bee.Bee> bees =
                        GoldenBeeEntity.this.level().getEntitiesOfClass(net.minecraft.world.entity.animal.bee.Bee.class, box);
                for (net.minecraft.world.entity.animal.bee.Bee b : bees) {
                    if (b != GoldenBeeEntity.this && !b.isBaby()) {
                        b.setLastHurtByMob(GoldenBeeEntity.this.getLastHurtByMob());
                    }
                }
            }
        }.setAlertOthers());
        // Player targeting uses isAngryAt as its filter, scans at a random interval of 10 ticks,
        // and requires line of sight.
        this.targetSelector.addGoal(4,
                new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false,
                        (target, level) -> isAngryAt(target, level)));
        // Wild bees pick targets near their hive at priority 5, below owner defence and
        // retaliation; ResetUniversalAngerTargetGoal comes last.
        this.targetSelector.addGoal(5, new HiveGuardTargetGoal(this));
        this.targetSelector.addGoal(6, new ResetUniversalAngerTargetGoal<>(this, false));
    }

    /**
     * Gate for the search and hive/pollination goals. Wild bees always pass. Tame bees pass only
     * under WORK, and only when neither defending nor sitting.
     */
    public boolean canUseBeeWorkAi() {
        if (!isTame()) return true;
        return command == BeeCommand.WORK && !defending && !isOrderedToSit();
    }

    /**
     * The parent step runs first. Wild hive guarding checks for the client itself; everything
     * after the client return runs on the server only. For a tame, following, standing bee whose
     * owner is a server player, the owner's level is compared first. A different level triggers a
     * dimension change. In the same level, a distance over 32 blocks (1024 = 32²) triggers a
     * teleport beside the owner.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        tickWildHiveGuardAndReturn();
        if (level().isClientSide()) return;

        if (defendCooldown > 0) defendCooldown--;
        if (interactCooldown > 0) interactCooldown--;
        if (hiveReenterCooldown > 0) hiveReenterCooldown--;
        tickOwnerDefense();
        if (searchFailCooldown > 0) searchFailCooldown--;
        tickAmbient();
        tickDebugGoals();
        tickKeepFlying();
        tickExpandSearch();
        if (!isTame()) tickWildHiveAnchor();

        if (isTame() && command == BeeCommand.FOLLOW && !defending && !isOrderedToSit()
                && getOwner() instanceof ServerPlayer player && player.level() instanceof ServerLevel dest) {
            if (player.level() != level()) {
                changeDimensionToOwner(dest, player);
            } else if (this.distanceToSqr(player) > 1024.0) {
                teleportToOwner(player);
            }
        }
    }

    /**
     * Looks up the registry id of the block at pos and passes it to the config's allow-list check;
     * false for a null position.
     */
    private boolean isEnterableHiveBlock(@Nullable BlockPos pos) {
        if (pos == null || level() == null) return false;
        BlockState st = level().getBlockState(pos);
        Identifier id = BuiltInRegistries.BLOCK.getKey(st.getBlock());
        return com.elrolor.spd.config.goldenbee.GoldenBeeConfig.isHiveBlockAllowed(id);
    }

    /**
     * Wild bees defend vanilla beehives and bee nests as well as the configured hive blocks.
     */
    private boolean isProtectableHiveBlock(@Nullable BlockPos pos) {
        if (pos == null || level() == null) return false;
        BlockState st = level().getBlockState(pos);
        if (st.is(Blocks.BEEHIVE) || st.is(Blocks.BEE_NEST)) return true;
        return isEnterableHiveBlock(pos);
    }

    /**
     * Requires an allowed block whose block entity is a GoldenBeehiveBlockEntity with room left.
     * An allowed block carrying any other block entity never counts as usable.
     */
    private boolean isHiveUsable(@Nullable BlockPos pos) {
        if (!isEnterableHiveBlock(pos)) return false;
        if (level().getBlockEntity(pos) instanceof GoldenBeehiveBlockEntity nest) return !nest.isFull();
        return false;
    }

    /**
     * Threshold here is honey below 10. scanHiveInRadius prefers hives below 5, so a hive at level
     * 7 is preferred by the entry goal but is only a fallback in scans.
     */
    private boolean isHivePreferred(@Nullable BlockPos pos) {
        return isHiveUsable(pos) && nestHoneyLevel(pos) < 10;
    }

    /**
     * Gives 0 for a null position or a block without the HONEY_LEVEL property, so such blocks rank
     * as emptiest.
     */
    private int nestHoneyLevel(@Nullable BlockPos pos) {
        if (pos == null || level() == null) return 0;
        BlockState st = level().getBlockState(pos);
        if (st.hasProperty(com.elrolor.spd.block.GoldenBeehiveBlock.HONEY_LEVEL)) {
            return st.getValue(com.elrolor.spd.block.GoldenBeehiveBlock.HONEY_LEVEL);
        }
        return 0;
    }

    private int hiveHoneyLevel(@Nullable BlockPos pos) { return nestHoneyLevel(pos); }
    private boolean isHiveBlock(@Nullable BlockPos pos) { return isEnterableHiveBlock(pos); }

    /**
     * Makes one attempt per call at the current radius. On success the radius resets to 8. On
     * failure it grows by 1, for example 8 to 9. A miss at 32 resets it to 8, and for a tame WORK
     * bee also starts a 200-tick cooldown. It returns null at once during the cooldown, or when a
     * tame WORK bee is more than 26 blocks from its work origin.
     */
    @Nullable
    BlockPos findHiveProgressive() {
        if (searchFailCooldown > 0) return null;
        BlockPos origin = blockPosition();
        if (isTame() && command == BeeCommand.WORK && workOrigin != null) {
            if (!origin.closerThan(workOrigin, WORK_AREA_RADIUS + 2)) return null;
        }
        int r = searchRadius;
        debugSearch("panal", r);
        BlockPos found = scanHiveInRadius(origin, r);
        if (found != null) {
            searchRadius = SEARCH_RADIUS_MIN;
            debugSearch("panal OK " + found.toShortString(), r);
            return found;
        }
        if (searchRadius < SEARCH_RADIUS_MAX) {
            searchRadius = Math.min(SEARCH_RADIUS_MAX, searchRadius + SEARCH_RADIUS_STEP);
            return null;
        }
        searchRadius = SEARCH_RADIUS_MIN;
        if (isTame() && command == BeeCommand.WORK) searchFailCooldown = 200;
        return null;
    }

    /**
     * Scans a (2r+1) by (2r+1) square of columns from 3 below to 4 above the bee: 8 layers, or
     * 33,800 positions at r = 32. Usable hives with honey below 5 go into the preferred slot and
     * others into the fallback slot, each keeping the nearest by squared distance. Any preferred
     * hive wins over a nearer fallback.
     */
    @Nullable
    private BlockPos scanHiveInRadius(BlockPos origin, int r) {
        BlockPos preferred = null, fallback = null;
        double bestPref = Double.MAX_VALUE, bestFall = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                for (int dy = -3; dy <= 4; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (isTame() && command == BeeCommand.WORK && workOrigin != null
                            && !p.closerThan(workOrigin, WORK_AREA_RADIUS)) continue;
                    if (!isHiveUsable(p)) continue;
                    double d = p.distSqr(origin);
                    if (hiveHoneyLevel(p) < 5) {
                        if (d < bestPref) { bestPref = d; preferred = p.immutable(); }
                    } else {
                        if (d < bestFall) { bestFall = d; fallback = p.immutable(); }
                    }
                }
        return preferred != null ? preferred : fallback;
    }

    /**
     * Same stepping rules as findHiveProgressive, except that an active cooldown blocks the search
     * only when no flower is remembered.
     */
    @Nullable
    BlockPos findFlowerProgressive() {
        if (searchFailCooldown > 0 && rememberedFlower == null) return null;
        BlockPos origin = blockPosition();
        if (isTame() && command == BeeCommand.WORK && workOrigin != null) {
            if (!origin.closerThan(workOrigin, WORK_AREA_RADIUS + 2)) return null;
        }
        int r = searchRadius;
        debugSearch("flor", r);
        BlockPos found = scanFlowerInRadius(origin, r);
        if (found != null) {
            searchRadius = SEARCH_RADIUS_MIN;
            debugSearch("flor OK " + found.toShortString(), r);
            return found;
        }
        if (searchRadius < SEARCH_RADIUS_MAX) {
            searchRadius = Math.min(SEARCH_RADIUS_MAX, searchRadius + SEARCH_RADIUS_STEP);
            return null;
        }
        searchRadius = SEARCH_RADIUS_MIN;
        if (isTame() && command == BeeCommand.WORK) searchFailCooldown = 200;
        return null;
    }

    /**
     * Checks 6 layers, from 2 below to 3 above. The flower-tag test comes before the work-area
     * filter, and the nearest match by squared distance wins.
     */
    @Nullable
    private BlockPos scanFlowerInRadius(BlockPos origin, int r) {
        BlockPos found = null;
        double best = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                for (int dy = -2; dy <= 3; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (!level().getBlockState(p).is(BlockTags.FLOWERS)) continue;
                    if (isTame() && command == BeeCommand.WORK && workOrigin != null
                            && !p.closerThan(workOrigin, WORK_AREA_RADIUS)) continue;
                    double d = p.distSqr(origin);
                    if (d < best) { best = d; found = p.immutable(); }
                }
        return found;
    }

    /**
     * Wild bees on the server only; the hive is the remembered one or, failing that, the Bee's
     * hive position. A target more than 10 blocks from the hive is dropped, anger is cleared, and
     * the bee heads back at speed 1.0. With no target and more than 16 blocks from the hive, the
     * bee re-paths home every 20 ticks at speed 0.9. With HiveGuardTargetGoal picking targets
     * within 6 blocks, this gives a 6-to-10 block band where chases continue.
     */
    private void tickWildHiveGuardAndReturn() {
        if (isTame() || level().isClientSide()) return;
        BlockPos hive = rememberedHive != null ? rememberedHive : getHivePos();
        if (hive == null) return;
        LivingEntity target = getTarget();
        if (target != null && !target.blockPosition().closerThan(hive, 10.0)) {
            setTarget(null);
            try { stopBeingAngry(); } catch (Exception ignored) {}
            try { forgetCurrentTargetAndRefreshUniversalAnger(); } catch (Exception ignored) {}
            getNavigation().moveTo(hive.getX() + 0.5, hive.getY() + 1.0, hive.getZ() + 0.5, 1.0);
        }
        if (getTarget() == null && !this.blockPosition().closerThan(hive, 16.0) && this.tickCount % 20 == 0) {
            getNavigation().moveTo(hive.getX() + 0.5, hive.getY() + 1.0, hive.getZ() + 0.5, 0.9);
        }
    }

    /**
     * Sets this class's flag, then calls the Bee's private setHasNectar through reflection. If
     * reflection fails the exception is swallowed, and the class flag alone still marks the
     * nectar.
     */
    public void markNectarForHive() {
        carryingNectar = true;
        try {
            java.lang.reflect.Method m = Bee.class.getDeclaredMethod("setHasNectar", boolean.class);
            m.setAccessible(true); m.invoke(this, true);
        } catch (Exception ignored) {}
    }

    public void applyHiveExitState(int commandOrdinal) { applyHiveExitState(commandOrdinal, null, null); }

    /**
     * Clears nectar, defence and sitting, and blocks re-entry for 400 ticks; a wild bee stops
     * there. For a tame bee the ordinal is clamped, so -1 becomes FOLLOW and 9 becomes WORK. WORK
     * takes the given work origin, else keeps the current one, else uses the hive or the bee's
     * position. It also remembers the hive and restarts searching at radius 8. STAY makes the bee
     * seek a landing spot, and WANDER sets home to the exit point.
     */
    public void applyHiveExitState(int commandOrdinal, BlockPos workOrigin, BlockPos hive) {
        hiveReenterCooldown = 400;
        clearNectarFlag();
        defending = false; flyingToStay = false;
        setOrderedToSit(false);
        if (!isTame()) return;
        BeeCommand[] vals = BeeCommand.values();
        BeeCommand restored = vals[Mth.clamp(commandOrdinal, 0, vals.length - 1)];
        if (restored == BeeCommand.WORK || commandOrdinal == BeeCommand.WORK.ordinal()) {
            command = BeeCommand.WORK;
            if (workOrigin != null) this.workOrigin = workOrigin.immutable();
            else if (this.workOrigin == null) this.workOrigin = (hive != null ? hive : blockPosition()).immutable();
            if (hive != null) { rememberedHive = hive.immutable(); setHivePos(hive); }
            searchRadius = SEARCH_RADIUS_MIN; searchFailCooldown = 0;
        } else {
            command = restored;
            if (restored == BeeCommand.STAY) { setOrderedToSit(true); flyingToStay = true; }
            else if (restored == BeeCommand.WANDER) wanderHome = blockPosition();
        }
    }

    public void setHiveReenterCooldown(int ticks) { this.hiveReenterCooldown = ticks; }

    /**
     * An out-of-range command ordinal leaves the current command unchanged rather than clamping
     * it. The work origin comes from the Spd-prefixed keys when present, otherwise from the same
     * WorkO keys that addAdditionalSaveData writes. Either nectar key being true sets
     * carryingNectar. Tame state and owner are not read here.
     */
    public void loadFromNestTag(CompoundTag data) {
        if (data.contains("SpdCommand")) {
            int cmd = data.getIntOr("SpdCommand", 0);
            BeeCommand[] vals = BeeCommand.values();
            if (cmd >= 0 && cmd < vals.length) command = vals[cmd];
        }
        if (data.contains("SpdWorkX")) {
            workOrigin = new BlockPos(data.getIntOr("SpdWorkX", 0),
                    data.getIntOr("SpdWorkY", 0), data.getIntOr("SpdWorkZ", 0));
        } else if (data.contains("WorkOX")) {
            workOrigin = new BlockPos(data.getIntOr("WorkOX", 0),
                    data.getIntOr("WorkOY", 0), data.getIntOr("WorkOZ", 0));
        }
        carryingNectar = data.getBooleanOr("HasNectar", false) || data.getBooleanOr("CarryingNectar", false);
    }

    public BlockPos getWorkOriginPublic() { return workOrigin; }
    public BlockPos getWorkOrigin() { return workOrigin; }
    /**
     * True when either nectar flag is set, so it stays correct when the reflective call in
     * markNectarForHive failed.
     */
    public boolean isCarryingNectarPublic() { return carryingNectar || hasNectar(); }

    /**
     * Mirror of markNectarForHive. The class flag is cleared first, and the reflective call clears
     * the Bee's own flag when it succeeds.
     */
    public void clearNectarFlag() {
        carryingNectar = false;
        try {
            java.lang.reflect.Method m = Bee.class.getDeclaredMethod("setHasNectar", boolean.class);
            m.setAccessible(true); m.invoke(this, false);
        } catch (Exception ignored) {}
    }

    private void debugSearch(String what, int r) { /* debug disabled */ }

    /**
     * Runs every 40 ticks, only when the work AI is allowed and no cooldown is active. A hive is
     * needed when carrying nectar, when it is raining, or when sky darkening is at least 4, the
     * same night test the hive goal uses. A flower is needed only by tame WORK bees without
     * nectar. At most one search runs per call, hive first, and only when nothing of that kind is
     * remembered; wild bees therefore only ever search for hives here.
     */
    private void tickExpandSearch() {
        if (!canUseBeeWorkAi()) return;
        if (searchFailCooldown > 0) return;
        if (tickCount % 40 != 0) return;

        boolean needHive = carryingNectar || hasNectar() || level().isRaining() || level().getSkyDarken() >= 4;
        boolean needFlower = isTame() && command == BeeCommand.WORK && !carryingNectar && !hasNectar();

        if (needHive && rememberedHive == null) {
            BlockPos h = findHiveProgressive();
            if (h != null) { rememberedHive = h; setHivePos(h); }
        } else if (needFlower && rememberedFlower == null) {
            BlockPos f = findFlowerProgressive();
            if (f != null) { rememberedFlower = f; }
        }
    }

    /**
     * Applies to every case except sitting under STAY. While grounded and without a target, the
     * bee gets 0.12 added to its upward velocity each tick if it is wild, tame under FOLLOW, WORK
     * or WANDER, or defending. A tame STAY bee knocked off its seat gets no lift.
     */
    private void tickKeepFlying() {
        if (isOrderedToSit() && command == BeeCommand.STAY) return;
        if (onGround() && getTarget() == null) {
            boolean shouldHover = !isTame()
                    || command == BeeCommand.FOLLOW
                    || command == BeeCommand.WORK
                    || command == BeeCommand.WANDER
                    || defending;
            if (shouldHover) setDeltaMovement(getDeltaMovement().add(0, 0.12, 0));
        }
    }

    /**
     * Plays the aggressive loop every 40 to 69 ticks while a live target exists. Otherwise there
     * is a 1-in-200 chance each tick of a quiet idle loop, followed by a pause of 160 to 279
     * ticks.
     */
    private void tickAmbient() {
        if (ambientCooldown > 0) { ambientCooldown--; return; }
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            playSound(SoundEvents.BEE_LOOP_AGGRESSIVE, 0.6F, 1.0F);
            ambientCooldown = 40 + getRandom().nextInt(30);
        } else if (getRandom().nextInt(200) == 0) {
            playSound(SoundEvents.BEE_LOOP, 0.25F, 1.0F);
            ambientCooldown = 160 + getRandom().nextInt(120);
        }
    }

    private void tickDebugGoals() {
        if (debugCooldown > 0) { debugCooldown--; return; }
        debugCooldown = 200;
    }

    /**
     * Runs only for a tame bee with a live owner. First it checks whoever last hurt the owner. A
     * threat within 16 blocks (256 = 16²) that is not a bee, not a creeper and is attackable puts
     * the bee into defence from any command, saving the prior command. Next it checks what the
     * owner last hurt, under the same filters; only a FOLLOW or already-defending bee joins that
     * fight, though the method returns either way. Otherwise, once the target dies, vanishes or is
     * more than 20 blocks away (400), the saved command is restored.
     */
    private void tickOwnerDefense() {
        if (!isTame()) return;
        LivingEntity owner = getOwner();
        if (owner == null || !owner.isAlive()) return;
        LivingEntity threat = owner.getLastHurtByMob();
        if (threat != null && threat.isAlive() && threat != this && !(threat instanceof Bee) && !(threat instanceof Creeper)
                && this.canAttack(threat) && this.distanceToSqr(threat) < 256.0) {
            if (!defending) {
                commandBeforeDefend = command; defending = true;
                setOrderedToSit(false); flyingToStay = false;
            }
            setTarget(threat);
            return;
        }
        LivingEntity ownerTarget = owner.getLastHurtMob();
        if (ownerTarget != null && ownerTarget.isAlive() && ownerTarget != this
                && !(ownerTarget instanceof Bee) && !(ownerTarget instanceof Creeper)
                && this.canAttack(ownerTarget) && this.distanceToSqr(ownerTarget) < 256.0) {
            if (command == BeeCommand.FOLLOW || defending) {
                if (command == BeeCommand.FOLLOW && !defending) {
                    commandBeforeDefend = command; defending = true;
                    setOrderedToSit(false); flyingToStay = false;
                }
                setTarget(ownerTarget);
            }
            return;
        }
        if (defending) {
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || this.distanceToSqr(t) > 400.0) {
                defending = false; setTarget(null);
                BeeCommand restore = commandBeforeDefend != null ? commandBeforeDefend : BeeCommand.FOLLOW;
                commandBeforeDefend = null; command = restore;
                // A bee returning to STAY has to find a landing spot again, because flyingToStay
                // is set rather than dropping it where it stands.
                if (restore == BeeCommand.STAY) { setOrderedToSit(true); flyingToStay = true; }
                else setOrderedToSit(false);
            }
        }
    }

    /**
     * Makes up to 10 tries at a random point within 2 blocks of the owner horizontally and 0 to 2
     * blocks above their feet. The bee moves to the first point where its shifted bounding box
     * collides with nothing, and its current path is stopped. If all ten points collide, the bee
     * stays where it is.
     */
    private void teleportToOwner(LivingEntity owner) {
        for (int i = 0; i < 10; i++) {
            double ox = owner.getX() + (getRandom().nextDouble() - 0.5) * 4.0;
            double oy = owner.getY() + getRandom().nextInt(3);
            double oz = owner.getZ() + (getRandom().nextDouble() - 0.5) * 4.0;
            BlockPos pos = BlockPos.containing(ox, oy, oz);
            if (level().noCollision(this, getBoundingBox().move(ox - getX(), oy - getY(), oz - getZ()))) {
                snapTo(ox, oy, oz, getYRot(), getXRot());
                navigation.stop();
                return;
            }
        }
    }

    /**
     * Forces a standing, non-defending FOLLOW. The bee then crosses dimensions to the owner's
     * exact position and facing with zero velocity; DO_NOTHING means no extra action runs after
     * arrival.
     */
    private void changeDimensionToOwner(ServerLevel dest, LivingEntity owner) {
        command = BeeCommand.FOLLOW; setOrderedToSit(false); defending = false;
        net.minecraft.world.level.portal.TeleportTransition transition =
                new net.minecraft.world.level.portal.TeleportTransition(
                        dest, owner.position(), net.minecraft.world.phys.Vec3.ZERO,
                        owner.getYRot(), owner.getXRot(),
                        net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING
                );
        teleport(transition);
    }

    /**
     * Every 1200 ticks, a remembered hive whose block is no longer protectable is forgotten. While
     * none is remembered, the method scans every tick with no interval gate. It covers a box of
     * (2r+1) by 13 by (2r+1) blocks, 6 above and below the bee, which is 54,925 positions at r =
     * 32. The nearest protectable hive is kept. On a miss the shared radius grows by 1, wrapping
     * from 32 back to 8.
     */
    private void tickWildHiveAnchor() {
        if (hiveRecheckCooldown > 0) hiveRecheckCooldown--;
        if (rememberedHive != null && hiveRecheckCooldown <= 0) {
            hiveRecheckCooldown = HIVE_RECHECK_INTERVAL;
            if (!isProtectableHiveBlock(rememberedHive)) rememberedHive = null;
        }
        if (rememberedHive != null) return;
        BlockPos origin = blockPosition();
        int r = searchRadius;
        BlockPos found = null; double best = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-r, -6, -r), origin.offset(r, 6, r))) {
            if (!isProtectableHiveBlock(p)) continue;
            double d = p.distSqr(origin);
            if (d < best) { best = d; found = p.immutable(); }
        }
        if (found != null) { rememberedHive = found; searchRadius = SEARCH_RADIUS_MIN; hiveRecheckCooldown = HIVE_RECHECK_INTERVAL; }
        else if (searchRadius < SEARCH_RADIUS_MAX) searchRadius++;
        else searchRadius = SEARCH_RADIUS_MIN;
    }

    /**
     * Bees and creepers are always refused. For a tame bee, the owner is refused, as are tamed
     * animals with the same owner and anything allied with the owner in either direction. The
     * owner-based checks need the owner to resolve, so with the owner offline only the owner-UUID
     * check still applies. Remaining cases defer to the Bee's own rule.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (target instanceof Bee) return false;
        if (target instanceof Creeper) return false;
        if (isTame() && isOwnedBy(target)) return false;
        if (isTame()) {
            LivingEntity owner = getOwner();
            if (owner != null) {
                if (target instanceof TamableAnimal tamable && tamable.isTame()) {
                    LivingEntity otherOwner = tamable.getOwner();
                    if (otherOwner != null && otherOwner.getUUID().equals(owner.getUUID())) return false;
                }
                if (target instanceof GoldenBeeEntity otherBee && otherBee.isTame()) {
                    UUID otherOwnerId = otherBee.getOwnerUUID();
                    if (otherOwnerId != null && otherOwnerId.equals(owner.getUUID())) return false;
                }
                if (target.isAlliedTo(owner) || owner.isAlliedTo(target)) return false;
            }
        }
        return super.canAttack(target);
    }

    /**
     * Filter for the player-targeting goal. A player is a target whenever universal anger is on.
     * Otherwise an entity counts only if the bee is angry and that entity is already its target.
     */
    public boolean isAngryAt(LivingEntity target, ServerLevel level) {
        if (target instanceof Bee || target instanceof Creeper) return false;
        if (isTame() && isOwnedBy(target)) return false;
        if (!canAttack(target)) return false;
        if (target instanceof Player && isAngryAtAllPlayers(level)) return true;
        return isAngry() && getTarget() == target;
    }

    /**
     * Deals the ATTACK_DAMAGE attribute as a plain mob attack without calling the Bee's own
     * attack. Only a landed hit is recorded as the last hurt mob, and a non-living target records
     * null.
     */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean ok = target.hurtServer(level, damageSources().mobAttack(this), dmg);
        if (ok) setLastHurtMob(target instanceof LivingEntity le ? le : null);
        return ok;
    }

    /**
     * Self-inflicted hits and any damage whose message id contains "sting" are ignored. A living
     * attacker that is not a bee rallies every Bee within 8 blocks horizontally and 6 vertically
     * of this bee's box, tame bees of other owners included, by setting both their hurt-by mob and
     * their target. Any accepted hit also unseats a sitting bee, though its command stays STAY.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.getEntity() == this) return false;
        String mid = source.getMsgId();
        if (mid != null && mid.contains("sting")) return false;
        if (this.isInvulnerableTo(level, source)) return false;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !(living instanceof Bee)) {
            net.minecraft.world.phys.AABB box = this.getBoundingBox().inflate(8.0, 6.0, 8.0);
            java.util.List<Bee> bees = level.getEntitiesOfClass(Bee.class, box);
            for (Bee other : bees) {
                if (other != this) { other.setLastHurtByMob(living); other.setTarget(living); }
            }
        }
        if (isOrderedToSit()) { setOrderedToSit(false); flyingToStay = false; }
        return super.hurtServer(level, source, amount);
    }

    /**
     * Main hand only. The client predicts SUCCESS for the potion or food, or for the owner, so the
     * hand animation matches the server. On the server the potion tames a wild bee and applies
     * HONEYED_HEALING with the potion's amplifier and duration. The defaults are amplifier 0 and
     * 3600 ticks, and the duration is never below 20. The potion also clears aggression toward
     * that player. Food ages a baby up. A wild adult enters love only at age 0. A tame one heals 1
     * point if hurt, otherwise breeds, otherwise, for the owner, cycles the command.
     */
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level().isClientSide()) {
            if (isHoneyedHealingPotion(stack) || isFood(stack)) return InteractionResult.SUCCESS;
            if (isTame() && isOwnedBy(player)) return InteractionResult.SUCCESS;
            return InteractionResult.PASS;
        }
        if (isHoneyedHealingPotion(stack)) {
            if (!isTame()) tameBy(player);
            int amp = 0, dur = 3600;
            net.minecraft.world.item.alchemy.PotionContents pc = stack.getOrDefault(
                    DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
            for (MobEffectInstance inst : pc.getAllEffects()) {
                if (inst.is(ModEffects.HONEYED_HEALING)) { amp = inst.getAmplifier(); dur = Math.max(20, inst.getDuration()); break; }
            }
            // The amplifier and duration are also copied into the persistent data under the
            // spd_honeyed_incoming keys, alongside the effect itself.
            getPersistentData().putInt("spd_honeyed_incoming_duration", dur);
            getPersistentData().putInt("spd_honeyed_incoming_amp", amp);
            addEffect(new MobEffectInstance(ModEffects.HONEYED_HEALING, dur, amp, false, true, true));
            if (getTarget() == player) setTarget(null);
            consumePotion(player, stack);
            level().broadcastEntityEvent(this, (byte) 7);
            return InteractionResult.SUCCESS;
        }
        if (isFood(stack)) {
            if (this.isBaby() && this.getAge() < 0) {
                usePlayerItem(player, hand, stack);
                this.ageUp(getSpeedUpSecondsWhenFeeding(-this.getAge()), true);
                return InteractionResult.SUCCESS;
            }
            if (!isTame()) {
                if (!isInLove() && this.getAge() <= 0) {
                    if (this.getAge() == 0 && canFallInLove()) { usePlayerItem(player, hand, stack); setInLove(player); return InteractionResult.SUCCESS; }
                    return InteractionResult.FAIL;
                }
                return InteractionResult.FAIL;
            }
            if (getHealth() < getMaxHealth() - 0.01F) {
                heal(1.0F); usePlayerItem(player, hand, stack);
                level().broadcastEntityEvent(this, (byte) 7);
                return InteractionResult.SUCCESS;
            }
            if (!isInLove() && this.getAge() <= 0) {
                if (this.getAge() == 0 && canFallInLove()) { usePlayerItem(player, hand, stack); setInLove(player); return InteractionResult.SUCCESS; }
                if (isOwnedBy(player) && interactCooldown <= 0) { interactCooldown = 10; cycleCommand(player); return InteractionResult.SUCCESS; }
                return InteractionResult.FAIL;
            }
            if (isOwnedBy(player) && interactCooldown <= 0) { interactCooldown = 10; cycleCommand(player); return InteractionResult.SUCCESS; }
            return InteractionResult.FAIL;
        }
        // An owner with any other item, or an empty hand, cycles the command; the 10-tick cooldown
        // stops one click from skipping several commands.
        if (isTame() && isOwnedBy(player) && interactCooldown <= 0) { interactCooldown = 10; cycleCommand(player); return InteractionResult.SUCCESS; }
        return InteractionResult.PASS;
    }

    /**
     * Before normal death handling, a tame bee sends its combat-tracker death message to an owner
     * who resolves to a server player.
     */
    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide() && isTame()) {
            LivingEntity owner = getOwner();
            if (owner instanceof ServerPlayer sp) sp.sendSystemMessage(getCombatTracker().getDeathMessage());
        }
        super.die(source);
    }

    /**
     * Every change first drops defence, the saved command and the current target. FOLLOW to STAY
     * sits the bee and sends it to find a landing spot. STAY to WANDER sets home to the bee's
     * position. WANDER to WORK fixes the work origin where the bee is, discards stale memories,
     * and makes one search attempt each for a hive and then a flower. Because a failed hive
     * attempt grows the shared radius, the flower attempt may run at 9 rather than 8. WORK to
     * FOLLOW forgets all work positions.
     */
    private void cycleCommand(Player player) {
        defending = false; commandBeforeDefend = null; flyingToStay = false;
        setTarget(null);
        switch (command) {
            case FOLLOW -> { command = BeeCommand.STAY; setOrderedToSit(true); flyingToStay = true; stayAnchor = null; speakTo(player, BeeCommand.STAY); }
            case STAY -> { command = BeeCommand.WANDER; setOrderedToSit(false); wanderHome = blockPosition(); speakTo(player, BeeCommand.WANDER); }
            case WANDER -> {
                command = BeeCommand.WORK; setOrderedToSit(false); wanderHome = null;
                workOrigin = blockPosition().immutable();
                searchRadius = SEARCH_RADIUS_MIN; searchFailCooldown = 0;
                if (rememberedFlower != null && !level().getBlockState(rememberedFlower).is(BlockTags.FLOWERS)) rememberedFlower = null;
                if (rememberedHive != null && !isHiveUsable(rememberedHive)) rememberedHive = null;
                if (rememberedHive == null) {
                    BlockPos h = findHiveProgressive();
                    if (h != null) { rememberedHive = h; setHivePos(h); }
                }
                if (rememberedFlower == null) {
                    BlockPos f = findFlowerProgressive();
                    if (f != null) rememberedFlower = f;
                }
                speakTo(player, BeeCommand.WORK);
            }
            case WORK -> { command = BeeCommand.FOLLOW; setOrderedToSit(false); setHivePos(null); workOrigin = null; rememberedFlower = null; rememberedHive = null; speakTo(player, BeeCommand.FOLLOW); }
        }
    }

    private void speakTo(Player player, BeeCommand cmd) {
        String prefix;
        int max;
        switch (cmd) {
            case FOLLOW -> { prefix = "spd.golden_bee.cmd.follow."; max = 5; }
            case STAY   -> { prefix = "spd.golden_bee.cmd.stay.";   max = 5; }
            case WANDER -> { prefix = "spd.golden_bee.cmd.wander."; max = 5; }
            case WORK   -> { prefix = "spd.golden_bee.cmd.work.";   max = 10; }
            default     -> { prefix = "spd.golden_bee.cmd.follow."; max = 5; }
        }
        int n;
        if (cmd == BeeCommand.WORK) {
            if (getRandom().nextFloat() < 0.15f) n = 6 + getRandom().nextInt(5);
            else n = 1 + getRandom().nextInt(5);
        } else {
            n = 1 + getRandom().nextInt(max);
        }
        if (player instanceof ServerPlayer sp) {
            net.minecraft.network.chat.MutableComponent msg =
                    net.minecraft.network.chat.Component.translatable(
                            "spd.golden_bee.cmd.label." + cmd.name().toLowerCase())
                            .withStyle(net.minecraft.ChatFormatting.GOLD);
            msg.append(net.minecraft.network.chat.Component.literal(": ")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            msg.append(net.minecraft.network.chat.Component.translatable(prefix + n)
                    .withStyle(net.minecraft.ChatFormatting.YELLOW));
            sp.sendSystemMessage(msg);
        }
    }

    /**
     * Sends literal text rather than a translation key, and only to server players.
     */
    private void msg(Player player, String text) {
        if (player instanceof ServerPlayer sp) sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(text));
    }

    /**
     * Babies always accept. A tame bee accepts while hurt. Otherwise an adult accepts only at age
     * 0 and when able to fall in love, matching the cases where mobInteract uses the item.
     */
    public boolean canAcceptFlower() {
        if (this.isBaby()) return true;
        if (isTame()) { if (getHealth() < getMaxHealth() - 0.01F) return true; return this.getAge() == 0 && this.canFallInLove(); }
        return this.getAge() == 0 && this.canFallInLove();
    }

    public boolean isFood(ItemStack stack) { return stack.is(ItemTags.BEE_FOOD); }

    /**
     * Accepts only potion, splash and lingering items. An item matches if any effect it carries is
     * HONEYED_HEALING, custom effects included, or if its base potion is one of the five
     * registered honeyed-healing variants. Empty stacks are rejected first.
     */
    public static boolean isHoneyedHealingPotion(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (!stack.is(Items.POTION) && !stack.is(Items.SPLASH_POTION) && !stack.is(Items.LINGERING_POTION)) return false;
        net.minecraft.world.item.alchemy.PotionContents contents = stack.getOrDefault(
                DataComponents.POTION_CONTENTS, net.minecraft.world.item.alchemy.PotionContents.EMPTY);
        for (MobEffectInstance inst : contents.getAllEffects()) { if (inst.is(ModEffects.HONEYED_HEALING)) return true; }
        return contents.is(ModPotions.HONEYED_HEALING_0) || contents.is(ModPotions.HONEYED_HEALING_EXT)
                || contents.is(ModPotions.HONEYED_HEALING_1) || contents.is(ModPotions.HONEYED_HEALING_2)
                || contents.is(ModPotions.HONEYED_HEALING_1_EXT);
    }

    /**
     * Creative players keep the stack. Drinkable potions hand back a glass bottle, dropped at the
     * player's feet when the inventory is full; splash and lingering potions leave nothing.
     */
    private static void consumePotion(Player player, ItemStack stack) {
        if (player.getAbilities().instabuild) return;
        boolean drinkable = stack.is(Items.POTION);
        stack.shrink(1);
        if (drinkable) {
            ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
            if (!player.getInventory().add(bottle))
                net.minecraft.world.level.block.Block.popResource(player.level(), player.blockPosition(), bottle);
        }
    }

    /**
     * A golden partner always gives a golden baby, and a vanilla Bee partner gives a golden baby
     * half the time; anything else gives a vanilla bee. The baby is placed at this parent's
     * position with zero rotation.
     */
    @Override
    public Bee getBreedOffspring(ServerLevel level, AgeableMob other) {
        boolean partnerGolden = other instanceof GoldenBeeEntity;
        boolean makeGolden = partnerGolden || (other instanceof Bee && getRandom().nextBoolean());
        Bee baby;
        if (makeGolden) baby = ModEntities.GOLDEN_BEE.get().create(level, EntitySpawnReason.BREEDING);
        else baby = EntityType.BEE.create(level, EntitySpawnReason.BREEDING);
        if (baby != null) baby.snapTo(this.getX(), this.getY(), this.getZ(), 0.0F, 0.0F);
        return baby;
    }

    /**
     * Accepts any Bee partner, vanilla ones included, provided both are in love and the partner is
     * not this bee.
     */
    public boolean canMate(Animal other) {
        if (other == this) return false;
        if (!(other instanceof Bee)) return false;
        return this.isInLove() && other.isInLove();
    }

    /**
     * The offspring is forced to baby age and spawned at this parent with an experience orb worth
     * 1 to 7. Both parents get age 6000 as a breeding cooldown and lose love mode, even if no baby
     * was created.
     */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob baby = this.getBreedOffspring(level, partner);
        if (baby != null) {
            baby.setBaby(true);
            baby.snapTo(this.getX(), this.getY(), this.getZ(), 0.0F, 0.0F);
            level.addFreshEntityWithPassengers(baby);
            level.addFreshEntity(new ExperienceOrb(level, this.getX(), this.getY(), this.getZ(), 1 + this.getRandom().nextInt(7)));
        }
        this.setAge(6000); partner.setAge(6000);
        this.resetLove(); partner.resetLove();
    }

    protected SoundEvent getAmbientSound() { return this.getRandom().nextBoolean() ? SoundEvents.BEE_LOOP : SoundEvents.BEE_POLLINATE; }
    public int getAmbientSoundInterval() { return 80 + this.getRandom().nextInt(60); }
    public SoundEvent getHurtSound(DamageSource ds) { return SoundEvents.BEE_HURT; }
    public SoundEvent getDeathSound() { return SoundEvents.BEE_DEATH; }

    /**
     * Immunity to damage whose message id is exactly "sting"; hurtServer already drops any id
     * containing it before this check is reached.
     */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        if (source.getMsgId().equals("sting")) return true;
        return super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        if (effect.is(MobEffects.POISON)) return false;
        return super.canBeAffected(effect);
    }

    /**
     * Stores the command as an ordinal and each remembered position as three ints under its own
     * prefix, writing a position only when it is set. Defence state, flyingToStay and all
     * cooldowns are not written.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", isTame());
        UUID owner = getOwnerUUID();
        if (owner != null) output.putString("OwnerUUID", owner.toString());
        output.putBoolean("Sitting", isOrderedToSit());
        output.putInt("BeeCommand", command.ordinal());
        output.putBoolean("CarryingNectar", carryingNectar);
        if (rememberedFlower != null) { output.putInt("MemFlowerX", rememberedFlower.getX()); output.putInt("MemFlowerY", rememberedFlower.getY()); output.putInt("MemFlowerZ", rememberedFlower.getZ()); }
        if (rememberedHive != null) { output.putInt("MemHiveX", rememberedHive.getX()); output.putInt("MemHiveY", rememberedHive.getY()); output.putInt("MemHiveZ", rememberedHive.getZ()); }
        if (workOrigin != null) { output.putInt("WorkOX", workOrigin.getX()); output.putInt("WorkOY", workOrigin.getY()); output.putInt("WorkOZ", workOrigin.getZ()); }
        output.putInt("SearchRadius", searchRadius);
        if (wanderHome != null) { output.putInt("WanderX", wanderHome.getX()); output.putInt("WanderY", wanderHome.getY()); output.putInt("WanderZ", wanderHome.getZ()); }
        if (stayAnchor != null) { output.putInt("StayX", stayAnchor.getX()); output.putInt("StayY", stayAnchor.getY()); output.putInt("StayZ", stayAnchor.getZ()); }
    }

    /**
     * Clamps the saved ordinal into range, and ignores an owner UUID string that fails to parse. A
     * position is read only when its X key exists; missing Y or Z default to 0. Since flyingToStay
     * is not saved, a bee reloaded mid-landing has sitting set but flyingToStay clear, so
     * GoldenSitGoal holds it where it is.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setTame(input.getBooleanOr("Tame", false));
        input.getString("OwnerUUID").ifPresent(s -> { try { setOwnerUUID(UUID.fromString(s)); } catch (Exception ignored) {} });
        setOrderedToSit(input.getBooleanOr("Sitting", false));
        int cmd = input.getIntOr("BeeCommand", 0);
        BeeCommand[] vals = BeeCommand.values();
        command = vals[Mth.clamp(cmd, 0, vals.length - 1)];
        carryingNectar = input.getBooleanOr("CarryingNectar", false);
        if (input.getInt("MemFlowerX").isPresent()) rememberedFlower = new BlockPos(input.getIntOr("MemFlowerX", 0), input.getIntOr("MemFlowerY", 0), input.getIntOr("MemFlowerZ", 0));
        if (input.getInt("MemHiveX").isPresent()) rememberedHive = new BlockPos(input.getIntOr("MemHiveX", 0), input.getIntOr("MemHiveY", 0), input.getIntOr("MemHiveZ", 0));
        if (input.getInt("WorkOX").isPresent()) workOrigin = new BlockPos(input.getIntOr("WorkOX", 0), input.getIntOr("WorkOY", 0), input.getIntOr("WorkOZ", 0));
        searchRadius = input.getIntOr("SearchRadius", SEARCH_RADIUS_MIN);
        if (input.getInt("WanderX").isPresent()) wanderHome = new BlockPos(input.getIntOr("WanderX", 0), input.getIntOr("WanderY", 0), input.getIntOr("WanderZ", 0));
        if (input.getInt("StayX").isPresent()) stayAnchor = new BlockPos(input.getIntOr("StayX", 0), input.getIntOr("StayY", 0), input.getIntOr("StayZ", 0));
    }

    /**
     * Replaces any existing placement rule for the golden bee: spawns must be on the ground,
     * placed by the heightmap that ignores leaves, and pass the standard animal spawn check.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
        event.register(ModEntities.GOLDEN_BEE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::checkAnimalSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // ─── Inner Goal Classes ────────────────────────────────────────────────────

    static class GoldenBreedGoal extends BreedGoal {

        /**
         * Breeds with any Bee-class partner; it is blocked both from starting and from continuing
         * while the bee sits or defends.
         */
        private final GoldenBeeEntity bee;
        GoldenBreedGoal(GoldenBeeEntity bee, double speed) { super(bee, speed, Bee.class); this.bee = bee; }
        public boolean canUse() { if (bee.isOrderedToSit() || bee.defending) return false; return super.canUse(); }
        public boolean canContinueToUse() { if (bee.isOrderedToSit() || bee.defending) return false; return super.canContinueToUse(); }
    }

    /**
     * Runs once the bee has landed under a sit order and is not defending. Claiming MOVE and JUMP
     * keeps lower-priority movement goals out. Each tick it stops navigation and zeroes velocity,
     * so the bee stays pinned.
     */
    static class GoldenSitGoal extends Goal {
        private final GoldenBeeEntity bee;
        GoldenSitGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE)); }
        public boolean canUse() { return bee.isOrderedToSit() && !bee.flyingToStay && !bee.defending; }
        @Override public void start() { bee.getNavigation().stop(); bee.setDeltaMovement(Vec3.ZERO); }
        public void tick() { bee.getNavigation().stop(); bee.setDeltaMovement(bee.getDeltaMovement().multiply(0, 0, 0)); }
    }

    /**
     * Runs while a sit order is pending, flyingToStay is set and the bee is not defending. canUse
     * rescans for a spot each time it is polled. If no spot exists, canUse keeps failing and
     * flyingToStay remains set.
     */
    static class SafeLandWhenSittingGoal extends Goal {
        private final GoldenBeeEntity bee;
        @Nullable private BlockPos target;
        SafeLandWhenSittingGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.MOVE)); }

        public boolean canUse() {
            if (!bee.isOrderedToSit() || !bee.flyingToStay || bee.defending) return false;
            target = findSafeLand();
            return target != null;
        }
        /**
         * Stops when the order changes, when landing finishes (tick clears flyingToStay), or once
         * the bee is within 1.5 blocks of the spot.
         */
        public boolean canContinueToUse() {
            return bee.isOrderedToSit() && bee.flyingToStay && target != null && !bee.blockPosition().closerThan(target, 1.5);
        }
        @Override public void start() { if (target != null) bee.getNavigation().moveTo(target.getX() + 0.5, target.getY() + 1.0, target.getZ() + 0.5, 1.0); }

        /**
         * While farther than 1.5 blocks and airborne, the bee re-paths only when its path has
         * ended. Being close or touching any ground finishes the landing: flyingToStay is cleared,
         * which hands control to GoldenSitGoal, and the spot becomes the stay anchor.
         */
        public void tick() {
            if (target == null) return;
            if (!bee.blockPosition().closerThan(target, 1.5) && !bee.onGround()) {
                if (!bee.getNavigation().isInProgress())
                    bee.getNavigation().moveTo(target.getX() + 0.5, target.getY() + 1.0, target.getZ() + 0.5, 1.0);
            } else {
                bee.flyingToStay = false;
                bee.getNavigation().stop();
                bee.stayAnchor = target.immutable();
            }
        }

        /**
         * Checks a 9 by 9 area of columns from 3 above to 6 below the bee, 810 positions in all,
         * and keeps the nearest safe spot by squared distance. The position returned is the block
         * stood on; navigation aims one block above its centre.
         */
        @Nullable
        private BlockPos findSafeLand() {
            BlockPos origin = bee.blockPosition();
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) for (int dy = 3; dy >= -6; dy--) {
                BlockPos p = origin.offset(dx, dy, dz);
                if (isSafeLand(p)) { double d = p.distSqr(origin); if (d < bestDist) { bestDist = d; best = p.immutable(); } }
            }
            return best;
        }

        /**
         * Safe means the block below is a full render block or leaves, the two blocks above it
         * have empty collision shapes, the block below is none of the listed harmful ones, and the
         * feet block holds no fluid.
         */
        private boolean isSafeLand(BlockPos p) {
            Level level = bee.level();
            BlockState below = level.getBlockState(p);
            BlockState feet = level.getBlockState(p.above());
            BlockState head = level.getBlockState(p.above(2));
            if (!below.isSolidRender() && !below.is(BlockTags.LEAVES)) return false;
            if (!feet.getCollisionShape(level, p.above()).isEmpty()) return false;
            if (!head.getCollisionShape(level, p.above(2)).isEmpty()) return false;
            if (below.is(Blocks.MAGMA_BLOCK) || below.is(Blocks.CACTUS)
                    || below.is(Blocks.SWEET_BERRY_BUSH) || below.is(Blocks.WITHER_ROSE)
                    || below.is(Blocks.FIRE) || below.is(Blocks.LAVA)
                    || below.is(Blocks.CAMPFIRE) || below.is(Blocks.SOUL_CAMPFIRE)) return false;
            if (!level.getFluidState(p.above()).isEmpty()) return false;
            return true;
        }
    }

    /**
     * Active for a tame, standing, non-defending FOLLOW bee that has no target and a live,
     * resolvable owner. canContinueToUse re-runs the same test each tick.
     */
    static class ConditionalFollowOwnerGoal extends Goal {
        private final GoldenBeeEntity bee;
        private int timeToRecalc;
        private boolean hovering;

        ConditionalFollowOwnerGoal(GoldenBeeEntity bee) {
            this.bee = bee;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!bee.isTame() || bee.command != BeeCommand.FOLLOW || bee.defending || bee.isOrderedToSit()) return false;
            if (bee.getTarget() != null) return false;
            LivingEntity owner = bee.getOwner();
            return owner != null && owner.isAlive();
        }

        @Override
        public boolean canContinueToUse() { return canUse(); }

        @Override
        public void start() {
            hovering = false;
            timeToRecalc = 0;
        }

        @Override
        public void tick() {
            LivingEntity owner = bee.getOwner();
            if (owner == null) return;
            // Distance bands use squared distance. Beyond 16 blocks (256) the bee teleports to the
            // owner. From 6 to 16 blocks (36) it re-paths every 8 ticks at speed 1.15, and from 4
            // to 6 blocks (16) every 10 ticks at 1.0. At 10 blocks, for example, distSq is 100,
            // which falls in the 1.15 band.
            double distSq = bee.distanceToSqr(owner);

            if (distSq > 256.0) {
                bee.teleportToOwner(owner);
                hovering = false;
                return;
            }

            bee.getLookControl().setLookAt(owner, 10f, bee.getMaxHeadXRot());
            if (distSq > 36.0) {
                hovering = false;
                if (--timeToRecalc <= 0) {
                    timeToRecalc = 8;
                    bee.getNavigation().moveTo(owner.getX(), owner.getY() + 1.2, owner.getZ(), 1.15);
                }
            } else if (distSq > 16.0) {
                hovering = false;
                if (--timeToRecalc <= 0) {
                    timeToRecalc = 10;
                    bee.getNavigation().moveTo(owner.getX(), owner.getY() + 1.2, owner.getZ(), 1.0);
                }
            } else {
                // Within 4 blocks it circles the owner. Every 25 to 44 ticks it picks a random
                // angle, a radius of 1.5 to 5 blocks and a height 1.0 to 1.8 above the owner's
                // feet, and flies there slowly at speed 0.7.
                hovering = true;
                if (--timeToRecalc <= 0) {
                    timeToRecalc = 25 + bee.getRandom().nextInt(20);
                    double ang = bee.getRandom().nextDouble() * Math.PI * 2.0;
                    double rad = 1.5 + bee.getRandom().nextDouble() * 3.5;
                    double tx = owner.getX() + Math.cos(ang) * rad;
                    double ty = owner.getY() + 1.0 + bee.getRandom().nextDouble() * 0.8;
                    double tz = owner.getZ() + Math.sin(ang) * rad;
                    bee.getNavigation().moveTo(tx, ty, tz, 0.7);
                }
            }

            if (bee.onGround()) bee.setDeltaMovement(bee.getDeltaMovement().add(0, 0.12, 0));
        }
    }

    /**
     * Serves wild bees and tame bees under WANDER, or under STAY when not sitting, which happens
     * after a hit unseats them. The cooldown counts down only while canUse is polled; after that
     * there is a 1-in-20 chance per poll.
     */
    static class GoldenBeeWanderGoal extends Goal {
        private final GoldenBeeEntity bee;
        private int cooldown;
        GoldenBeeWanderGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.MOVE)); }

        public boolean canUse() {
            if (bee.isOrderedToSit() || bee.flyingToStay || bee.defending) return false;
            if (bee.isTame() && bee.command == BeeCommand.FOLLOW) return false;
            if (bee.isTame() && bee.command == BeeCommand.WORK) return false;
            if (bee.isTame() && bee.command != BeeCommand.WANDER && bee.command != BeeCommand.STAY) return false;
            if (cooldown > 0) { cooldown--; return false; }
            return bee.getRandom().nextInt(20) == 0;
        }

        /**
         * Picks a hover point up to 4 blocks out and 2 up along the facing direction, falling back
         * to an air-or-water point. A point more than 12 blocks (144) from the roaming centre is
         * replaced by a random point within 3 blocks horizontally and 0 to 2 above that centre.
         * The centre is wanderHome, stayAnchor or the bee itself.
         */
        @Override public void start() {
            Vec3 center;
            if (bee.command == BeeCommand.WANDER && bee.wanderHome != null) {
                center = Vec3.atCenterOf(bee.wanderHome);
            } else if (bee.command == BeeCommand.STAY && bee.stayAnchor != null) {
                center = Vec3.atCenterOf(bee.stayAnchor);
            } else {
                center = bee.position();
            }
            Vec3 dir = bee.getViewVector(0.0F);
            Vec3 pos = HoverRandomPos.getPos(bee, 4, 2, dir.x, dir.z, (float) (Math.PI / 2), 2, 1);
            if (pos == null) pos = AirAndWaterRandomPos.getPos(bee, 4, 2, -1, dir.x, dir.z, (float) (Math.PI / 2));
            if (pos != null) {
                if (center.distanceToSqr(pos) > 144.0) {
                    pos = center.add(
                            (bee.getRandom().nextDouble() - 0.5) * 6.0,
                            bee.getRandom().nextDouble() * 2.0,
                            (bee.getRandom().nextDouble() - 0.5) * 6.0
                    );
                }
                bee.getNavigation().moveTo(pos.x, pos.y, pos.z, 0.45);
            }
            cooldown = 20 + bee.getRandom().nextInt(20);
        }
    }

    static class ConditionalBeeEnterHiveGoal extends Goal {
        private final GoldenBeeEntity bee;
        private int stuckTicks;
        private int repathTicks;

        ConditionalBeeEnterHiveGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.MOVE)); }

        /**
         * A sky-darken level of 4 or more counts as night, the same threshold tickExpandSearch
         * uses.
         */
        private static boolean isNight(Level level) { return level.getSkyDarken() >= 4; }

        /**
         * Wants to go home at night, in rain or when carrying nectar, and only after the re-entry
         * cooldown ends. A remembered hive with honey below 10 is used directly. A usable
         * remembered hive at 10 or more gets one search attempt for a preferred alternative, and
         * is kept if none is found. An unusable remembered hive is forgotten, and a fresh search
         * attempt decides.
         */
        public boolean canUse() {
            if (!bee.canUseBeeWorkAi()) return false;
            if (bee.hiveReenterCooldown > 0) return false;
            Level level = bee.level();
            boolean want = isNight(level) || level.isRaining() || bee.carryingNectar || bee.hasNectar();
            if (!want) return false;
            // Si ya tengo hive recordado y usable y no lleno, ir. Si esta lleno, intentar preferido mejor.
            if (bee.rememberedHive != null) {
                if (bee.isHivePreferred(bee.rememberedHive)) { bee.setHivePos(bee.rememberedHive); return true; }
                if (bee.isHiveUsable(bee.rememberedHive) && bee.hiveHoneyLevel(bee.rememberedHive) >= 5) {
                    // hive usable pero no preferido: buscar alternativo mejor
                    BlockPos alt = bee.findHiveProgressive();
                    if (alt != null && bee.isHivePreferred(alt)) {
                        bee.rememberedHive = alt; bee.setHivePos(alt); return true;
                    }
                    bee.setHivePos(bee.rememberedHive); return true;
                }
                if (bee.isHiveUsable(bee.rememberedHive)) { bee.setHivePos(bee.rememberedHive); return true; }
                bee.rememberedHive = null; bee.setHivePos(null);
            }
            BlockPos found = bee.findHiveProgressive();
            if (found == null) return false;
            bee.rememberedHive = found; bee.setHivePos(found);
            return true;
        }

        /**
         * Continues while work is allowed and the target is still an allowed hive block; fullness
         * is re-checked in tick rather than here.
         */
        public boolean canContinueToUse() {
            if (!bee.canUseBeeWorkAi()) return false;
            BlockPos hive = bee.getHivePos();
            if (hive == null) return false;
            return bee.isHiveBlock(hive);
        }

        @Override public void start() {
            stuckTicks = 0; repathTicks = 0;
            BlockPos hive = bee.getHivePos();
            if (hive != null) bee.getNavigation().moveTo(hive.getX() + 0.5, hive.getY() + 0.6, hive.getZ() + 0.5, 1.15);
        }

        /**
         * Restores the hive position from memory if it was cleared. A hive that is no longer
         * usable is dropped, and one search attempt replaces it.
         */
        @Override
        public void tick() {
            BlockPos hive = bee.getHivePos();
            if (hive == null) {
                hive = bee.rememberedHive;
                if (hive == null) return;
                bee.setHivePos(hive);
            }
            if (!bee.isHiveUsable(hive)) {
                bee.rememberedHive = null; bee.setHivePos(null);
                BlockPos found = bee.findHiveProgressive();
                if (found != null) { bee.rememberedHive = found; bee.setHivePos(found); }
                return;
            }
            double hx = hive.getX() + 0.5, hy = hive.getY() + 0.6, hz = hive.getZ() + 0.5;
            // Within 2 blocks of the entry point (distSq below 4), the nest is re-checked for
            // space before tryEnter. A full nest is forgotten, and canUse will pick another hive.
            if (bee.distanceToSqr(hx, hy, hz) < 4.0) {
                if (bee.level().getBlockEntity(hive) instanceof GoldenBeehiveBlockEntity nest) {
                    // Re-verificar al llegar si el nido ya está lleno.
                    if (nest.isFull()) {
                        bee.rememberedHive = null; bee.setHivePos(null);
                        return;
                    }
                    bee.rememberedHive = hive.immutable();
                    bee.setHivePos(hive);
                    nest.tryEnter(bee);
                }
            } else {
                // Re-paths every tick while approaching, lifting off if grounded. Every 400
                // approach ticks, a bee carrying nectar re-paths at a faster 1.3 and the counter
                // restarts.
                stuckTicks++;
                bee.getNavigation().moveTo(hx, hy, hz, 1.15);
                bee.getLookControl().setLookAt(hx, hy, hz);
                if (bee.onGround()) bee.setDeltaMovement(bee.getDeltaMovement().add(0, 0.12, 0));
                if (stuckTicks > 400) {
                    // Atascado: re-pathing más rápido si lleva néctar.
                    if (bee.carryingNectar || bee.hasNectar()) bee.getNavigation().moveTo(hx, hy, hz, 1.3);
                    stuckTicks = 0;
                }
            }
        }
    }

    /**
     * Tame WORK bees only, while work is allowed and no nectar is carried.
     */
    static class ConditionalPollinateGoal extends Goal {
        private final GoldenBeeEntity bee;
        @Nullable private BlockPos flowerPos;
        private int pollinateTicks;
        private int approachTicks;

        ConditionalPollinateGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.MOVE)); }

        /**
         * A remembered flower still tagged as a flower is reused at once; otherwise it is dropped.
         * New searches run on only 1 in 10 polls, which spaces out the scan cost.
         */
        public boolean canUse() {
            if (!bee.isTame() || bee.getCommand() != BeeCommand.WORK) return false;
            if (!bee.canUseBeeWorkAi()) return false;
            if (bee.carryingNectar || bee.hasNectar()) return false;
            if (bee.rememberedFlower != null) {
                if (bee.level().getBlockState(bee.rememberedFlower).is(BlockTags.FLOWERS)) { flowerPos = bee.rememberedFlower; return true; }
                bee.rememberedFlower = null;
            }
            if (bee.getRandom().nextInt(10) != 0) return false;
            flowerPos = bee.findFlowerProgressive();
            if (flowerPos != null) bee.rememberedFlower = flowerPos;
            return flowerPos != null;
        }

        /**
         * Gives up when the flower block is gone, after more than 200 ticks out of range, or once
         * 400 pollination ticks are reached.
         */
        public boolean canContinueToUse() {
            if (!bee.canUseBeeWorkAi()) return false;
            if (bee.carryingNectar || bee.hasNectar()) return false;
            if (flowerPos == null || !bee.level().getBlockState(flowerPos).is(BlockTags.FLOWERS)) return false;
            if (approachTicks > 200) return false;
            return pollinateTicks < 400;
        }

        @Override public void start() { pollinateTicks = 0; approachTicks = 0; }

        /**
         * The remembered flower is forgotten after an approach timeout or a finished pollination,
         * which clears flowerPos, so the next run searches again.
         */
        @Override public void stop() {
            if (approachTicks > 200 || flowerPos == null) bee.rememberedFlower = null;
            flowerPos = null; pollinateTicks = 0; approachTicks = 0;
        }

        /**
         * Within 3 blocks of the flower (distSq below 9), each tick adds to the pollination count
         * and resets the approach count, with a soft buzz every 20 ticks. At 400 ticks the bee
         * gains nectar, fertilises nearby plants and drops the flower. Any tick farther out adds
         * to the approach count, so 201 consecutive ticks away end the goal.
         */
        @Override
        public void tick() {
            if (flowerPos == null) return;
            double fx = flowerPos.getX() + 0.5, fy = flowerPos.getY() + 0.7, fz = flowerPos.getZ() + 0.5;
            bee.getNavigation().moveTo(fx, fy, fz, 1.0);
            bee.getLookControl().setLookAt(fx, fy, fz);
            if (bee.onGround()) bee.setDeltaMovement(bee.getDeltaMovement().add(0, 0.15, 0));
            bee.setNoGravity(true);
            double distSq = bee.distanceToSqr(fx, fy, fz);
            if (distSq < 9.0) {
                pollinateTicks++; approachTicks = 0;
                if (pollinateTicks % 20 == 0) bee.playSound(SoundEvents.BEE_POLLINATE, 0.3F, 1.0F);
                if (pollinateTicks >= 400) {
                    bee.markNectarForHive(); bee.playSound(SoundEvents.BEE_POLLINATE, 0.8F, 1.0F);
                    applyBoneMealNearby(); bee.rememberedFlower = null; flowerPos = null;
                }
            } else { approachTicks++; }
        }

        /**
         * Makes three random picks within 2 blocks horizontally and 1 vertically of the bee,
         * possibly repeating a block. Only crop or sapling blocks that report themselves valid
         * bonemeal targets are grown, each followed by a level event at that spot.
         */
        private void applyBoneMealNearby() {
            if (!(bee.level() instanceof ServerLevel server)) return;
            BlockPos base = bee.blockPosition();
            for (int i = 0; i < 3; i++) {
                BlockPos p = base.offset(bee.getRandom().nextInt(5) - 2, bee.getRandom().nextInt(3) - 1, bee.getRandom().nextInt(5) - 2);
                BlockState st = server.getBlockState(p);
                if ((st.is(BlockTags.CROPS) || st.is(BlockTags.SAPLINGS)) && st.getBlock() instanceof BonemealableBlock growable) {
                    if (growable.isValidBonemealTarget(server, p, st, BonemealSource.MOB)) {
                        growable.performBonemeal(server, bee.getRandom(), p, st, BonemealSource.MOB);
                        server.levelEvent(1505, p, 15);
                    }
                }
            }
        }
    }

    /**
     * Skipped while defending and for tame bees under FOLLOW or STAY. canUse picks the first
     * player within 10 blocks holding bee food or a honeyed-healing potion in either hand.
     */
    static class HoneyOrFlowerTemptGoal extends Goal {
        private final GoldenBeeEntity bee;
        private Player tempting;
        private int timeToRecalc;

        HoneyOrFlowerTemptGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        public boolean canUse() {
            if (bee.defending) return false;
            if (bee.isTame() && (bee.command == BeeCommand.FOLLOW || bee.command == BeeCommand.STAY)) return false;
            tempting = null;

            List<Player> nearby = bee.level().getEntitiesOfClass(Player.class, bee.getBoundingBox().inflate(10.0));
            for (Player p : nearby) {
                ItemStack main = p.getMainHandItem(), off = p.getOffhandItem();
                if (bee.isFood(main) || bee.isFood(off)
                        || GoldenBeeEntity.isHoneyedHealingPotion(main)
                        || GoldenBeeEntity.isHoneyedHealingPotion(off)) {
                    tempting = p;
                    return true;
                }
            }
            return false;
        }

        /**
         * Re-runs the full scan each tick, so the tempter can switch to another qualifying player.
         */
        public boolean canContinueToUse() { return tempting != null && tempting.isAlive() && canUse(); }

        /**
         * Re-paths every 10 ticks to one block above the player at speed 0.9, while looking at
         * them.
         */
        @Override
        public void tick() {
            if (tempting == null) return;
            bee.getLookControl().setLookAt(tempting, 10f, bee.getMaxHeadXRot());
            if (--timeToRecalc <= 0) {
                timeToRecalc = 10;
                bee.getNavigation().moveTo(tempting.getX(), tempting.getY() + 1.0, tempting.getZ(), 0.9);
            }
        }
    }

    /**
     * Runs whenever the current target is alive and attackable, whatever the command. Gravity is
     * off while it runs and is restored in stop.
     */
    static class FlyingMeleeAttackGoal extends Goal {
        private final GoldenBeeEntity bee;
        private int ticksUntilNextAttack;
        private int repath;

        FlyingMeleeAttackGoal(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        public boolean canUse() { LivingEntity t = bee.getTarget(); return t != null && t.isAlive() && bee.canAttack(t); }
        public boolean canContinueToUse() { return canUse(); }
        @Override public void start() { ticksUntilNextAttack = 0; repath = 0; bee.setNoGravity(true); }
        @Override public void stop() { bee.setNoGravity(false); }

        /**
         * Re-paths every 6 ticks to a point at least 0.8 blocks, or 60% of the target's height,
         * above its feet. When grounded or lower than half a block above the target's feet, upward
         * speed is raised to at least 0.2.
         */
        @Override
        public void tick() {
            LivingEntity t = bee.getTarget();
            if (t == null) return;
            bee.getLookControl().setLookAt(t, 30f, 30f);
            double dist = bee.distanceToSqr(t);
            if (--repath <= 0) {
                repath = 6;
                double ty = t.getY() + Math.max(0.8, t.getBbHeight() * 0.6);
                bee.getNavigation().moveTo(t.getX(), ty, t.getZ(), 1.25);
            }
            if (bee.onGround() || bee.getY() < t.getY() + 0.5)
                bee.setDeltaMovement(bee.getDeltaMovement().x, Math.max(bee.getDeltaMovement().y, 0.2), bee.getDeltaMovement().z);
            bee.setNoGravity(true);
            this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
            // Reach is compared against squared distance: (bee width × 2)² plus the target's
            // width. For example, a 0.7-wide bee and a 0.6-wide target give 1.96 + 0.6 = 2.56,
            // about 1.6 blocks. Hits land at most once every 20 ticks.
            double reach = bee.getBbWidth() * 2.0 * bee.getBbWidth() * 2.0 + t.getBbWidth();
            if (dist <= reach && ticksUntilNextAttack <= 0) {
                ticksUntilNextAttack = 20;
                if (bee.level() instanceof ServerLevel server) bee.doHurtTarget(server, t);
            }
        }
    }

    /**
     * Wild bees target any attackable non-bee, non-creeper within 6 blocks of their hive,
     * rescanning at a random interval of 20 ticks and requiring line of sight. The chase lasts
     * until the target is 10 blocks from the hive, and the bee then flies home.
     */
    static class HiveGuardTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
        private final GoldenBeeEntity bee;
        /**
         * Set only in start, so stop clears anger and heads home only for targets this goal chose.
         * It is reset by clearHiveThreat, so a threat already cleared in canContinueToUse is not
         * cleared twice.
         */
        private boolean hiveGuardTarget;

        HiveGuardTargetGoal(GoldenBeeEntity bee) {
            super(bee, LivingEntity.class, 20, true, false,
                    (target, level) -> {
                        if (target instanceof Bee) return false;
                        if (target instanceof Creeper) return false;
                        if (bee.isTame()) return false;
                        if (!bee.canAttack(target)) return false;
                        BlockPos hive = bee.rememberedHive != null ? bee.rememberedHive : bee.getHivePos();
                        if (hive == null) return false;
                        return target.blockPosition().closerThan(hive, 6.0);
                    });
            this.bee = bee;
        }

        @Override
        public void start() { super.start(); hiveGuardTarget = true; }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = bee.getTarget();
            if (t == null || !t.isAlive()) return false;
            BlockPos hive = bee.rememberedHive != null ? bee.rememberedHive : bee.getHivePos();
            if (hive == null) { clearHiveThreat(); return false; }
            if (!t.blockPosition().closerThan(hive, 10.0)) { clearHiveThreat(); return false; }
            return t.isAlive() && bee.canAttack(t);
        }

        private void clearHiveThreat() {
            bee.setTarget(null);
            try { bee.forgetCurrentTargetAndRefreshUniversalAnger(); } catch (Exception ignored) {}
            try { bee.stopBeingAngry(); } catch (Exception ignored) {}
            hiveGuardTarget = false;
            BlockPos hive = bee.rememberedHive != null ? bee.rememberedHive : bee.getHivePos();
            if (hive != null && bee.level() instanceof ServerLevel) {
                bee.getNavigation().moveTo(hive.getX() + 0.5, hive.getY() + 1.0, hive.getZ() + 0.5, 1.0);
            }
        }

        @Override
        public void stop() {
            if (hiveGuardTarget) clearHiveThreat();
            super.stop(); hiveGuardTarget = false;
        }
    }

    /**
     * Sets the owner's attacker as the target once per distinct hurt timestamp; storing the
     * timestamp in start keeps the same hit from re-triggering. Unlike tickOwnerDefense, no
     * distance limit applies. Any command enters defence, and the prior command is saved only if
     * the bee is not already defending.
     */
    static class OwnerHurtByTargetCustom extends Goal {
        private final GoldenBeeEntity bee;
        private LivingEntity attacker;
        private int timestamp;
        OwnerHurtByTargetCustom(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.TARGET)); }

        public boolean canUse() {
            if (!bee.isTame()) return false;
            LivingEntity owner = bee.getOwner();
            if (owner == null) return false;
            attacker = owner.getLastHurtByMob();
            int ts = owner.getLastHurtByMobTimestamp();
            return ts != timestamp && attacker != null && bee.canAttack(attacker) && !(attacker instanceof Bee);
        }

        @Override public void start() {
            bee.setTarget(attacker);
            LivingEntity owner = bee.getOwner();
            if (owner != null) timestamp = owner.getLastHurtByMobTimestamp();
            if (!bee.defending) {
                bee.commandBeforeDefend = bee.command; bee.defending = true;
                bee.setOrderedToSit(false); bee.flyingToStay = false;
            }
            super.start();
        }
    }

    /**
     * Same timestamp scheme, applied to whatever the owner last hurt. Only FOLLOW or
     * already-defending bees take part, so bees under STAY, WANDER or WORK keep their task when
     * the owner attacks.
     */
    static class OwnerHurtTargetCustom extends Goal {
        private final GoldenBeeEntity bee;
        private LivingEntity target;
        private int timestamp;
        OwnerHurtTargetCustom(GoldenBeeEntity bee) { this.bee = bee; setFlags(EnumSet.of(Flag.TARGET)); }

        public boolean canUse() {
            if (!bee.isTame()) return false;
            if (bee.command != BeeCommand.FOLLOW && !bee.defending) return false;
            LivingEntity owner = bee.getOwner();
            if (owner == null) return false;
            target = owner.getLastHurtMob();
            int ts = owner.getLastHurtMobTimestamp();
            return ts != timestamp && target != null && bee.canAttack(target) && !(target instanceof Bee);
        }

        @Override public void start() {
            bee.setTarget(target);
            LivingEntity owner = bee.getOwner();
            if (owner != null) timestamp = owner.getLastHurtMobTimestamp();
            if (bee.command == BeeCommand.FOLLOW && !bee.defending) {
                bee.commandBeforeDefend = bee.command; bee.defending = true;
                bee.setOrderedToSit(false); bee.flyingToStay = false;
            }
            super.start();
        }
    }
}
