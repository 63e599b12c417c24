/*
 * Keeps a temporary axis-aligned square zone that gives living players standing in it the
 * CHALLENGE_ZONE effect. spawn centres the entity on a block, stores the duration, picks the
 * half-edge once through resolveHalf, then adds the entity to the level. On the server, tick
 * counts life down, draws the red dust outline and fill, and every 10 ticks refreshes the effect
 * on players inside effectBox. On the client it only draws a lighter outline each tick and never
 * touches life or effects. life and half are written to save data and read back, so a reloaded
 * zone keeps its size and its remaining time.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.init.ModEntities;
import com.elrolor.spd.util.SpdProgression;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Área "Challenge Zone": um quadrado (square) alinhado aos eixos, centrado na coordenada escolhida.
 * Jogadores dentro dela recebem [ModEffects#CHALLENGE_ZONE] enquanto a área durar.
 */
public class ChallengeZoneEntity extends Entity {

    /** Vida/duração em ticks (padrão 2000t ≈ 100s). */
    private int life = 2000;

    /** Meia-aresta lateral (X/Z) em blocos — resolvida a partir do contexto (boss floor ou não). */
    private double half = 3.5;

    /** Meia-aresta sincronizada para o cliente desenhar o contorno no tamanho certo. */
    private static final EntityDataAccessor<Float> DATA_HALF =
            SynchedEntityData.defineId(ChallengeZoneEntity.class, EntityDataSerializers.FLOAT);

    public ChallengeZoneEntity(EntityType<? extends Entity> type, Level level) {
        super(type, level);
        // noPhysics keeps the zone from being pushed or moved by collisions, so the square stays
        // where spawn placed it.
        this.noPhysics = true;
    }

    /**
     * Spawna a área no centro informado com duração em ticks. A meia-aresta é resolvida a partir do
     * contexto: fora do andar do boss é 3,5 blocos; no andar do boss (ou com um boss por perto) fica
     * menor (1,5 blocos).
     */
    public static void spawn(ServerLevel level, BlockPos center, int durationTicks) {
        ChallengeZoneEntity e = new ChallengeZoneEntity(ModEntities.CHALLENGE_ZONE.get(), level);
        // The +0.5 offsets put the centre in the middle of the block, and +0.1 lifts it just above
        // the floor; effectBox and every particle height are measured from this Y.
        e.setPos(center.getX() + 0.5, center.getY() + 0.1, center.getZ() + 0.5);
        // tick pre-decrements life before testing it, so a duration of N does work for N-1 server
        // ticks, and a duration of 1 or less removes the zone on its first server tick.
        e.life = durationTicks;
        // half is decided only here and never rechecked, so a boss that arrives after the spawn
        // doesn't shrink a zone that already exists.
        e.half = resolveHalf(level, center);
        e.entityData.set(DATA_HALF, (float) e.half);
        level.addFreshEntity(e);
    }

    /** Meia-aresta conforme o contexto: menor no andar do boss, padrão fora dele. */
    public static double resolveHalf(ServerLevel level, BlockPos center) {
        // Andar do boss OU presença de um boss vivo num raio de 48 blocos.
        if (SpdProgression.isBossFloor(level, center)) {
            // A half-edge of 1.5 on either side of the block centre gives a 3x3 square.
            return 1.5;
        }
        // Grows the centre block by 48 in every direction, vertical included, and returns on the
        // first living entity that EntityClassHelper.isBoss accepts.
        AABB scan = new AABB(center).inflate(48.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, scan, LivingEntity::isAlive)) {
            if (EntityClassHelper.isBoss(e)) {
                return 1.5;
            }
        }
        // A half-edge of 3.5 gives a 7x7 square.
        return 3.5;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HALF, 3.5F);
    }

    /** Caixa horizontal ampla (quem está "no square" até alguns blocos de altura). */
    private AABB effectBox() {
        // Reaches half in X and Z, and from 1 block below to 4 above the zone's Y, so players a
        // little under the floor or mid-jump still count.
        return new AABB(
                this.getX() - half,
                this.getY() - 1.0,
                this.getZ() - half,
                this.getX() + half,
                this.getY() + 4.0,
                this.getZ() + half);
    }

    @Override
    public void tick() {
        super.tick();
        // The client has no life countdown and applies no effects; only the server discards the
        // zone and gives effects.
        if (this.level().isClientSide()) {
            // Perímetro quadrado no cliente, entre os pacotes do servidor.
            spawnSquarePerimeterClient();
            return;
        }
        // Countdown happens before any drawing, so the zone's last tick produces no particles and
        // applies no effect.
        if (--this.life <= 0) {
            this.discard();
            return;
        }
        if (this.level() instanceof ServerLevel server) {
            // Perímetro quadrado a cada poucos ticks.
            if (this.tickCount % 3 == 0) spawnSquarePerimeterServer(server);
            // Preenchimento ("levantando poeira") dentro da área a cada poucos ticks.
            if (this.tickCount % 10 == 0) {
                // Three fill particles every 10 ticks, at random points within 70% of half from
                // the centre (±2.45 blocks when half is 3.5) and up to 2 blocks high, so they stay
                // inside the outline.
                DustParticleOptions fill = new DustParticleOptions(CHALLENGE_COLOR, 0.9F);
                for (int i = 0; i < 3; i++) {
                    double ox = (this.random.nextDouble() * 2.0 - 1.0) * half * 0.7;
                    double oz = (this.random.nextDouble() * 2.0 - 1.0) * half * 0.7;
                    double oy = this.random.nextDouble() * 2.0;
                    server.sendParticles(fill,
                            this.getX() + ox, this.getY() + oy, this.getZ() + oz, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }
        // Aplica/renova CHALLENGE_ZONE em quem está dentro (intervalo menor que a duração do efeito).
        if (this.tickCount % 10 != 0) return;
        // Each pass gives a 20-tick effect with amplifier 0, marked ambient, with particles and
        // icon shown. Passes come every 10 ticks, so a player who leaves keeps the effect for at
        // most about 20 more ticks.
        for (Player p : this.level().getEntitiesOfClass(Player.class, effectBox(), LivingEntity::isAlive)) {
            p.addEffect(new MobEffectInstance(ModEffects.CHALLENGE_ZONE, 20, 0, true, true, true));
        }
    }

    /** Cor principal da área: vermelho vivo (0xFF3030). */
    private static final int CHALLENGE_COLOR = 0xFF3030;
    /** Cor do perímetro: vermelho (0xFF1010). */
    private static final int PERIMETER_COLOR = 0xFF1010;

    /**
     * Contorno quadrado (servidor — todos veem): perímetro nas bordas rente ao chão e numa altura
     * maior, mais pilares nas 4 quinas, tudo de partículas de DUST.
     */
    private void spawnSquarePerimeterServer(ServerLevel server) {
        DustParticleOptions border = new DustParticleOptions(PERIMETER_COLOR, 1.3F);
        DustParticleOptions borderHigh = new DustParticleOptions(PERIMETER_COLOR, 1.0F);
        // per is the number of steps along each edge. Half 3.5 gives max(8, 14) = 14, which is 15
        // points per edge because i runs up to per. Half 1.5 gives max(8, 6) = 8. Both corners of
        // an edge are always included.
        int per = Math.max(8, (int) (half * 4.0));
        for (int i = 0; i <= per; i++) {
            // t runs from 0 to 1, so x0 and zS sweep the full edge from -half to +half.
            double t = (double) i / per;
            double x0 = getX() - half + t * (half * 2.0);
            double z0 = getZ() - half;
            double z1 = getZ() + half;
            double zS = getZ() - half + t * (half * 2.0);
            double xL = getX() - half;
            double xR = getX() + half;
            // Borda inferior, superior, esquerda e direita, rente ao chão.
            server.sendParticles(border, x0, getY() + 0.12, z0, 1, 0, 0, 0, 0);
            server.sendParticles(border, x0, getY() + 0.12, z1, 1, 0, 0, 0, 0);
            server.sendParticles(border, xL, getY() + 0.12, zS, 1, 0, 0, 0, 0);
            server.sendParticles(border, xR, getY() + 0.12, zS, 1, 0, 0, 0, 0);
            // Réplica mais alta (~2.4) pra dar sensação de parede quadrada.
            server.sendParticles(borderHigh, x0, getY() + 2.4, z0, 1, 0, 0, 0, 0);
            server.sendParticles(borderHigh, x0, getY() + 2.4, z1, 1, 0, 0, 0, 0);
            server.sendParticles(borderHigh, xL, getY() + 2.4, zS, 1, 0, 0, 0, 0);
            server.sendParticles(borderHigh, xR, getY() + 2.4, zS, 1, 0, 0, 0, 0);
        }
        // Pilares nas 4 quinas, do chão ao topo.
        double[][] corners = {{-half, -half}, {half, -half}, {-half, half}, {half, half}};
        // Each corner pillar stacks particles at 0.3, 0.65, 1.0, 1.35, 1.7 and 2.05 above the
        // zone's Y, which is six per corner.
        for (double[] c : corners) {
            for (double y = 0.3; y <= 2.3; y += 0.35) {
                server.sendParticles(new DustParticleOptions(CHALLENGE_COLOR, 1.1F),
                        getX() + c[0], getY() + y, getZ() + c[1], 1, 0, 0, 0, 0);
            }
        }
    }

    /** Réplica leve no cliente (perímetro) pra manter o contorno fluido entre os pacotes do servidor. */
    private void spawnSquarePerimeterClient() {
        this.half = this.entityData.get(DATA_HALF);
        DustParticleOptions border = new DustParticleOptions(PERIMETER_COLOR, 1.1F);
        // The client loop uses fewer steps: half 3.5 gives max(6, 10) = 10, and half 1.5 gives
        // max(6, 4) = 6.
        int per = Math.max(6, (int) (half * 3.0));
        for (int i = 0; i <= per; i++) {
            double t = (double) i / per;
            double x0 = getX() - half + t * (half * 2.0);
            double zS = getZ() - half + t * (half * 2.0);
            // addParticle shows only on this client, with a slight upward drift. This outline is
            // drawn only at ground height, without the upper ring or the corner pillars.
            this.level().addParticle(border, x0, getY() + 0.15, getZ() - half, 0, 0.01, 0);
            this.level().addParticle(border, x0, getY() + 0.15, getZ() + half, 0, 0.01, 0);
            this.level().addParticle(border, getX() - half, getY() + 0.15, zS, 0, 0.01, 0);
            this.level().addParticle(border, getX() + half, getY() + 0.15, zS, 0, 0.01, 0);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to the same defaults as the fields, 2000 ticks and a half-edge of
        // 3.5.
        this.life = input.getIntOr("Life", 2000);
        this.half = input.getDoubleOr("Half", 3.5);
        this.entityData.set(DATA_HALF, (float) this.half);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Life", this.life);
        output.putDouble("Half", this.half);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Every hit is refused, so the zone cannot be damaged; in normal play it ends when its
        // life count in tick runs out.
        return false;
    }
}
