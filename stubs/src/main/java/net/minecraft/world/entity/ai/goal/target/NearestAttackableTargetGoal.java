// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** Every randomInterval ticks on average, picks the nearest attackable entity of the class that passes the selector. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private static final int DEFAULT_RANDOM_INTERVAL = 10;
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected LivingEntity target;
    @Nullable private final TargetingConditions.Selector selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, TargetingConditions.Selector selector) {
        this(mob, targetType, DEFAULT_RANDOM_INTERVAL, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable TargetingConditions.Selector selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) return false;
        this.findTarget();
        return this.target != null;
    }

    protected AABB getTargetSearchArea(double range) { return this.mob.getBoundingBox().inflate(range, range, range); }

    protected void findTarget() {
        this.target = null;
        // The stub checks candidates only with canAttack and the selector, so mustSee and
        // mustReach change nothing; the game also requires the target to be visible when mustSee
        // is set and reachable when mustReach is set.
        if (!(this.mob.level() instanceof ServerLevel level)) return;
        double best = Double.MAX_VALUE;
        for (T candidate : level.getEntitiesOfClass(this.targetType, this.getTargetSearchArea(this.getFollowDistance()))) {
            if (!this.canAttack(candidate)) continue;
            if (this.selector != null && !this.selector.test(candidate, level)) continue;
            double d = this.mob.distanceToSqr(candidate);
            if (d < best) {
                best = d;
                this.target = candidate;
            }
        }
    }

    public void start() {
        this.mob.setTarget(this.target);
        super.start();
    }

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
}
