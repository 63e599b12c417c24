// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final int TOTAL_AIR_SUPPLY = 300;

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    public int tickCount;
    public int invulnerableTime;
    public double fallDistance;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean invisible;
    private boolean glowingTag;
    private boolean silent;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean swimming;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    public boolean isInPowderSnow;
    public boolean wasInPowderSnow;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    @Nullable private CompoundTag persistentData;
    @Nullable private Component customName;
    private boolean customNameVisible;
    @Nullable private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Builds the UUID from two plain random longs without setting the version or variant bits,
        // whereas the game makes a version 4 UUID from the entity's random source.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.bb = makeBoundingBox(Vec3.ZERO);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    public SynchedEntityData getEntityData() { return entityData; }

    // ---------- identity ----------
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public String getScoreboardName() { return getStringUUID(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }

    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    /**
     * Returns the bare name. The game's version also applies team formatting and adds a hover
     * event that shows the entity.
     */
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---------- position and movement ----------
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public BlockPos getOnPos() { return BlockPos.containing(getX(), getY() - 0.2, getZ()); }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), getY() - 0.500001, getZ()); }
    public BlockState getInBlockState() { return level.getBlockState(blockPosition()); }

    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * partialTick is ignored, so this is the current eye position. The game interpolates between
     * the previous and current position for the given partial tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    protected AABB makeBoundingBox(Vec3 pos) {
        double w = getBbWidth() / 2.0;
        return new AABB(pos.x - w, pos.y, pos.z - w, pos.x + w, pos.y + getBbHeight(), pos.z + w);
    }

    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); this.bb = makeBoundingBox(position); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }
    public void setOldPosAndRot() { xo = getX(); yo = getY(); zo = getZ(); yRotO = yRot; xRotO = xRot; }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }
    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public void snapTo(BlockPos pos, float yRot, float xRot) { snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { snapTo(x, y, z); }
    @Nullable
    public Entity teleport(TeleportTransition transition) {
        // A new level is simply assigned to the same object. The game moves non-player entities to
        // another dimension by making a copy there and removing this one with CHANGED_DIMENSION.
        if (transition.newLevel() != null && transition.newLevel() != level) {
            level = transition.newLevel();
        }
        snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 add) { setDeltaMovement(deltaMovement.add(add)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); hasImpulse = true; }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Clamps the raw value to -90..90 without first reducing it modulo 360. So 370 becomes 90
     * here, where the game's 370 % 360 gives 10.
     */
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    /**
     * Returns the body yaw, and the setter drops its value. The game's base entity class returns 0
     * here, and only living entities keep a separate head yaw.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) {}
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    /**
     * partialTick is ignored, so the vector comes from the current rotation. The game interpolates
     * pitch and yaw from their previous values.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getXRot(), getYRot()); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }
    public Direction getDirection() {
        int i = (int) Math.floor(getYRot() / 90.0 + 0.5) & 3;
        return switch (i) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { this.fallDistance = 0.0; }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    /** Moves by the given motion with a plain ground check: a block that blocks motion under the feet stops a fall. */
    public void move(MoverType type, Vec3 motion) {
        // Only the single block just under the new position and the block at the new feet position
        // are checked. Any sideways hit cancels both x and z, and there is no ceiling check,
        // step-up or box sweep, unlike the game, which collides the bounding box axis by axis
        // against collision shapes.
        if (noPhysics) { setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z); return; }
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            motion = new Vec3(motion.x * stuckSpeedMultiplier.x, motion.y * stuckSpeedMultiplier.y, motion.z * stuckSpeedMultiplier.z);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        double nx = getX() + motion.x, ny = getY() + motion.y, nz = getZ() + motion.z;
        boolean landed = false;
        if (motion.y <= 0.0) {
            BlockPos below = BlockPos.containing(nx, ny - 1.0E-4, nz);
            if (blocksMotion(level.getBlockState(below)) && getY() >= below.getY() + 1.0 - 1.0E-4) {
                ny = below.getY() + 1.0;
                landed = true;
            }
        }
        BlockPos feet = BlockPos.containing(nx, ny + 1.0E-4, nz);
        horizontalCollision = blocksMotion(level.getBlockState(feet)) && !feet.equals(blockPosition);
        if (horizontalCollision) { nx = getX(); nz = getZ(); }
        setPos(nx, ny, nz);
        if (landed) {
            if (fallDistance > 0) checkFallDamage();
            setDeltaMovement(getDeltaMovement().x, 0.0, getDeltaMovement().z);
        } else if (motion.y < 0.0) {
            fallDistance -= motion.y;
        }
        this.onGround = landed;
    }

    protected void checkFallDamage() { resetFallDistance(); }

    protected static boolean blocksMotion(BlockState state) {
        return !state.getCollisionShape(null, null).isEmpty(); // no collision shape: air, liquids, fire, webs, plants
    }

    public void makeStuckInBlock(BlockState state, Vec3 multiplier) {
        resetFallDistance();
        this.stuckSpeedMultiplier = multiplier;
    }

    protected float getBlockSpeedFactor() {
        float here = speedFactorOf(level.getBlockState(blockPosition()));
        float below = speedFactorOf(level.getBlockState(getBlockPosBelowThatAffectsMyMovement()));
        return here == 1.0F ? below : here;
    }

    protected float getBlockJumpFactor() {
        float here = level.getBlockState(blockPosition()).is(Blocks.HONEY_BLOCK) ? 0.5F : 1.0F;
        float below = level.getBlockState(getBlockPosBelowThatAffectsMyMovement()).is(Blocks.HONEY_BLOCK) ? 0.5F : 1.0F;
        return here == 1.0F ? below : here;
    }

    private static float speedFactorOf(BlockState state) {
        return state.is(Blocks.SOUL_SAND) || state.is(Blocks.HONEY_BLOCK) ? 0.4F : 1.0F;
    }

    // ---------- ticking ----------
    public void tick() {
        baseTick();
        // The game's base tick only runs baseTick and leaves movement to subclasses. This stub
        // also moves every entity by its delta movement each tick.
        if (deltaMovement.lengthSqr() > 0.0) move(MoverType.SELF, deltaMovement);
    }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        wasInPowderSnow = isInPowderSnow;
        isInPowderSnow = false;
        checkInsideBlocks();
        if (isInWaterOrRain()) clearFire();
        if (isInLava()) { lavaHurt(); fallDistance *= 0.5; }
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
            } else {
                if (remainingFireTicks % 20 == 0 && !isInLava() && level instanceof ServerLevel sl) hurtServer(sl, damageSources().onFire(), 1.0F);
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /** Plain stand-in for blocks acting on an entity inside them (powder snow, cobweb, fire). */
    protected void checkInsideBlocks() {
        // Only the block at the entity's block position is tested, and its effects are hard-coded
        // here. The game calls entityInside on every block the bounding box overlaps.
        BlockState state = level.getBlockState(blockPosition());
        if (state.is(Blocks.POWDER_SNOW)) {
            makeStuckInBlock(state, new Vec3(0.9, 1.5, 0.9));
            setIsInPowderSnow(true);
        } else if (state.is(Blocks.COBWEB)) {
            makeStuckInBlock(state, new Vec3(0.25, 0.05, 0.25));
        } else if (state.is(Blocks.FIRE) && !fireImmune()) {
            if (remainingFireTicks <= 0) igniteForSeconds(8.0F); else setRemainingFireTicks(remainingFireTicks + 1);
            if (level instanceof ServerLevel sl) hurtServer(sl, damageSources().inFire(), 1.0F);
        }
    }

    public void lavaHurt() {
        if (!fireImmune()) {
            igniteForSeconds(15.0F);
            if (level instanceof ServerLevel sl) hurtServer(sl, damageSources().lava(), 4.0F);
        }
    }

    // ---------- environment ----------
    public boolean isInWater() { return level.getBlockState(blockPosition()).is(Blocks.WATER); }
    public boolean isUnderWater() { return level.getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).is(Blocks.WATER); }
    public boolean isInLava() { return level.getBlockState(blockPosition()).is(Blocks.LAVA); }
    public boolean isInRain() {
        BlockPos pos = blockPosition();
        return level.isRainingAt(pos) || level.isRainingAt(BlockPos.containing(getX(), getBoundingBox().maxY, getZ()));
    }
    public boolean isInWaterOrRain() { return isInWater() || isInRain(); }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * Follows the shift key. The game reports crouching from the entity's pose being CROUCHING.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }

    // ---------- fire and freezing ----------
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) Math.floor(seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void clearFire() { setRemainingFireTicks(Math.min(0, remainingFireTicks)); }
    public void extinguishFire() { clearFire(); }

    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public float getPercentFrozen() { return Math.min(ticksFrozen, getTicksRequiredToFreeze()) / (float) getTicksRequiredToFreeze(); }
    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }
    /**
     * Always true here. The game's base entity returns false for types in the freeze-immune entity
     * type tag.
     */
    public boolean canFreeze() { return true; }
    public void setIsInPowderSnow(boolean in) { this.isInPowderSnow = in; }

    // ---------- flags ----------
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }
    public boolean isCurrentlyGlowing() { return glowingTag; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public int getInvulnerableTime() { return invulnerableTime; }
    public void setInvulnerableTime(int ticks) { this.invulnerableTime = ticks; }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }

    // ---------- damage ----------
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }

    /**
     * Only GENERIC_KILL passes invulnerability, and the fire check uses a fixed list of types. The
     * game checks the bypasses-invulnerability tag and creative players, the is-fire tag, and the
     * type's fall-damage immunity.
     */
    protected boolean isInvulnerableToBase(DamageSource source) {
        if (isRemoved()) return true;
        if (invulnerable && !source.is(DamageTypes.GENERIC_KILL)) return true;
        return fireImmune() && isFireSource(source);
    }

    protected static boolean isFireSource(DamageSource source) {
        return source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.CAMPFIRE) || source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.LAVA) || source.is(DamageTypes.HOT_FLOOR);
    }

    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    public void handleEntityEvent(byte id) {}

    /** A player's right click on the entity; nothing happens unless a subclass says so. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---------- removal ----------
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    /**
     * Only records the reason and calls onRemoval. The game also ejects passengers and leaves its
     * vehicle when the reason destroys the entity, and tells the level callback, which drops the
     * entity from the level.
     */
    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        onRemoval(reason);
    }
    public void onRemoval(RemovalReason reason) {}

    // ---------- teams ----------
    @Nullable
    public PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public boolean isAlliedTo(@Nullable Entity other) { return other != null && isAlliedTo(other.getTeam()); }
    public boolean isAlliedTo(@Nullable Team team) { return getTeam() != null && getTeam().isAlliedTo(team); }

    public void playerTouch(net.minecraft.world.entity.player.Player player) {}

    // ---------- riding ----------
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    /**
     * Only clears this side. The game also removes this entity from the vehicle's passenger list.
     */
    public void stopRiding() { vehicle = null; }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle() && (vehicle != null || other.vehicle != null); }

    // ---------- sounds and drops ----------
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    @Nullable public ItemStack getWeaponItem() { return null; }

    // ---------- save / load ----------
    public boolean saveAsPassenger(ValueOutput output) { return save(output); }

    /**
     * Refuses any removed entity. The game's saveAsPassenger still saves one whose reason allows
     * saving, such as UNLOADED_TO_CHUNK, and its save skips entities riding a vehicle.
     */
    public boolean save(ValueOutput output) {
        if (isRemoved()) return false;
        net.minecraft.resources.Identifier key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (key != null) output.putString("id", key.toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        // Uses flat keys, a plain-text custom name and newline-joined tags. The game's format
        // instead uses lists for position, motion and rotation, an int-array UUID, a component
        // name and a tag list.
        output.putDouble("PosX", getX());
        output.putDouble("PosY", getY());
        output.putDouble("PosZ", getZ());
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putDouble("fall_distance", fallDistance);
        output.putInt("Fire", remainingFireTicks);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.putString("UUID", uuid.toString());
        if (customName != null) output.putString("CustomName", customName.getString());
        if (customNameVisible) output.putBoolean("CustomNameVisible", true);
        if (silent) output.putBoolean("Silent", true);
        if (noGravity) output.putBoolean("NoGravity", true);
        if (glowingTag) output.putBoolean("Glowing", true);
        output.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) output.putString("Tags", String.join("\n", tags));
        if (persistentData != null) output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        snapTo(input.getDoubleOr("PosX", getX()), input.getDoubleOr("PosY", getY()), input.getDoubleOr("PosZ", getZ()),
                input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        fallDistance = input.getDoubleOr("fall_distance", 0.0);
        remainingFireTicks = input.getIntOr("Fire", 0);
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) {
            try { uuid = UUID.fromString(id); } catch (IllegalArgumentException ignored) { }
        }
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        silent = input.getBooleanOr("Silent", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        glowingTag = input.getBooleanOr("Glowing", false);
        ticksFrozen = input.getIntOr("TicksFrozen", 0);
        tags.clear();
        String t = input.getStringOr("Tags", "");
        if (!t.isEmpty()) for (String s : t.split("\n")) tags.add(s);
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> persistentData = tag);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {}
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
