/*
 * Runs a short-lived frost cloud entity whose server tick gives Chilled to living entities in a
 * fixed box around it and puts out fire nearby. applyChillToEntities runs every tick. Only ticks
 * where the remaining life is a multiple of APPLY_INTERVAL stack more Chilled or refresh Frozen;
 * other ticks only give Chilled to entities that don't have it yet. Every 5 ticks,
 * extinguishFireInVolume removes fire blocks, douses lit campfires and clears burning entities.
 * The client only spawns snowflakes over the same 3x4x3 box, and life is the only saved state.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.config.entity.ChillImmuneEntitiesConfig;
import com.elrolor.spd.effect.FrozenEffect;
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
 * Nuvem de frio: área onde criaturas e jogadores acumulam {@code Chilled} enquanto permanecem
 * dentro; quem já está {@code Frozen} tem o congelamento renovado. Também apaga fogo no volume.
 */
public class FrostCloudEntity extends Entity {

    /**
     * tick post-decrements life, so the cloud acts on 200 server ticks and is discarded on the
     * next one.
     */
    public static final int LIFETIME_TICKS = 200;
    /**
     * Over 200 ticks, periodic passes fall at remaining life 180, 160, down to 0, which makes 10
     * passes.
     */
    public static final int APPLY_INTERVAL = 20;
    /** Duração de {@code Chilled} somada por aplicação fora d'água. */
    public static final int CHILL_ADD_DRY = 78;
    /** Duração de {@code Chilled} somada por aplicação na água ou submerso. */
    public static final int CHILL_ADD_WET = 118;

    /** Meia-aresta XZ da caixa de efeito (a aresta inteira é {@code 2 × HALF_EXTENT_XZ}). */
    public static final double HALF_EXTENT_XZ = 1.5;
    /** Meia-altura da caixa de efeito (total 4). */
    public static final double HALF_EXTENT_Y = 2.0;

    private int life = LIFETIME_TICKS;

    public FrostCloudEntity(EntityType<? extends FrostCloudEntity> type, Level level) {
        super(type, level);
        // noPhysics keeps the cloud fixed where it was placed.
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
        Level level = this.level();
        if (level.isClientSide()) {
            spawnClientParticles();
            return;
        }
        if (this.life-- <= 0) {
            this.discard();
            return;
        }
        // The periodic flag is computed from the already decremented life, the same value the fire
        // check below uses.
        applyChillToEntities((ServerLevel) level, this.life % APPLY_INTERVAL == 0);
        // Apaga fogo que surgir dentro do volume a cada 5 ticks — não só no spawn.
        if (this.life % 5 == 0) {
            extinguishFireInVolume(level);
        }
    }

    /**
     * Apaga fogo dentro do volume da nuvem: remove blocos de fogo/fogo-alma, apaga fogueiras acesas
     * e tira o fogo de entidades vivas dentro da área.
     */
    private void extinguishFireInVolume(Level level) {
        BlockPos center = this.blockPosition();
        int rxz = 1;
        // rxz is 1 and ry is 2, so the scan covers 3x5x3 = 45 blocks around the centre block.
        int ry = (int) HALF_EXTENT_Y;
        for (BlockPos pos : BlockPos.betweenClosed(
                center.getX() - rxz, center.getY() - ry, center.getZ() - rxz,
                center.getX() + rxz, center.getY() + ry, center.getZ() + rxz)) {
            BlockState st = level.getBlockState(pos);
            if (st.getBlock() instanceof BaseFireBlock
                    || st.is(Blocks.FIRE)
                    || st.is(Blocks.SOUL_FIRE)) {
                // The false argument is removeBlock's isMoving flag.
                level.removeBlock(pos, false);
            } else if (st.getBlock() instanceof CampfireBlock
                    && st.hasProperty(CampfireBlock.LIT)
                    && Boolean.TRUE.equals(st.getValue(CampfireBlock.LIT))) {
                // Flag 3 updates neighbours and sends the change to clients; only lit campfires
                // match, so nothing happens to ones already out.
                level.setBlock(pos,
                        st.setValue(CampfireBlock.LIT, false), 3);
            }
        }
        // Fogo em jogador/mob dentro da área também é apagado.
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                getCloudBox(),
                Entity::isAlive)) {
            // Both clearFire and setRemainingFireTicks(0) run, so the fire counter ends at zero.
            if (entity.isOnFire() || entity.getRemainingFireTicks() > 0) {
                entity.clearFire();
                entity.setRemainingFireTicks(0);
            }
        }
    }

    /** Acúmulo de Chilled em quem está na nuvem; quem está Frozen tem a duração mínima renovada. */
    private void applyChillToEntities(ServerLevel level, boolean periodic) {
        AABB box = getCloudBox();
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, Entity::isAlive)) {
            if (!box.intersects(entity.getBoundingBox())) continue;
            // Barreira de Purificação dá imunidade ao congelamento.
            if (entity.hasEffect(ModEffects.PURIFICATION_BARRIER)) continue;

            // Frozen entities never collect Chilled from the cloud. On periodic passes, a Frozen
            // effect with 1 to 39 ticks left is passed to FrozenEffect.extendSilent with 40;
            // longer ones are left alone.
            if (entity.hasEffect(ModEffects.FROZEN)) {
                if (periodic) {
                    MobEffectInstance fr = entity.getEffect(ModEffects.FROZEN);
                    int dur = fr != null ? fr.getDuration() : 0;
                    if (dur > 0 && dur < 40) {
                        FrozenEffect.extendSilent(entity, 40);
                    }
                }
                continue;
            }
            // The immunity check comes after the Frozen branch, so an immune entity that is frozen
            // still gets the Frozen refresh.
            if (ChillImmuneEntitiesConfig.isChillImmune(entity)) continue;

            boolean hasChill = entity.hasEffect(ModEffects.CHILLED);
            // An entity without Chilled gets it on the first tick it is inside, even between
            // periodic passes; after that, it only grows on periodic passes.
            if (hasChill && !periodic) {
                continue;
            }
            // The added time stacks on the remaining duration. With 50 ticks left, a dry pass
            // gives 128 and a wet pass gives 168.
            int add = (entity.isInWater() || entity.isUnderWater()) ? CHILL_ADD_WET : CHILL_ADD_DRY;
            int base = 0;
            MobEffectInstance cur = entity.getEffect(ModEffects.CHILLED);
            if (cur != null) {
                base = cur.getDuration();
            }
            // Amplifier is always 0; only the duration grows.
            entity.addEffect(new MobEffectInstance(
                    ModEffects.CHILLED, base + add, 0, false, true, true));
        }
    }

    /**
     * The box is 3 wide in X and Z and 4 tall, centred on the exact position.
     * extinguishFireInVolume uses it to find burning entities.
     */
    public AABB getCloudBox() {
        return new AABB(
                this.getX() - HALF_EXTENT_XZ,
                this.getY() - HALF_EXTENT_Y,
                this.getZ() - HALF_EXTENT_XZ,
                this.getX() + HALF_EXTENT_XZ,
                this.getY() + HALF_EXTENT_Y,
                this.getZ() + HALF_EXTENT_XZ);
    }

    private void spawnClientParticles() {
        Level level = this.level();
        for (int i = 0; i < 6; i++) {
            // Snowflakes are spread over the same 3x4x3 extents as getCloudBox.
            double x = this.getX() + (this.random.nextDouble() - 0.5D) * 3.0D;
            double y = this.getY() + (this.random.nextDouble() - 0.5D) * 4.0D;
            double z = this.getZ() + (this.random.nextDouble() - 0.5D) * 3.0D;
            level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z, 0.0D, 0.02D, 0.0D);
        }
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so players cannot target the cloud by pointing at it.
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Every hit is refused, so the cloud ends only when its life runs out in tick.
        return false;
    }
}
