// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import org.jetbrains.annotations.Nullable;

/** Memories by type, each with an optional time to live (counted down by tick()), and the active activity. */
public class Brain<E extends LivingEntity> {
    private static final long NO_EXPIRY = Long.MAX_VALUE;
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> timeToLive = new HashMap<>();
    private Activity activeActivity = Activity.IDLE;

    public Brain() {}

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return memories.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
        timeToLive.remove(type);
    }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) { setMemoryInternal(type, value, NO_EXPIRY); }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) { setMemory(type, value.orElse(null)); }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) { setMemoryInternal(type, value, ttl); }

    private void setMemoryInternal(MemoryModuleType<?> type, @Nullable Object value, long ttl) {
        if (value == null || value instanceof java.util.Collection<?> c && c.isEmpty()) {
            eraseMemory(type);
            return;
        }
        memories.put(type, value);
        timeToLive.put(type, ttl);
    }

    public long getTimeUntilExpiry(MemoryModuleType<?> type) { return timeToLive.getOrDefault(type, 0L); }

    /** Counts every timed memory down and forgets it when its time runs out. */
    public void tick() {
        timeToLive.replaceAll((type, ttl) -> ttl == NO_EXPIRY ? ttl : ttl - 1);
        timeToLive.entrySet().removeIf(e -> {
            if (e.getValue() <= 0) { memories.remove(e.getKey()); return true; }
            return false;
        });
    }

    /** The stand-in registers no activity requirements, so the first activity given becomes active. */
    public void setActiveActivityToFirstValid(List<Activity> activities) {
        if (!activities.isEmpty()) setActiveActivityIfPossible(activities.get(0));
    }

    public void setActiveActivityIfPossible(Activity activity) { this.activeActivity = activity; }

    public boolean isActive(Activity activity) { return activeActivity == activity; }

    public Optional<Activity> getActiveNonCoreActivity() { return Optional.ofNullable(activeActivity); }
}
