/*
 * Runs a stationary shock zone on the server: tick counts life down, shocks living targets in a
 * box around the stored origin every 20th remaining tick, and sends spark particles every 5th,
 * while clients only draw idle sparks. The origin, not the entity position, drives both the box
 * and the server particles. If setOrigin is never called, the field works around block 0,0,0.
 */
package com.elrolor.spd.entity.cloud;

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

/**
 * Shocking field. A 400-tick server entity centered on its origin: every 20 ticks it
 * shocks living targets within 3 blocks horizontally and 3 blocks up (2-3.5 lightning
 * damage + Paralyzed, 200 ticks), skipping targets under Purification Barrier, with a
 * crackling particle burst.
 */
public class ShockingFieldEntity extends Entity {
    public static final int DURATION_TICKS = 400;
    public static final int RADIUS = 3;
    public static final int HEIGHT = 3;

    /**
     * Remaining ticks, saved as Life and counted down once per server tick.
     */
    private int life = DURATION_TICKS;
    private BlockPos origin = BlockPos.ZERO;

    public ShockingFieldEntity(EntityType<? extends ShockingFieldEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Stores the block as the effect centre and moves the entity to that block's middle, e.g.
     * block (10,64,-3) gives position (10.5,64.5,-2.5).
     */
    public void setOrigin(BlockPos center) {
        this.origin = center.immutable();
        this.setPos(center.getX() + 0.5D, center.getY() + 0.5D, center.getZ() + 0.5D);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * Returning false makes the field ignore every damage source.
     */
    @Override public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) { return false; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to a full-length field at block 0,0,0.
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
        if (this.level().isClientSide()) {
            // Idle client particles: electric sparks over the field.
            for (int i = 0; i < 3; i++) {
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        this.getX() + (this.random.nextDouble() - 0.5D) * 6.0D,
                        this.getY() + this.random.nextDouble() * 2.0D,
                        this.getZ() + (this.random.nextDouble() - 0.5D) * 6.0D,
                        0.0D, 0.05D, 0.0D);
            }
            return;
        }
        // The post-decrement tests the old value: starting at 400, later steps see life 399 down
        // to 0, and the next tick, reading 0, discards, so the field lasts 401 server ticks.
        if (this.life-- <= 0) {
            this.discard();
            return;
        }
        // Fires at life 380, 360 ... 0, twenty shocks in all, the first 20 ticks after spawning.
        if (this.life % 20 == 0) this.shock((ServerLevel) this.level());
        if (this.life % 5 == 0) {
            ((ServerLevel) this.level()).sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    this.origin.getX() + 0.5D, this.origin.getY() + 1.0D, this.origin.getZ() + 0.5D,
                    12, 3.0D, 1.0D, 3.0D, 0.05D);
        }
    }

    private void shock(ServerLevel level) {
        // Spans block columns origin±3, with the max edge at +RADIUS+1 so the +3 column is inside,
        // and HEIGHT blocks up from the origin's Y; entities whose bounding boxes touch it are
        // hit.
        AABB box = new AABB(this.origin.getX() - RADIUS, this.origin.getY(), this.origin.getZ() - RADIUS,
                this.origin.getX() + RADIUS + 1, this.origin.getY() + HEIGHT, this.origin.getZ() + RADIUS + 1);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (target.hasEffect(ModEffects.PURIFICATION_BARRIER)) continue;
            // Paralysis is applied before the damage and reset to 200 ticks on every shock the
            // target stays in.
            target.addEffect(new MobEffectInstance(ModEffects.PARALYZED, 200, 0, false, true, true));
            // nextFloat lies in [0,1), so the upper bound 3.5 itself is never reached.
            float dmg = 2.0F + level.getRandom().nextFloat() * 1.5F; // 2–3.5
            target.hurtServer(level, target.damageSources().lightningBolt(), dmg);
        }
        // Played once per shock even when nothing was hit; the null player means every nearby
        // player hears it.
        level.playSound(null, this.origin, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER, 0.35F, 1.4F);
    }
}
