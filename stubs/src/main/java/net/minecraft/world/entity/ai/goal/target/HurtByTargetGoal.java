// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

/** Targets whoever last hurt the mob; optionally alerts nearby mobs of the same class. */
public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    public boolean canUse() {
        int stamp = this.mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = this.mob.getLastHurtByMob();
        if (stamp == this.timestamp || attacker == null) return false;
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) return false;
        }
        return this.canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.targetMob = this.mob.getTarget();
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        if (this.alertSameType) this.alertOthers();
        super.start();
    }

    protected void alertOthers() {
        double range = this.getFollowDistance();
        AABB box = AABB.unitCubeFromLowerCorner(this.mob.position()).inflate(range, 10.0, range);
        List<? extends Mob> others = this.mob.level().getEntitiesOfClass(this.mob.getClass(), box);
        for (Mob other : others) {
            // Unlike the game, this stub has no owner check: a tamable mob alerts nearby mobs of
            // its class whether or not they share its owner.
            if (this.mob == other || other.getTarget() != null || this.mob.getLastHurtByMob() == null) continue;
            if (other.isAlliedTo(this.mob.getLastHurtByMob())) continue;
            boolean ignored = false;
            for (Class<?> type : this.toIgnoreAlert) {
                if (other.getClass() == type) { ignored = true; break; }
            }
            if (!ignored) this.alertOther(other, this.mob.getLastHurtByMob());
        }
    }

    protected void alertOther(Mob mob, LivingEntity target) { mob.setTarget(target); }
}
