// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A level: entities (by id and UUID), block states per position (absent = air), block entities, time and weather.
 * Sounds, particles, entity events, level events and explosions are only recorded (no client).
 */
public abstract class Level implements LevelReader {
    /**
     * Every level here spans the same fixed build range, Y -64 to 319, whereas the game reads the
     * minimum Y and the height from each dimension's type.
     */
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;

    public final RandomSource random = RandomSource.create();
    protected final boolean isClientSide;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    @Nullable
    protected RegistryAccess registryAccess;
    @Nullable
    private DamageSources damageSources;
    private final Scoreboard scoreboard = new Scoreboard();
    private final WorldBorder worldBorder = new WorldBorder();

    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public record SoundRecord(@Nullable Entity except, @Nullable Entity source, Vec3 position, Holder<SoundEvent> sound,
                              SoundSource soundSource, float volume, float pitch) {}

    public record ParticleRecord(ParticleOptions options, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                                 int count, double xDist, double yDist, double zDist, double speed) {}

    public record EntityEventRecord(Entity entity, byte event) {}

    public record LevelEventRecord(@Nullable Entity source, int type, BlockPos pos, int data) {}

    public record ExplosionRecord(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {}

    public final List<SoundRecord> sounds = new ArrayList<>();
    public final List<ParticleRecord> particles = new ArrayList<>();
    public final List<EntityEventRecord> entityEvents = new ArrayList<>();
    public final List<LevelEventRecord> levelEvents = new ArrayList<>();
    public final List<ExplosionRecord> explosions = new ArrayList<>();

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    protected Level(boolean isClientSide, @Nullable RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() { return isClientSide; }

    public RandomSource getRandom() { return random; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    // ---------------------------------------------------------------- time and weather

    public long getGameTime() { return gameTime; }

    public void setGameTime(long time) { this.gameTime = time; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    /**
     * partialTick is ignored by both the rain and the thunder getters, so they return exactly what
     * the setters stored; the game interpolates between the previous tick's level and the current
     * one.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }

    public void setRainLevel(float level) { this.rainLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    public float getThunderLevel(float partialTick) { return thunderLevel * rainLevel; }

    public void setThunderLevel(float level) { this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }

    /**
     * The game also requires a dimension with skylight and no ceiling before it reports thunder;
     * this stub looks only at the thunder level.
     */
    public boolean isThundering() { return getThunderLevel(1.0F) > 0.9F; }

    /** Vanilla overworld sky darkening (0 at noon .. 11 at midnight), made darker by rain and thunder. */
    public int getSkyDarken() {
        double frac = (dayTime / 24000.0 - 0.25) - Math.floor(dayTime / 24000.0 - 0.25);
        double smooth = 0.5 - Math.cos(frac * Math.PI) / 2.0;
        float timeOfDay = (float) (frac * 2.0 + smooth) / 3.0F;
        double rain = 1.0 - getRainLevel(1.0F) * 5.0F / 16.0;
        double thunder = 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0;
        double light = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(timeOfDay * (Math.PI * 2))));
        return (int) ((1.0 - light * rain * thunder) * 11.0);
    }

    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    public boolean isRainingAt(BlockPos pos) {
        // The game also requires the biome at pos to have rain as its precipitation, so snowy or
        // dry biomes count as not raining there; no biome is consulted here.
        return isRaining() && canSeeSky(pos);
    }

    // ---------------------------------------------------------------- blocks

    public int getMinY() { return MIN_Y; }

    public int getMaxY() { return MIN_Y + HEIGHT - 1; }

    public int getHeight() { return HEIGHT; }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /**
     * flags is ignored here, so no neighbour updates, shape updates or client sync happen, while
     * the game uses its bits to choose which of those to run. Beyond storing the state, only the
     * block-entity swap and the place and remove hooks below run.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);

        BlockEntity oldBe = blockEntities.get(key);
        if (oldBe != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            oldBe.preRemoveSideEffects(key, old);
            removeBlockEntity(key);
            oldBe = null;
        }
        if (state.getBlock() instanceof EntityBlock eb) {
            if (oldBe == null) {
                BlockEntity be = eb.newBlockEntity(key, state);
                if (be != null) setBlockEntity(be);
            } else {
                oldBe.setBlockState(state);
            }
        }
        if (old.getBlock() != state.getBlock() && this instanceof ServerLevel sl) old.getBlock().onRemovedInternal(old, sl, key);
        state.getBlock().onPlaceInternal(state, this, key, old);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
    }

    /**
     * dropBlock is ignored, so nothing is dropped, and the 2001 level event carries data 0 where
     * the game passes the id of the broken state.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(null, 2001, pos, 0);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /**
     * Does nothing here; on a server the game sends the changed block to the clients that are
     * watching it.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinY();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top && type.isOpaque().test(e.getValue())) top = p.getY() + 1;
        }
        return top;
    }

    @Override
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** True when no block with a collision shape overlaps the box (and the box is inside the world border). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        if (!worldBorder.isWithinBounds(box)) return false;
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() < x0 || p.getX() > x1 || p.getY() < y0 || p.getY() > y1 || p.getZ() < z0 || p.getZ() > z1) continue;
            if (!e.getValue().getCollisionShape(this, p).isEmpty()) return false;
        }
        return true;
    }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    // ---------------------------------------------------------------- entities

    /** Adds the entity after posting EntityJoinLevelEvent; a cancelled event keeps it out. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        Entity existing = entitiesByUuid.get(entity.getUUID());
        if (existing != null && existing != entity && isLive(existing)) return false;
        if (existing == entity && entitiesById.containsKey(entity.getId())) return false;
        EntityJoinLevelEvent event = new EntityJoinLevelEvent(entity, this);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** An entity stays in this level until it is removed or has moved to another level. */
    private boolean isLive(Entity e) { return !e.isRemoved() && e.level() == this; }

    protected void purgeRemovedEntities() {
        entitiesById.values().removeIf(e -> !isLive(e));
        entitiesByUuid.values().removeIf(e -> !isLive(e));
    }

    /** Entities currently in the level (removed ones are skipped). */
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (isLive(e)) out.add(e);
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || !isLive(e) ? null : e;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || !isLive(e) ? null : e;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!isLive(e) || !clazz.isInstance(e)) continue;
            T t = clazz.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntitiesOfClass(clazz, box, e -> !e.isSpectator());
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e == except || !isLive(e)) continue;
            if (e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> !e.isSpectator());
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof Player p && isLive(p)) out.add(p);
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (uuid.equals(p.getUUID())) return p;
        return null;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter) {
        double best = -1.0;
        Player nearest = null;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        // creativePlayers is ignored, so only spectators are skipped; the game, given true, skips
        // creative players as well.
        return getNearestPlayer(x, y, z, maxDistance, e -> !e.isSpectator());
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    public void broadcastEntityEvent(Entity entity, byte event) { entityEvents.add(new EntityEventRecord(entity, event)); }

    public void levelEvent(@Nullable Entity source, int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEventRecord(source, type, pos.immutable(), data));
    }

    public void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }

    // ---------------------------------------------------------------- sounds and particles

    /** Plays a sound at a position; posts the cancellable PlayLevelSoundEvent.AtPosition first. */
    public void playSeededSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                                float volume, float pitch, long seed) {
        PlayLevelSoundEvent.AtPosition event = new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), sound, source, volume, pitch);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || event.getSound() == null) return;
        sounds.add(new SoundRecord(except, null, new Vec3(x, y, z), event.getSound(), event.getSource(), event.getNewVolume(), event.getNewPitch()));
    }

    /** Plays a sound at an entity; posts the cancellable PlayLevelSoundEvent.AtEntity first. */
    public void playSeededSound(@Nullable Entity except, Entity sourceEntity, Holder<SoundEvent> sound, SoundSource source,
                                float volume, float pitch, long seed) {
        PlayLevelSoundEvent.AtEntity event = new PlayLevelSoundEvent.AtEntity(sourceEntity, sound, source, volume, pitch);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || event.getSound() == null) return;
        sounds.add(new SoundRecord(except, sourceEntity, sourceEntity.position(), event.getSound(), event.getSource(), event.getNewVolume(), event.getNewPitch()));
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSeededSound(except, x, y, z, sound, source, volume, pitch, random.nextLong());
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, Entity sourceEntity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(except, sourceEntity, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch, random.nextLong());
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new ParticleRecord(options, false, false, x, y, z, 0, xSpeed, ySpeed, zSpeed, 1.0));
    }

    public void addParticle(ParticleOptions options, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new ParticleRecord(options, overrideLimiter, alwaysShow, x, y, z, 0, xSpeed, ySpeed, zSpeed, 1.0));
    }

    // ---------------------------------------------------------------- explosions

    /**
     * A plain explosion: entities within twice the radius take vanilla-formula damage (full exposure) and are pushed away;
     * unless the interaction is NONE, blocks within the radius that are not liquids and not blast-proof are removed
     * (TNT among them is primed).
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explosions.add(new ExplosionRecord(source, x, y, z, radius, interaction));
        if (!(this instanceof ServerLevel server)) return;
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, 1.0F);
        // TRIGGER leaves blocks alone just as NONE does. MOB breaks blocks here without the
        // mobGriefing game rule that the game consults for it, and removed blocks drop no items.
        if (interaction != ExplosionInteraction.NONE && interaction != ExplosionInteraction.TRIGGER) {
            int r = (int) Math.ceil(radius);
            BlockPos center = BlockPos.containing(x, y, z);
            List<BlockPos> hit = new ArrayList<>();
            for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
                BlockPos p = e.getKey();
                BlockState st = e.getValue();
                if (Math.abs(p.getX() - center.getX()) > r || Math.abs(p.getY() - center.getY()) > r || Math.abs(p.getZ() - center.getZ()) > r) continue;
                double dx = p.getX() + 0.5 - x, dy = p.getY() + 0.5 - y, dz = p.getZ() + 0.5 - z;
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                if (st.isAir() || st.liquid() || st.getBlock().properties().explosionResistance >= 1200.0F) continue;
                hit.add(p);
            }
            for (BlockPos p : hit) {
                BlockState st = getBlockState(p);
                if (st.getBlock() instanceof TntBlock) TntBlock.prime(this, p);
                setBlock(p, getFluidState(p).createLegacyBlock(), Block.UPDATE_ALL);
            }
        }
        double diameter = radius * 2.0;
        AABB box = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        Entity attacker = source;
        if (source instanceof PrimedTnt tnt) attacker = tnt.getOwner();
        else if (source instanceof Projectile proj) attacker = proj.getOwner();
        for (Entity e : getEntities(null, box, en -> true)) {
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / diameter;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
            e.hurtServer(server, damageSources().explosion(source, attacker), damage);
            Vec3 dir = new Vec3(e.getX() - x, (e instanceof LivingEntity le ? le.getEyeY() : e.getY()) - y, e.getZ() - z);
            if (dir.length() > 1.0E-4) e.setDeltaMovement(e.getDeltaMovement().add(dir.normalize().scale(impact)));
        }
    }
}
