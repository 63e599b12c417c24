/*
 * A companion image built on the mirror image that never expires by time; instead, once its owner
 * has been out of combat for enough consecutive ticks, it calls PrismaticGuardHandlers.storeImage.
 * A lethal hit does not kill it at first but puts it into a downed state. While downed, the image
 * counts as alive and takes no damage, mobs nearby lose interest in it, and it either recovers
 * when its health rises above 1 or, after DOWNED_TICKS, sets finalizedDeath, clears its owner's
 * stored PrismaticGuardState and discards itself. The downed and finalizedDeath flags together
 * steer die, hurtServer, isAttackable, isAlive and isDeadOrDying. The counters and the downed flag
 * are saved with the entity, but finalizedDeath is not.
 */
package com.elrolor.spd.entity.mob.PrismaticImage;

import com.elrolor.spd.effect.TrueInvisibilityEffect;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.event.effect.ImmobilizeHandlers;
import com.elrolor.spd.event.entity.PrismaticGuardHandlers;
import com.elrolor.spd.init.ModEffects;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * MirrorImage-based prismatic image without a timed lifetime; it is returned to its
 * owner's pool once the owner is out of combat.
 */
public class PrismaticImageEntity extends MirrorImageEntity {

    /** Ticks the owner must be out of combat before a free image stores in the pool. */
    private static final int IDLE_STORE_TICKS = 60;
    /** Ticks the image stays downed before it is removed for good. */
    private static final int DOWNED_TICKS = 100;

    /** Max HP set when the image was invoked. */
    private float invokedMaxHp = 20f;

    /** Ticks the owner has been off-target / out of combat. */
    private int idleTicks;

    /** Ticks spent downed; the image recovers when healed above 1 HP or is removed after DOWNED_TICKS. */
    private int downedTicks;
    /**
     * True from the first die() call until recovery or removal.
     */
    private boolean downed;
    /** Set once the downed period has run out; lets die() proceed normally. */
    private boolean finalizedDeath;

    public PrismaticImageEntity(EntityType<? extends PrismaticImageEntity> type, Level level) {
        super(type, level);
    }

    /** Prismatic images have no timed lifetime. */
    @Override
    protected boolean usesTimedLifetime() {
        return false;
    }

    /**
     * Only the attribute's base value changes here; current health is left as it is, so callers
     * set health afterwards, as duplicateFrom does.
     */
    public void setInvokedMaxHp(float maxHp) {
        this.invokedMaxHp = maxHp;
        AttributeInstance attr = this.getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            attr.setBaseValue(maxHp);
        }
    }

    public float getInvokedMaxHp() {
        return this.invokedMaxHp;
    }

    public boolean isDowned() {
        return this.downed;
    }

    public boolean isDownedFinalized() {
        return this.finalizedDeath;
    }

    /**
     * Clears the downed state and counter and raises health to at least 1, undoing the 0.01 that
     * enterDowned set.
     */
    public void recoverFromDowned() {
        this.downed = false;
        this.downedTicks = 0;
        ImmobilizeHandlers.clearSpeedLock(this);
        if (this.getHealth() < 1f) {
            this.setHealth(1f);
        }
    }

    /** Removes the image without running die(). */
    public void discardWithoutDeath() {
        // discard bypasses die(), so the image leaves without going through the downed path.
        this.discard();
    }

    @Override
    public boolean isAttackable() {
        // A downed or finalized image is not offered as a valid attack target.
        return !this.downed && !this.finalizedDeath && super.isAttackable();
    }

    @Override
    public boolean isAlive() {
        // Keeps a downed image counted as alive whatever the superclass reports, so it is not
        // treated as dead during the grace period.
        if (this.downed && !this.finalizedDeath) {
            return true;
        }
        return super.isAlive();
    }

    @Override
    public boolean isDeadOrDying() {
        // Reports not dying while downed, so death handling keyed on this check doesn't start
        // before the downed period ends.
        if (this.downed && !this.finalizedDeath) {
            return false;
        }
        return super.isDeadOrDying();
    }

    /**
     * Copy the player's appearance, set max HP to half the player's (at least 10)
     * and clear any invisibility.
     */
    @Override
    public void duplicateFrom(Player player) {
        super.duplicateFrom(player, false);
        // Half the player's maximum with a floor of 10: a player with a max of 30 gives 15, and a
        // max of 16 gives 8, raised to 10.
        float maxHp = Math.max(10.0F, player.getMaxHealth() * 0.5F);
        this.setInvokedMaxHp(maxHp);
        this.setHealth(maxHp);
        // All three kinds of invisibility are stripped so the image stays visible.
        this.setInvisible(false);
        this.removeEffect(MobEffects.INVISIBILITY);
        this.removeEffect(ModEffects.TRUE_INVISIBILITY);
        TrueInvisibilityEffect.clearVisualSupport(this);
    }

    /**
     * Idle when the image has no live target, no hostile within 16 blocks targets the image
     * or owner, no targeting hostile is within 12 blocks of the owner, and the owner
     * wasn't hurt by a mob in the last 80 ticks.
     */
    private boolean shouldStore() {
        LivingEntity owner = this.getOwner();
        // With no living owner the image always counts as idle, so the store countdown runs.
        if (owner == null || !owner.isAlive()) {
            return true;
        }
        if (this.getTarget() != null && this.getTarget().isAlive()) {
            return false;
        }
        if (this.level() instanceof ServerLevel level) {
            // The bounding box is inflated by 16 on each side, which makes this a cube and not a
            // sphere; other mirror images are excluded even if they count as Enemy.
            List<Mob> hostiles = level.getEntitiesOfClass(
                    Mob.class,
                    this.getBoundingBox().inflate(16.0),
                    m -> m.isAlive() && m instanceof Enemy
                            && !(m instanceof MirrorImageEntity));
            for (var m : hostiles) {
                LivingEntity t = m.getTarget();
                if (t == this || t == owner) {
                    return false;
                }
                // 144 is 12 squared: any hostile that has some target and stands within 12 blocks
                // of the owner keeps the image active.
                if (t != null && m.distanceToSqr(owner) < 144.0) {
                    return false;
                }
            }
            // A mob hit on the owner within the last 80 ticks of the owner's own tick count also
            // counts as combat.
            if (owner.getLastHurtByMob() != null
                    && owner.tickCount - owner.getLastHurtByMobTimestamp() < 80) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level,
                               DamageSource source, float amount) {
        // Refusing damage while downed or finalized stops a second lethal hit from calling die()
        // again or pushing health below 0.01.
        if (this.downed || this.finalizedDeath) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // After finalizedDeath is set, any die call goes straight to the superclass's normal
        // death.
        if (this.finalizedDeath) {
            super.die(source);
            return;
        }
        // Only the first lethal hit enters the downed state; further die calls while downed are
        // ignored.
        if (!this.downed) {
            enterDowned();
        }
        // Stays downed until healed above 1 HP or DOWNED_TICKS pass.
    }

    private void enterDowned() {
        this.downed = true;
        this.downedTicks = 0;
        // Health is kept just above zero instead of at zero, which lets a heal above 1 bring the
        // image back.
        this.setHealth(0.01f);
        this.setTarget(null);
        this.getNavigation().stop();
        this.setAggressive(false);
        this.setLastHurtByMob(null);
        this.setLastHurtMob(null);
        if (this.level() instanceof ServerLevel level) {
            // Every mob within 48 blocks that targets or remembers the image lets it go, so combat
            // near the downed image stops.
            for (var m : level.getEntitiesOfClass(Mob.class,
                    this.getBoundingBox().inflate(48.0))) {
                if (m.getTarget() == this) {
                    m.setTarget(null);
                    m.getNavigation().stop();
                    // Release the target control flag on both selectors.
                    m.targetSelector.enableControlFlag(Goal.Flag.TARGET);
                    m.goalSelector.enableControlFlag(Goal.Flag.TARGET);
                }
                if (m.getLastHurtByMob() == this) {
                    m.setLastHurtByMob(null);
                }
                if (m.getLastHurtMob() == this) {
                    m.setLastHurtMob(null);
                }
            }
        }
    }

    @Override
    public void aiStep() {
        // super.aiStep still runs so the downed body keeps its normal tick movement, but its
        // target and navigation are cleared first on every tick.
        if (this.downed) {
            // Downed: no targeting, nearby mobs drop aggro; removed after DOWNED_TICKS
            // without returning to the pool.
            this.setTarget(null);
            this.getNavigation().stop();
            this.setAggressive(false);
            super.aiStep();
            if (!this.level().isClientSide()) {
                if (this.level() instanceof ServerLevel sl) {
                    // Aggro is stripped again each tick within 32 blocks, catching mobs that
                    // picked the image as a target after enterDowned.
                    for (var m : sl.getEntitiesOfClass(Mob.class,
                            this.getBoundingBox().inflate(32.0))) {
                        if (m.getTarget() == this) {
                            m.setTarget(null);
                            m.getNavigation().stop();
                        }
                        if (m.getLastHurtByMob() == this) {
                            m.setLastHurtByMob(null);
                        }
                        if (m.getLastHurtMob() == this) {
                            m.setLastHurtMob(null);
                        }
                    }
                }
                this.downedTicks++;
                // Healed above 1 HP: recover.
                if (this.getHealth() > 1f) {
                    recoverFromDowned();
                } else if (this.downedTicks >= DOWNED_TICKS) {
                    // At 100 ticks, which is 5 seconds at 20 ticks per second, finalizedDeath is
                    // set and the owner's stored state is cleared, and the image is discarded
                    // instead of returned to the pool.
                    this.finalizedDeath = true;
                    LivingEntity owner = this.getOwner();
                    if (owner instanceof Player player) {
                        PrismaticGuardState.clear(player);
                        PrismaticGuardHandlers.forceRemoveEffect(player);
                    }
                    this.discard();
                }
            }
            // Returning here skips the particles and the idle countdown, so a downed image never
            // stores.
            return;
        }

        super.aiStep();
        if (this.level().isClientSide()) {
            return;
        }

        // Particles are spawned every second tick, within 0.35 blocks of centre on each horizontal
        // axis and between 15% and 90% of the image's height.
        if (this.tickCount % 2 == 0 && this.level() instanceof ServerLevel sl) {
            double x = this.getX() + (this.getRandom().nextDouble() - 0.5) * 0.7;
            double y = this.getY() + this.getBbHeight() * (0.15 + this.getRandom().nextDouble() * 0.75);
            double z = this.getZ() + (this.getRandom().nextDouble() - 0.5) * 0.7;
            int amethyst = 0x9A5CC6;
            sl.sendParticles(new DustParticleOptions(amethyst, 0.85F),
                    true, true, x, y, z, 2, 0.12, 0.2, 0.12, 0.0);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    true, true, x, y, z, 1, 0.08, 0.12, 0.08, 0.0);
        }

        // idleTicks counts consecutive idle ticks and any combat tick resets it, so storing needs
        // 60 uninterrupted ticks.
        if (shouldStore()) {
            this.idleTicks++;
            if (this.idleTicks >= IDLE_STORE_TICKS) {
                PrismaticGuardHandlers.storeImage(this);
            }
        } else {
            this.idleTicks = 0;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // finalizedDeath is not written, so after loading it is always false.
        output.putFloat("InvokedMaxHp", this.invokedMaxHp);
        output.putInt("IdleTicks", this.idleTicks);
        output.putInt("DownedTicks", this.downedTicks);
        output.putBoolean("Downed", this.downed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing InvokedMaxHp keeps the field's current value, which is 20 unless
        // setInvokedMaxHp has already run.
        this.invokedMaxHp = input.getFloatOr("InvokedMaxHp", this.invokedMaxHp);
        this.idleTicks = input.getIntOr("IdleTicks", 0);
        this.downedTicks = input.getIntOr("DownedTicks", 0);
        this.downed = input.getBooleanOr("Downed", false);
    }
}
