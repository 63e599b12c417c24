// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Under the universalAnger game rule, forgets a player attacker after a while. The rule is off by default and the
 * stand-in keeps no game rules, so this goal never starts.
 */
public class ResetUniversalAngerTargetGoal<T extends Mob & NeutralMob> extends Goal {
    private static final boolean UNIVERSAL_ANGER_RULE = false;
    private final T mob;
    private final boolean alertOthersOfSameType;
    private int lastHurtByPlayerTimestamp;

    public ResetUniversalAngerTargetGoal(T mob, boolean alertOthersOfSameType) {
        this.mob = mob;
        this.alertOthersOfSameType = alertOthersOfSameType;
    }

    public boolean canUse() { return UNIVERSAL_ANGER_RULE && this.wasHurtByPlayer(); }

    private boolean wasHurtByPlayer() {
        return this.mob.getLastHurtByMob() != null && this.mob.getLastHurtByMob().getType() == EntityType.PLAYER
                && this.mob.getLastHurtByMobTimestamp() > this.lastHurtByPlayerTimestamp;
    }

    public void start() {
        this.lastHurtByPlayerTimestamp = this.mob.getLastHurtByMobTimestamp();
        this.mob.forgetCurrentTargetAndRefreshUniversalAnger();
        if (this.alertOthersOfSameType) {
            AABB box = AABB.unitCubeFromLowerCorner(this.mob.position()).inflate(16.0, 10.0, 16.0);
            List<? extends Mob> others = this.mob.level().getEntitiesOfClass(this.mob.getClass(), box);
            for (Mob other : others) {
                if (other != this.mob && other instanceof NeutralMob neutral) neutral.forgetCurrentTargetAndRefreshUniversalAnger();
            }
        }
        super.start();
    }
}
