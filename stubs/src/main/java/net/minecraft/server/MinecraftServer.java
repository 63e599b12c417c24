// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.Scoreboard;
import org.jetbrains.annotations.Nullable;

/** The server: its levels (the first one made is the overworld), scoreboard, player list and a queue of tasks. */
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList(this);
    @Nullable
    private RegistryAccess registryAccess;
    private int tickCount;

    public MinecraftServer() { this(null); }

    public MinecraftServer(@Nullable RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public void setRegistryAccess(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public void addLevel(ServerLevel level) { if (!levels.contains(level)) levels.add(level); }

    @Nullable
    public ServerLevel overworld() { return levels.isEmpty() ? null : levels.get(0); }

    public Iterable<ServerLevel> getAllLevels() { return levels; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public PlayerList getPlayerList() { return playerList; }

    public int getTickCount() { return tickCount; }

    /** Queues a task; it runs on the next level tick (see ServerLevel.tick). */
    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    /** Runs the tasks queued so far (tasks queued while running wait for the next call). */
    public void runQueuedTasks() {
        List<Runnable> batch;
        synchronized (tasks) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        tickCount++;
        for (Runnable r : batch) r.run();
    }

    /** Ticks every level once. */
    public void tickServer() {
        for (ServerLevel level : new ArrayList<>(levels)) level.tick();
    }
}
