// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

/** The server-side level. Build it with {@code new ServerLevel(server)} (or {@code new ServerLevel()} for a fresh server). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<PlacedStructure> structures = new ArrayList<>();
    private boolean tickDayTime = true;

    private record PlacedStructure(TagKey<Structure> tag, BlockPos pos) {}

    public ServerLevel(MinecraftServer server) {
        super(false, server.registryAccess());
        this.server = server;
        server.addLevel(this);
    }

    public ServerLevel() { this(new MinecraftServer()); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public Scoreboard getScoreboard() { return server.getScoreboard(); }

    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        return registryAccess != null ? registryAccess : server.registryAccess();
    }

    public void setDayTimeTicking(boolean tick) { this.tickDayTime = tick; }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /** Adds an entity and its passengers (the stand-in has no passengers beyond the entity itself). */
    public void addFreshEntityWithPassengers(Entity entity) { addFreshEntity(entity); }

    /** Adds an entity that moved here from another level (dimension change). */
    public boolean addDuplicateEntity(Entity entity) { return addFreshEntity(entity); }

    public boolean addWithUUID(Entity entity) { return addFreshEntity(entity); }

    // ---------------------------------------------------------------- particles (recorded only)

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        return sendParticles(type, false, false, x, y, z, count, xDist, yDist, zDist, speed);
    }

    public <T extends ParticleOptions> int sendParticles(T type, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z,
                                                         int count, double xDist, double yDist, double zDist, double speed) {
        // Records the call instead of sending any packet to clients; only the returned count of
        // players within 32 blocks, or 512 with overrideLimiter, is computed.
        particles.add(new ParticleRecord(type, overrideLimiter, alwaysShow, x, y, z, count, xDist, yDist, zDist, speed));
        double range = overrideLimiter ? 512.0 : 32.0;
        int sent = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < range * range) sent++;
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean overrideLimiter, boolean alwaysShow,
                                                             double x, double y, double z, int count,
                                                             double xDist, double yDist, double zDist, double speed) {
        particles.add(new ParticleRecord(type, overrideLimiter, alwaysShow, x, y, z, count, xDist, yDist, zDist, speed));
        double range = overrideLimiter ? 512.0 : 32.0;
        return player.level() == this && player.distanceToSqr(x, y, z) < range * range;
    }

    // ---------------------------------------------------------------- structures

    /** Places a structure carrying the given tag at a position, for findNearestMapStructure. */
    public void addStructure(TagKey<Structure> tag, BlockPos pos) { structures.add(new PlacedStructure(tag, pos.immutable())); }

    /** Nearest placed structure with the tag within {@code searchRadius} chunks (horizontal distance), or null. */
    @Nullable
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        // Unlike the game, which searches world-generation structure placements, this finds only
        // structures added through addStructure, ignores skipKnownStructures, and limits the
        // search to a square reaching searchRadius times 16 blocks each way.
        double limit = searchRadius * 16.0;
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (PlacedStructure s : structures) {
            if (!s.tag().equals(tag)) continue;
            double dx = s.pos().getX() - pos.getX(), dz = s.pos().getZ() - pos.getZ();
            if (Math.abs(dx) > limit || Math.abs(dz) > limit) continue;
            double d = dx * dx + dz * dz;
            if (d < bestD) {
                bestD = d;
                best = s.pos();
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- ticking

    public void tick() { tick(() -> true); }

    /**
     * One level tick: LevelTickEvent.Pre, game and day time advance, every entity ticks between EntityTickEvent.Pre/Post
     * (players also between PlayerTickEvent.Pre/Post), block entities tick through their block's ticker, queued server
     * tasks run, then LevelTickEvent.Post.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, this));
        gameTime++;
        if (tickDayTime) dayTime++;

        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this) continue;
            Object pre = NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            if (pre instanceof ICancellableEvent c && c.isCanceled()) continue;
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            entity.tick();
            if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        purgeRemovedEntities();

        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, state, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }

        // Unlike the game, where the server runs its queued tasks and counts its tick once per
        // server tick, each level tick drains the queue and raises the tick count. With two
        // levels, one tickServer call therefore adds two to getTickCount.
        server.runQueuedTasks();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, this));
    }
}
