/*
 * Runs a stationary electric field that, on the server, paralyzes and damages living entities in a
 * box around one block for a fixed number of ticks, then removes itself. setOrigin should fix the
 * centre before the entity ticks. Each server tick counts life down, calls shock every 20 ticks
 * and sends sparks every 5, while clients only draw local sparks. Life and origin are its only
 * state and both go through save data, so a reloaded field resumes its countdown.
 */
package com.elrolor.spd.entity;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class ShockingFieldEntity extends Entity {
    public static final int DURATION_TICKS = 20 * 20;
    /**
     * Blocks on each side of the origin, so shock's box runs from origin minus 3 to origin plus 4,
     * seven blocks wide.
     */
    public static final int RADIUS = 3;
    public static final int HEIGHT = 3;

    private int life = DURATION_TICKS;
    private BlockPos origin = BlockPos.ZERO;

    public ShockingFieldEntity(EntityType<? extends ShockingFieldEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setOrigin(BlockPos origin) {
        // Keeps an immutable copy and centres the entity on the block, so client sparks surround
        // it.
        this.origin = origin.immutable();
        this.setPos(origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.life = input.getIntOr("Life", DURATION_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Life", this.life);
        output.putInt("ox", this.origin.getX());
        output.putInt("oy", this.origin.getY());
        output.putInt("oz", this.origin.getZ());
    }

    @Override
    public void tick() {
        super.tick();
        Level level = this.level();
        if (level.isClientSide()) {
            for (int i = 0; i < 3; i++) {
                level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                        this.getX() + (this.random.nextDouble() - 0.5) * 6,
                        this.getY() + this.random.nextDouble() * 2,
                        this.getZ() + (this.random.nextDouble() - 0.5) * 6,
                        0, 0.05, 0);
            }
            return;
        }
        // The old value is tested: the first server tick takes life from 400 to 399, and the field
        // is discarded on the tick after life reaches 0, which is 401 server ticks in all.
        if (this.life-- <= 0) {
            discard();
            return;
        }
        // Fires at life 380, 360 and so on down to 0, so a full lifetime gives 20 shocks, the
        // first on the 20th server tick.
        if (this.life % 20 == 0) {
            shock((ServerLevel) level);
        }
        if (this.life % 5 == 0) {
            ((ServerLevel) level).sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    this.origin.getX() + 0.5, this.origin.getY() + 1.0, this.origin.getZ() + 0.5,
                    12, 3.0, 1.0, 3.0, 0.05);
        }
    }

    private void shock(ServerLevel level) {
        AABB box = new AABB(
                origin.getX() - RADIUS, origin.getY(), origin.getZ() - RADIUS,
                origin.getX() + RADIUS + 1, origin.getY() + HEIGHT, origin.getZ() + RADIUS + 1);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            e.addEffect(new MobEffectInstance(ModEffects.PARALYZED, 200, 0, false, true, true));
            // nextFloat is below 1, so each shock deals from 2.0 up to just under 3.5 damage.
            float dmg = 2.0f + level.getRandom().nextFloat() * 1.5f;
            e.hurtServer(level, e.damageSources().lightningBolt(), dmg);
        }
        level.playSound(null, origin, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.WEATHER, 0.35f, 1.4f);
    }
}
