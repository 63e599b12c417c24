// Runs inside the game's transforming class loader (StandInLoader.launch): a class of the mixin package itself could not
// load there, so these scenarios live in a package of their own.
package com.elrolor.spd.mixinscenario;

import static com.elrolor.spd.TestWorld.*;

import com.elrolor.spd.init.ModEffects;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;

public final class MixinScenarios {
    private MixinScenarios() {}

    /** Players on a honey block, with and without the barrier: {jump factor, speed factor, jump velocity} each. */
    public static final class BarrierOnHoney implements Callable<float[][]> {
        @Override
        public float[][] call() throws Exception {
            return new float[][] { onHoney(true), onHoney(false) };
        }

        private static float[] onHoney(boolean barrier) throws Exception {
            ServerLevel level = StandInLoader.start(false).newLevel();
            level.setBlock(BlockPos.ZERO, Blocks.HONEY_BLOCK.defaultBlockState(), 3);
            ServerPlayer player = player(level, barrier ? "purified" : "plain", 0.5, 1.0, 0.5);
            if (barrier) player.addEffect(new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 200, 0));
            player.jumpFromGround();
            return new float[] { factor(Entity.class, "getBlockJumpFactor", player), factor(LivingEntity.class, "getBlockSpeedFactor", player),
                    (float) player.getDeltaMovement().y };
        }

        private static float factor(Class<?> owner, String name, Entity entity) throws Exception {
            Method m = owner.getDeclaredMethod(name);
            m.setAccessible(true);
            return (float) m.invoke(entity);
        }
    }

    /**
     * A creeper pushed at 0.3 a tick, then jumping, on stone without the barrier and on stone, soul sand and honey with it:
     * {distance coasted in 20 ticks, highest rise of the jump} each.
     */
    public static final class BarrierUnderfoot implements Callable<double[][]> {
        @Override
        public double[][] call() {
            return new double[][] { on(Blocks.STONE, false), on(Blocks.STONE, true), on(Blocks.SOUL_SAND, true), on(Blocks.HONEY_BLOCK, true) };
        }

        private static double[] on(Block floor, boolean barrier) {
            ServerLevel level = StandInLoader.start(false).newLevel();
            for (int x = -1; x <= 3; x++) level.setBlock(new BlockPos(x, -1, 0), floor.defaultBlockState(), 3);
            Creeper creeper = mob(level, EntityType.CREEPER, 0.5, 0.0, 0.5, false);
            if (barrier) creeper.addEffect(new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 400, 0));
            creeper.setDeltaMovement(new Vec3(0.3, 0.0, 0.0));
            tick(level, 20);
            double coasted = creeper.getX() - 0.5, rise = 0.0;
            creeper.jumpFromGround();
            for (int i = 0; i < 20; i++, level.tick()) rise = Math.max(rise, creeper.getY());
            return new double[] { coasted, rise };
        }
    }

    /** A creeper heading for a player across a deep gap, without and with Amok: {x, y} after 40 ticks each. */
    public static final class AmokAtTheGap implements Callable<double[][]> {
        @Override
        public double[][] call() {
            return new double[][] { atTheGap(false), atTheGap(true) };
        }

        private static double[] atTheGap(boolean amok) {
            ServerLevel level = StandInLoader.start(false).newLevel();
            tick(level, 20); // past the melee goal's 20-tick wait, so a random stroll can't take the move first
            for (int z = -2; z <= 2; z++) {
                for (int x = -4; x <= 0; x++) level.setBlock(new BlockPos(x, 10, z), Blocks.STONE.defaultBlockState(), 3);
                for (int x = 5; x <= 8; x++) level.setBlock(new BlockPos(x, 10, z), Blocks.STONE.defaultBlockState(), 3);
            }
            Creeper creeper = mob(level, EntityType.CREEPER, -1.5, 11.0, 0.5, true);
            ServerPlayer player = player(level, "across", 6.5, 11.0, 0.5);
            if (amok) {
                creeper.addEffect(new MobEffectInstance(ModEffects.AMOK, 400, 0));
            } else {
                creeper.setTarget(player);
                creeper.getNavigation().moveTo(player, 1.25);
            }
            tick(level, 40);
            return new double[] { creeper.getX(), creeper.getY() };
        }
    }

    /**
     * An Amok creeper's walk evaluator on a ledge: the path types of the open cell past the edge and of the ledge's solid
     * block while the creeper is bound, then of the open cell once the search is done (no mob bound).
     */
    public static final class AmokPathTypes implements Callable<List<String>> {
        @Override
        public List<String> call() {
            ServerLevel level = StandInLoader.start(false).newLevel();
            level.setBlock(new BlockPos(0, 10, 0), Blocks.STONE.defaultBlockState(), 3);
            Creeper creeper = mob(level, EntityType.CREEPER, 0.5, 11.0, 0.5, true);
            creeper.addEffect(new MobEffectInstance(ModEffects.AMOK, 400, 0));
            WalkNodeEvaluator evaluator = new WalkNodeEvaluator();
            PathfindingContext context = new PathfindingContext(level, creeper);
            evaluator.prepare(context, creeper);
            String open = evaluator.getPathType(context, 1, 11, 0).name();
            String solid = evaluator.getPathType(context, 0, 10, 0).name();
            evaluator.done();
            return List.of(open, solid, evaluator.getPathType(context, 1, 11, 0).name());
        }
    }
}
