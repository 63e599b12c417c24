// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();
    void setRemainingPersistentAngerTime(int ticks);
    @Nullable UUID getPersistentAngerTarget();
    void setPersistentAngerTarget(@Nullable UUID target);
    void startPersistentAngerTimer();

    void setLastHurtByMob(@Nullable LivingEntity entity);
    void setTarget(@Nullable LivingEntity target);
    boolean canAttack(LivingEntity target);
    @Nullable LivingEntity getTarget();

    default void addPersistentAngerSaveData(ValueOutput output) {
        output.putInt("AngerTime", this.getRemainingPersistentAngerTime());
        if (this.getPersistentAngerTarget() != null) output.putString("AngryAt", this.getPersistentAngerTarget().toString());
    }

    /**
     * The game's version also takes the level and, when the saved anger target is loaded, restores
     * it as the last attacker; this stub only reads the two fields.
     */
    default void readPersistentAngerSaveData(ValueInput input) {
        this.setRemainingPersistentAngerTime(input.getIntOr("AngerTime", 0));
        this.setPersistentAngerTarget(input.getString("AngryAt").map(UUID::fromString).orElse(null));
    }

    /** Counts the anger timer down; when it runs out with no live target, anger ends. */
    default void updatePersistentAnger(ServerLevel level, boolean updateAnger) {
        LivingEntity target = this.getTarget();
        UUID angerTarget = this.getPersistentAngerTarget();
        if ((target == null || target.isDeadOrDying()) && angerTarget != null && level.getEntity(angerTarget) instanceof Mob) {
            this.stopBeingAngry();
        } else {
            if (target != null && !java.util.Objects.equals(angerTarget, target.getUUID())) {
                this.setPersistentAngerTarget(target.getUUID());
                this.startPersistentAngerTimer();
            }
            // The game also keeps counting down while the target is not a player, even when
            // updateAnger is true; this stub lacks that player check, so any live target pauses
            // the timer.
            if (this.getRemainingPersistentAngerTime() > 0 && (target == null || !updateAnger)) {
                this.setRemainingPersistentAngerTime(this.getRemainingPersistentAngerTime() - 1);
                if (this.getRemainingPersistentAngerTime() == 0) this.stopBeingAngry();
            }
        }
    }

    default boolean isAngryAt(LivingEntity entity, ServerLevel level) {
        if (!this.canAttack(entity)) return false;
        if (entity.getType() == EntityType.PLAYER && this.isAngryAtAllPlayers(level)) return true;
        return entity.getUUID().equals(this.getPersistentAngerTarget());
    }

    /** Needs the universalAnger game rule, which is off by default; the stand-in keeps no game rules, so it stays off. */
    default boolean isAngryAtAllPlayers(ServerLevel level) { return false; }

    default boolean isAngry() { return this.getRemainingPersistentAngerTime() > 0; }

    default void forgetCurrentTargetAndRefreshUniversalAnger() {
        this.setLastHurtByMob(null);
        this.setPersistentAngerTarget(null);
        this.setTarget(null);
        this.setRemainingPersistentAngerTime(0);
    }

    default void stopBeingAngry() {
        this.setLastHurtByMob(null);
        this.setPersistentAngerTarget(null);
        this.setTarget(null);
        this.setRemainingPersistentAngerTime(0);
    }
}
