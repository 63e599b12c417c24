// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

/** While holding a bow: approach to attack radius, draw for 20 ticks, shoot with the draw power, wait the interval. */
public class RangedBowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public void setMinAttackInterval(int interval) { this.attackIntervalMin = interval; }

    public boolean canUse() { return this.mob.getTarget() != null && this.isHoldingBow(); }

    protected boolean isHoldingBow() {
        return this.mob.getMainHandItem().getItem() instanceof BowItem || this.mob.getOffhandItem().getItem() instanceof BowItem;
    }

    public boolean canContinueToUse() { return (this.canUse() || !this.mob.getNavigation().isDone()) && this.isHoldingBow(); }

    public void start() { this.mob.setAggressive(true); }

    public void stop() {
        this.mob.setAggressive(false);
        this.seeTime = 0;
        this.attackTime = -1;
        this.mob.stopUsingItem();
    }

    public boolean requiresUpdateEveryTick() { return true; }

    public void tick() {
        LivingEntity target = this.mob.getTarget();
        if (target == null) return;
        double d = this.mob.distanceToSqr(target.getX(), target.getY(), target.getZ());
        // This stub has no strafing and no line-of-sight check; the game's goal strafes around a
        // target in range and draws or releases only while the target is visible.
        this.seeTime++;
        if (d <= this.attackRadiusSqr && this.seeTime >= 20) this.mob.getNavigation().stop();
        else this.mob.getNavigation().moveTo(target, this.speedModifier);
        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (this.mob.isUsingItem()) {
            int ticks = this.mob.getTicksUsingItem();
            if (ticks >= 20) {
                this.mob.stopUsingItem();
                this.mob.performRangedAttack(target, getPowerForTime(ticks));
                this.attackTime = this.attackIntervalMin;
            }
        } else if (--this.attackTime <= 0 && this.seeTime >= -60) {
            this.mob.startUsingItem(this.mob.getMainHandItem().getItem() instanceof BowItem ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        }
    }

    private static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }
}
