// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Goals by priority. Each tick: running goals whose flag is disabled or that can't continue stop; then each idle goal
 * whose flags are all free or held by a lower-priority (higher number) interruptible goal and that can be used takes
 * those flags (stopping their holders) and starts; then running goals tick.
 */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        public boolean canUse() { return false; }
    });
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { this.availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (filter.test(wrapped.getGoal()) && wrapped.isRunning()) wrapped.stop();
        }
        this.availableGoals.removeIf(wrapped -> filter.test(wrapped.getGoal()));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (wrapped.getGoal() == goal && wrapped.isRunning()) wrapped.stop();
        }
        this.availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.getFlags()) if (flags.contains(flag)) return true;
        return false;
    }

    private static boolean goalCanBeReplacedForAllFlags(WrappedGoal goal, Map<Goal.Flag, WrappedGoal> locked) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (!locked.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) return false;
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (wrapped.isRunning() && (goalContainsAnyFlags(wrapped, this.disabledFlags) || !wrapped.canContinueToUse())) wrapped.stop();
        }
        this.lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (!wrapped.isRunning() && !goalContainsAnyFlags(wrapped, this.disabledFlags)
                    && goalCanBeReplacedForAllFlags(wrapped, this.lockedFlags) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal holder = this.lockedFlags.getOrDefault(flag, NO_GOAL);
                    holder.stop();
                    this.lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (wrapped.isRunning() && (tickAllRunning || wrapped.requiresUpdateEveryTick())) wrapped.tick();
        }
    }

    public Set<WrappedGoal> getAvailableGoals() { return this.availableGoals; }

    public void disableControlFlag(Goal.Flag flag) { this.disabledFlags.add(flag); }

    public void enableControlFlag(Goal.Flag flag) { this.disabledFlags.remove(flag); }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) this.enableControlFlag(flag);
        else this.disableControlFlag(flag);
    }
}
