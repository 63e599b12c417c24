// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Keeps the mob's target while it is alive, attackable, not an ally and within follow range. (No line-of-sight checks.) */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    @Nullable protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;

    public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) target = this.targetMob;
        if (target == null || !target.isAlive()) return false;
        if (!this.mob.canAttack(target)) return false;
        if (this.mob.isAlliedTo(target)) return false;
        double range = this.getFollowDistance();
        if (this.mob.distanceToSqr(target) > range * range) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        this.mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        AttributeInstance range = this.mob.getAttribute(Attributes.FOLLOW_RANGE);
        return range == null ? 16.0 : range.getValue();
    }

    public void start() {}

    public void stop() {
        this.mob.setTarget(null);
        this.targetMob = null;
    }

    /** Alive, not the mob itself, attackable by it, not allied, within follow range, not a creative/spectator player. */
    protected boolean canAttack(@Nullable LivingEntity target) {
        if (target == null || target == this.mob || !target.isAlive()) return false;
        if (!this.mob.canAttack(target) || this.mob.isAlliedTo(target)) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        double range = this.getFollowDistance();
        return this.mob.distanceToSqr(target) <= range * range;
    }

    public TargetGoal setUnseenMemoryTicks(int ticks) {
        this.unseenMemoryTicks = ticks;
        return this;
    }
}
