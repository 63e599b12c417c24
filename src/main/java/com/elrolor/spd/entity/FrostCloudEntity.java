package com.elrolor.spd.entity;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Frost Cloud. Any living being standing in it is chilled, for longer when
 * wet or underwater. A being that is already chilled is only topped up on
 * the periodic tick. A being already in FROZEN gets its freeze refreshed
 * instead. Also extinguishes fires in the cloud. Lasts 10 seconds.
 */
public class FrostCloudEntity extends Entity {
    public static final int LIFETIME_TICKS = 200; // 10s
    public static final int APPLY_INTERVAL = 20;  // re-roll the effect each second
    public static final int CHILL_ADD_DRY = 78;
    public static final int CHILL_ADD_WET = 118;
    // Half-extent of the 3x3x3 box.
    public static final double HALF_EXTENT = 1.5;

    private int life = LIFETIME_TICKS;

    public FrostCloudEntity(EntityType<? extends FrostCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.life = input.getIntOr("Life", LIFETIME_TICKS);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Life", this.life);
    }

    @Override
    public void tick() {
        super.tick();
        Level level = level();
        if (level.isClientSide()) {
            spawnClientParticles();
            return;
        }
        if (life-- <= 0) { this.discard(); return; }
        applyChillToEntities((ServerLevel) level, life % APPLY_INTERVAL == 0);
        // Fires inside the cloud are put out every 5 ticks.
        if (life % 5 == 0) extinguishFireInVolume(level);
    }

    private void applyChillToEntities(ServerLevel level, boolean periodic) {
        AABB box = getCloudBox();
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            if (!box.intersects(le.getBoundingBox())) continue;
            // Frozen beings get their freeze refreshed rather than re-chilled,
            // but only on the periodic tick.
            if (le.hasEffect(ModEffects.FROZEN)) {
                if (periodic) {
                    MobEffectInstance fr = le.getEffect(ModEffects.FROZEN);
                    int dur = fr != null ? fr.getDuration() : 0;
                    le.addEffect(new MobEffectInstance(ModEffects.FROZEN, Math.max(dur, 40), 0, false, true, true));
                }
                continue;
            }
            boolean hasChill = le.hasEffect(ModEffects.CHILLED);
            // An already-chilled being is only extended on the periodic tick.
            if (hasChill && !periodic) continue;
            boolean wet = le.isInWater() || le.isUnderWater();
            int add = wet ? CHILL_ADD_WET : CHILL_ADD_DRY;
            MobEffectInstance curChill = le.getEffect(ModEffects.CHILLED);
            int base = curChill != null ? curChill.getDuration() : 0;
            le.addEffect(new MobEffectInstance(ModEffects.CHILLED, base + add, 0, false, true, true));
        }
    }

    /** Extinguishes fires/lit campfires in the 3×3×3 volume around the cloud
     *  and puts out burning beings inside the cloud box. */
    private void extinguishFireInVolume(Level level) {
        BlockPos c = this.blockPosition();
        final int r = 1; // 3×3×3 to match getCloudBox()
        for (BlockPos p : BlockPos.betweenClosed(
                c.getX() - r, c.getY() - r, c.getZ() - r,
                c.getX() + r, c.getY() + r, c.getZ() + r)) {
            var st = level.getBlockState(p);
            if (st.getBlock() instanceof BaseFireBlock || st.is(Blocks.FIRE) || st.is(Blocks.SOUL_FIRE)) {
                level.removeBlock(p, false);
            } else if (st.getBlock() instanceof CampfireBlock && st.hasProperty(CampfireBlock.LIT)
                    && Boolean.TRUE.equals(st.getValue(CampfireBlock.LIT))) {
                level.setBlock(p, st.setValue(CampfireBlock.LIT, false), 3);
            }
        }
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, getCloudBox(), Entity::isAlive)) {
            if (le.isOnFire() || le.getRemainingFireTicks() > 0) {
                le.clearFire();
                le.setRemainingFireTicks(0);
            }
        }
    }

    /** The 3×3×3 area of effect: chill + extinguish reach. */
    public AABB getCloudBox() {
        return new AABB(getX() - HALF_EXTENT, getY() - HALF_EXTENT, getZ() - HALF_EXTENT,
                getX() + HALF_EXTENT, getY() + HALF_EXTENT, getZ() + HALF_EXTENT);
    }

    /** Thin cloud of snowflakes. */
    private void spawnClientParticles() {
        var level = level();
        for (int i = 0; i < 6; i++) {
            double x = getX() + (this.random.nextDouble() - 0.5) * (HALF_EXTENT * 2);
            double y = getY() + (this.random.nextDouble() - 0.5) * (HALF_EXTENT * 2);
            double z = getZ() + (this.random.nextDouble() - 0.5) * (HALF_EXTENT * 2);
            level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z, 0, 0.02, 0);
        }
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
