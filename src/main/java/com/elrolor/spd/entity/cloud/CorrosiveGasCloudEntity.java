/*
 * Simulates a spreading corrosive gas cloud as a map of block cells with integer amounts, owned by
 * one entity that runs the simulation on the server. seed must put gas at the origin before the
 * first server tick, because tick discards the entity as soon as the map is empty. Every 20 ticks,
 * evolve diffuses the gas across the origin's horizontal plane, trims it to the 16 strongest
 * cells, rebuilds the vertical layers and recentres the entity. Right after that, in the same
 * tick, applyDamage hurts living entities standing in gas cells, with damage that grows with
 * consecutive exposure. The gas map, origin and life are saved; exposure counts exist only in
 * memory.
 */
package com.elrolor.spd.entity.cloud;

import com.elrolor.spd.entity.classy.EntityClassHelper;
import com.elrolor.spd.entity.mob.MirrorImage.MirrorImageEntity;
import com.elrolor.spd.init.ModEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Nuvem de gás corrosivo — evoluída tile-a-tile como um "blob" achatado que se expande a partir da
 * origem pelo chão. Cada célula guarda um montante de gás; a cada intervalo o blob se difunde pras
 * células livres vizinhas com a média da vizinhança, perde 1 por iteração e fica limitado a
 * {@link #MAX_CELLS} células no plano. Depois o gás sobe/desce algumas camadas em Y.
 *
 * <p>Dano por exposição: dano fixo crescente por segundo (2, depois +1/s) a quem está na nuvem.</p>
 */
public class CorrosiveGasCloudEntity extends Entity {

    /**
     * Damage type key spd:corrosive. applyDamage looks it up with getOrThrow, so the level's
     * damage type registry must contain it or the lookup throws.
     */
    public static final ResourceKey<DamageType> CORROSIVE_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("spd", "corrosive"));

    /** Porção inicial de gás sugerida para semear o blob. */
    public static final int SEED_AMOUNT = 281;
    /** Teto de células ativas no plano. */
    public static final int MAX_CELLS = 16;
    /** Vida máxima (~90s). */
    public static final int MAX_LIFE_TICKS = 1800;
    /** Difusão a cada N ticks. */
    public static final int EVOLVE_INTERVAL = 20;
    /** Cor da nuvem de partículas (laranja-ferrugem). */
    public static final int GAS_COLOR = 0xCC6622;

    /** Montante de gás por célula. */
    private final Map<BlockPos, Integer> gas = new HashMap<>();
    /** Segundos consecutivos de exposição por entidade (dano crescente). */
    private final Map<UUID, Integer> exposureSeconds = new HashMap<>();

    /**
     * Counts down by one per server tick; the entity is discarded when it passes zero or when the
     * gas map empties, whichever happens first.
     */
    private int life = MAX_LIFE_TICKS;
    /** Célula origem (onde a bolha começou) — define o plano Y da difusão. */
    private BlockPos origin = BlockPos.ZERO;

    public CorrosiveGasCloudEntity(EntityType<? extends CorrosiveGasCloudEntity> type, Level level) {
        super(type, level);
        // noPhysics keeps the cloud entity from colliding; its position is set only by evolve's
        // recentring.
        this.noPhysics = true;
    }

    /** Semeia o blob no ponto de impacto com uma porção de gás. */
    public void seed(BlockPos origin, int amount) {
        // immutable makes the origin safe to keep as a map key even if a mutable position was
        // passed in. merge adds to any gas already at the origin, so seeding twice sums the
        // amounts.
        this.origin = origin.immutable();
        this.gas.merge(this.origin, amount, Integer::sum);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // Salva o mapa de células com chaves indexadas (gx/gy/gz/gv + índice) pra sobreviver a save/load.
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing GasCount reads as 0, which leaves the map empty, so the next server tick
        // discards the entity. Cells with non-positive amounts are skipped.
        this.life = input.getIntOr("Life", MAX_LIFE_TICKS);
        this.origin = new BlockPos(input.getIntOr("ox", 0), input.getIntOr("oy", 0), input.getIntOr("oz", 0));
        this.gas.clear();
        int n = input.getIntOr("GasCount", 0);
        for (int i = 0; i < n; i++) {
            int v = input.getIntOr("gv" + i, 0);
            if (v <= 0) continue;
            this.gas.put(new BlockPos(input.getIntOr("gx" + i, 0), input.getIntOr("gy" + i, 0),
                    input.getIntOr("gz" + i, 0)), v);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // exposureSeconds is not written, so every entity's exposure restarts at zero after a
        // reload.
        output.putInt("Life", this.life);
        output.putInt("ox", this.origin.getX());
        output.putInt("oy", this.origin.getY());
        output.putInt("oz", this.origin.getZ());
        // The count comes first, then cells follow as gx/gy/gz/gv keys numbered 0 to count-1 in
        // map iteration order; readAdditionalSaveData reads exactly that many.
        output.putInt("GasCount", this.gas.size());
        int i = 0;
        for (Map.Entry<BlockPos, Integer> e : this.gas.entrySet()) {
            BlockPos p = e.getKey();
            output.putInt("gx" + i, p.getX());
            output.putInt("gy" + i, p.getY());
            output.putInt("gz" + i, p.getZ());
            output.putInt("gv" + i, e.getValue());
            i++;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // não é destruível
    }

    @Override
    public void tick() {
        super.tick();
        Level level = this.level();
        if (level.isClientSide()) {
            spawnClientParticles();
            return;
        }
        // This is a post-decrement, so the checks below see the reduced value. With MAX_LIFE_TICKS
        // at 1800, the first server tick tests 1799, and evolve and applyDamage fire whenever the
        // remaining life is a multiple of 20.
        if (life-- <= 0) {
            this.discard();
            return;
        }
        // Difusão a cada EVOLVE_INTERVAL ticks.
        if (life % EVOLVE_INTERVAL == 0) {
            // evolve runs before applyDamage in the same tick, so damage is judged against the
            // freshly diffused map.
            evolve((ServerLevel) level);
        }
        // Dano por exposição a cada segundo.
        if (life % 20 == 0) {
            applyDamage((ServerLevel) level);
        }
        // Partículas a cada poucos ticks.
        if (life % 4 == 0) {
            spawnServerParticles((ServerLevel) level);
        }
        // Because dissipation removes 1 per pass, the map can empty and end the cloud well before
        // life runs out.
        if (gas.isEmpty()) this.discard();
    }

    /**
     * Uma iteração da difusão: pra cada célula do plano da origem e seus vizinhos livres, o novo
     * montante é a média dela mesma + vizinhos livres (grade 4 do chão), menos 1. TETO de
     * {@link #MAX_CELLS} células (corta as de menor montante). Recentra a entidade na massa pra
     * partículas/caixa seguirem.
     */
    private void evolve(ServerLevel level) {
        if (gas.isEmpty()) return;
        int planeY = origin.getY();
        // Células do plano da origem (chão); se vazio, adota o plano de uma célula qualquer.
        Map<BlockPos, Integer> plane = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
            if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
        }
        // plane is empty when no cell lies at origin's Y. In that case the Y of whichever cell the
        // HashMap yields first becomes the new plane, and origin is moved to that Y.
        if (plane.isEmpty()) {
            BlockPos any = gas.keySet().iterator().next();
            planeY = any.getY();
            origin = new BlockPos(origin.getX(), planeY, origin.getZ());
            for (Map.Entry<BlockPos, Integer> e : gas.entrySet()) {
                if (e.getKey().getY() == planeY) plane.put(e.getKey(), e.getValue());
            }
        }

        // Conjunto a considerar: células existentes + seus vizinhos no mesmo plano (se livres).
        Map<BlockPos, Integer> work = new HashMap<>(plane);
        for (BlockPos p : plane.keySet()) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = p.relative(d);
                if (!isBlocking(level, n)) work.putIfAbsent(n, 0);
            }
        }

        // Calcula o novo mapa olhando as células ANTIGAS.
        Map<BlockPos, Integer> next = new HashMap<>();
        for (BlockPos cell : work.keySet()) {
            // A plane cell that has since become solid is dropped here and loses its gas.
            if (isBlocking(level, cell)) continue;
            // média do montante das células a partir desta (ela mesma + vizinhos livres antigos)
            int sum = plane.getOrDefault(cell, 0);
            int count = 1;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = cell.relative(d);
                if (!isBlocking(level, n)) {
                    sum += plane.getOrDefault(n, 0);
                    count++;
                }
            }
            // The new value is the integer average minus one. Example: a lone seed of 281 with
            // four free neighbours. The seed cell averages (281+0+0+0+0)/5 = 56, and each
            // neighbour also averages 281/5 = 56, so all five cells become 55. Solid neighbours
            // are left out of count, so gas beside walls thins out more slowly.
            int value = (sum / count) - 1; // dissipa 1 por iteração
            // Cells whose value drops to zero or below are not kept.
            if (value > 0) next.put(cell.immutable(), value);
        }

        // Teto de células: mantém as de maior montante.
        if (next.size() > MAX_CELLS) {
            // Above 16 cells, entries are ranked by amount, highest first; ties go to the cell
            // with the smaller Manhattan distance to origin. Everything after the first 16 is
            // removed.
            final BlockPos originRef = origin;
            List<BlockPos> ranked = next.entrySet().stream()
                    .sorted((a, b) -> {
                        int c = Integer.compare(b.getValue(), a.getValue());
                        if (c != 0) return c;
                        // desempate: mais perto da origem primeiro (não deixa a bolha "pular" longe)
                        return Integer.compare(a.getKey().distManhattan(originRef),
                                b.getKey().distManhattan(originRef));
                    })
                    .skip(MAX_CELLS)
                    .map(Map.Entry::getKey)
                    .toList();
            for (BlockPos drop : ranked) next.remove(drop);
        }

        // Replacing the whole map drops every off-plane cell from the previous pass. The vertical
        // layers are never diffused; expandVerticalLayers rebuilds them from the new plane cells.
        gas.clear();
        gas.putAll(next);
        // A bolha cresce VERTICALMENTE também: pra cada célula, semeia a coluna acima/abaixo
        // com montante dissipado por altura.
        expandVerticalLayers(level);

        if (!gas.isEmpty()) {
            // The sums are kept in long. The average X and Z cover every cell, layers included, so
            // a column with more free layers pulls the centre further; Y stays pinned at planeY +
            // 0.5.
            long sx = 0, sz = 0;
            for (BlockPos p : gas.keySet()) {
                sx += p.getX();
                sz += p.getZ();
            }
            int n = gas.size();
            this.setPos((sx / (double) n) + 0.5, planeY + 0.5, (sz / (double) n) + 0.5);
        }
    }

    /**
     * Alastra o gás em Y: cada célula semeia a coluna até {@link #VERT_SPREAD} blocos acima e
     * abaixo (só em bloco não-bloqueante), com montante dissipado por distância vertical.
     */
    private static final int VERT_SPREAD = 2;

    /**
     * Builds layers only from the cells present on entry. For v = 55, layers at ±1 get 55/2 = 27
     * and layers at ±2 get 55/3 = 18, never less than 1. Each offset is tested on its own, so a
     * free cell two blocks up is filled even when the block in between is solid.
     */
    private void expandVerticalLayers(ServerLevel level) {
        if (gas.isEmpty()) return;
        Map<BlockPos, Integer> withVert = new HashMap<>(gas);
        for (Map.Entry<BlockPos, Integer> e : List.copyOf(gas.entrySet())) {
            BlockPos p = e.getKey();
            int v = e.getValue();
            for (int dy = -VERT_SPREAD; dy <= VERT_SPREAD; dy++) {
                if (dy == 0) continue;
                BlockPos q = p.offset(0, dy, 0);
                if (isBlocking(level, q)) continue;
                int nv = Math.max(1, v / (1 + Math.abs(dy)));
                withVert.merge(q.immutable(), nv, Math::max); // não é sobrescrito por uma camada menor
            }
        }
        gas.clear();
        gas.putAll(withVert);
    }

    private static boolean isBlocking(Level level, BlockPos pos) {
        // A block blocks gas when its collision shape is non-empty, so air, water and grass-like
        // blocks let gas through.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Aplica dano por segundo a quem está DENTRO da nuvem (célula no plano corrosivo, nos pés ou acima).
     * Dano por exposição crescente: 2, depois +1 por segundo consecutivo (por entidade).
     */
    private void applyDamage(ServerLevel level) {
        // The early return on an empty map also keeps boundingBoxOfGas from building a box out of
        // unset min/max values.
        if (gas.isEmpty()) return;
        int y = origin.getY();
        Set<UUID> stillInside = new HashSet<>();
        DamageSource src = new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(CORROSIVE_DAMAGE));
        // Candidates come from a box over all cell columns, from the plane up to 2 blocks above
        // it; the cell tests below make the final choice.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, boundingBoxOfGas(y), Entity::isAlive)) {
            BlockPos feet = e.blockPosition();
            // está na nuvem se a célula sob os pés OU a célula viva do corpo está no mapa
            BlockPos atPlane = new BlockPos(feet.getX(), y, feet.getZ());
            // The test is in block coordinates: the column's cell on the plane, the block at the
            // feet, or the block above the feet.
            if (!gas.containsKey(atPlane) && !gas.containsKey(feet) && !gas.containsKey(feet.above())) continue;
            // O clone não é afetado pelo gás.
            if (e instanceof MirrorImageEntity) continue;
            // Barreira de Purificação dá imunidade ao dano corrosivo.
            if (e.hasEffect(ModEffects.PURIFICATION_BARRIER)) continue;
            // Entities skipped above are never added to stillInside, so no count is kept for
            // mirror images or barrier holders. Entities made immune by the class factor are still
            // counted.
            UUID id = e.getUUID();
            stillInside.add(id);
            // Counts consecutive damage passes, one every 20 ticks. The third pass in a row gives
            // 2 + 2 = 4 damage before the class factor is applied.
            int seconds = exposureSeconds.getOrDefault(id, 0) + 1;
            exposureSeconds.put(id, seconds);
            float dmg = 2.0f + (seconds - 1); // dano fixo: 2 base, cresce +1/s de exposição
            // Fator de dano por classe da entidade (0 = imune).
            dmg *= EntityClassHelper.corrosiveDamageFactor(e);
            // A factor of 0, or any non-positive result, skips the hit, but the exposure count has
            // already grown.
            if (dmg <= 0) continue;
            e.hurtServer(level, src, dmg);
        }
        // zera a exposição de quem saiu da nuvem
        exposureSeconds.keySet().removeIf(id -> !stillInside.contains(id));
    }

    /** Caixa do gás de 2 blocos abaixo a 3 acima do plano da origem pra iterar entidades. */
    private AABB boundingBoxOfGas(int y) {
        // min and max start at the integer extremes so the first cell sets them. The +1 on the max
        // side makes the box cover the whole last block, and the box spans y-2 to y+3.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : gas.keySet()) {
            minX = Math.min(minX, p.getX());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, y - 2, minZ, maxX + 1, y + 3, maxZ + 1);
    }

    private void spawnServerParticles(ServerLevel level) {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.2F);
        // Amostra até 24 células por tick de partícula pra manter leve mas denso.
        int shown = 0;
        for (BlockPos p : gas.keySet()) {
            // Cells are visited in HashMap order with a coin flip each, and the loop stops after
            // 24 particles. With many cells, the cap can be reached before the map is fully
            // visited. Each particle lands within ±0.3 blocks of the cell centre.
            if (shown >= 24) break;
            if (level.getRandom().nextInt(2) != 0) continue;
            shown++;
            level.sendParticles(dust,
                    p.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.6,
                    p.getY() + 0.4 + level.getRandom().nextDouble() * 0.5,
                    p.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.6,
                    1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private void spawnClientParticles() {
        DustParticleOptions dust = new DustParticleOptions(GAS_COLOR, 1.0F);
        // Two particles per tick within ±0.5 blocks of the entity position, which evolve keeps on
        // the gas's centre on the server.
        for (int i = 0; i < 2; i++) {
            this.level().addParticle(dust,
                    this.getX() + (random.nextDouble() - 0.5),
                    this.getY() + random.nextDouble() * 0.8,
                    this.getZ() + (random.nextDouble() - 0.5),
                    0, 0.01, 0);
        }
    }
}
