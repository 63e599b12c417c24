// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal with its priority and running state, as the GoalSelector keeps it. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) { return this.isInterruptable() && other.getPriority() < this.getPriority(); }

    public boolean canUse() { return this.goal.canUse(); }
    public boolean canContinueToUse() { return this.goal.canContinueToUse(); }
    public boolean isInterruptable() { return this.goal.isInterruptable(); }

    public void start() {
        if (!this.isRunning) {
            this.isRunning = true;
            this.goal.start();
        }
    }

    public void stop() {
        if (this.isRunning) {
            this.isRunning = false;
            this.goal.stop();
        }
    }

    public boolean requiresUpdateEveryTick() { return this.goal.requiresUpdateEveryTick(); }
    public void tick() { this.goal.tick(); }
    public void setFlags(EnumSet<Flag> flags) { this.goal.setFlags(flags); }
    public EnumSet<Flag> getFlags() { return this.goal.getFlags(); }
    public boolean isRunning() { return this.isRunning; }
    public int getPriority() { return this.priority; }
    public Goal getGoal() { return this.goal; }
}
