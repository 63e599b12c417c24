// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/** Chases the target and hits it (doHurtTarget) every 20 ticks while within melee reach. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;
    private long lastCanUseCheck;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * A live target is enough here. The game's goal also asks the navigation for a path to the
     * target and, when it gets none, starts only if the target is already within melee reach.
     */
    public boolean canUse() {
        long time = this.mob.level().getGameTime();
        if (time - this.lastCanUseCheck < 20L) return false;
        this.lastCanUseCheck = time;
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive();
    }

    public boolean canContinueToUse() {
        LivingEntity target = this.mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        // The game's goal returns the navigation result directly in this case, skipping the player
        // check below. It also stops when the target stands outside the mob's restriction area,
        // which is never checked here.
        if (!this.followingTargetEvenIfNotSeen && this.mob.getNavigation().isDone()) return false;
        return !(target instanceof Player player) || !player.isSpectator() && !player.isCreative();
    }

    public void start() {
        LivingEntity target = this.mob.getTarget();
        if (target != null) this.mob.getNavigation().moveTo(target, this.speedModifier);
        this.mob.setAggressive(true);
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    public void stop() {
        LivingEntity target = this.mob.getTarget();
        if (target instanceof Player player && (player.isSpectator() || player.isCreative())) this.mob.setTarget(null);
        this.mob.setAggressive(false);
        this.mob.getNavigation().stop();
    }

    public boolean requiresUpdateEveryTick() { return true; }

    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) return;
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);
        // The path is redone every 4 to 10 ticks whatever happens. The game's goal redoes it only
        // when the target is seen (or followed unseen) and has moved or a small random chance
        // hits, and it adds delay for far targets and failed paths.
        if (this.ticksUntilNextPathRecalculation == 0) {
            this.ticksUntilNextPathRecalculation = 4 + this.mob.getRandom().nextInt(7);
            this.mob.getNavigation().moveTo(target, this.speedModifier);
        }
        this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
        this.checkAndPerformAttack(target);
    }

    protected void checkAndPerformAttack(LivingEntity target) {
        if (this.canPerformAttack(target)) {
            this.resetAttackCooldown();
            this.mob.swing(InteractionHand.MAIN_HAND);
            if (this.mob.level() instanceof ServerLevel level) this.mob.doHurtTarget(level, target);
        }
    }

    protected void resetAttackCooldown() { this.ticksUntilNextAttack = this.adjustedTickDelay(20); }
    protected boolean isTimeToAttack() { return this.ticksUntilNextAttack <= 0; }
    protected boolean canPerformAttack(LivingEntity target) { return this.isTimeToAttack() && this.mob.isWithinMeleeAttackRange(target); }
    protected int getTicksUntilNextAttack() { return this.ticksUntilNextAttack; }
    protected int getAttackInterval() { return this.adjustedTickDelay(20); }
}
