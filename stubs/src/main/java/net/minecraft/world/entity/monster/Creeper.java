// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private static final int EXPLOSION_RADIUS = 3;
    private boolean powered;
    private boolean ignited;
    private int swellDir = -1;
    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /**
     * Unlike the game, the stub has no goal to avoid ocelots and cats, so a creeper here never
     * flees from them.
     */
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SwellGoal(this));
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    public boolean isPowered() { return powered; }
    public void setPowered(boolean powered) { this.powered = powered; }
    public boolean isIgnited() { return ignited; }
    public void ignite() { this.ignited = true; }
    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { this.swellDir = dir; }

    /** Swells while the swell direction is up (or once ignited); at full swell it explodes and is gone. */
    public void tick() {
        if (this.isAlive()) {
            if (this.ignited) this.setSwellDir(1);
            this.swell = Math.max(0, this.swell + this.swellDir);
            if (this.swell >= MAX_SWELL) {
                this.swell = MAX_SWELL;
                this.explodeCreeper();
            }
        }
        super.tick();
    }

    private void explodeCreeper() {
        if (this.level() instanceof ServerLevel level) {
            float factor = this.powered ? 2.0F : 1.0F;
            this.dead = true;
            level.explode(this, this.getX(), this.getY(), this.getZ(), EXPLOSION_RADIUS * factor, Level.ExplosionInteraction.MOB);
            // The game also leaves a lingering cloud of the creeper's active potion effects after
            // the blast; this stub spawns none.
            this.discard();
        }
    }

    /** Swells while the target is within 3 blocks; stops swelling when it is more than 7 blocks away. */
    static class SwellGoal extends Goal {
        private final Creeper creeper;

        SwellGoal(Creeper creeper) {
            this.creeper = creeper;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        public boolean canUse() {
            LivingEntity target = this.creeper.getTarget();
            return this.creeper.getSwellDir() > 0 || target != null && this.creeper.distanceToSqr(target) < 9.0;
        }

        public void start() { this.creeper.getNavigation().stop(); }

        public void stop() { this.creeper.setSwellDir(-1); }

        public boolean requiresUpdateEveryTick() { return true; }

        public void tick() {
            LivingEntity target = this.creeper.getTarget();
            // The game also stops swelling when the creeper cannot see its target; this stub
            // checks only distance, so it keeps swelling through walls.
            this.creeper.setSwellDir(target == null || this.creeper.distanceToSqr(target) > 49.0 ? -1 : 1);
        }
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (powered) output.putBoolean("powered", true);
        output.putBoolean("ignited", ignited);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        powered = input.getBooleanOr("powered", false);
        ignited = input.getBooleanOr("ignited", false);
    }
}
