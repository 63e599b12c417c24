package com.elrolor.spd.items;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/** A started mod, a fresh level with a stone floor (top at y = 1), and a player who uses items as the game has them used. */
final class ItemPlay {
    private ItemPlay() {}

    static ServerLevel level() {
        ServerLevel level = StandInLoader.start(false).newLevel();
        floor(level, 0, 0, 50);
        return level;
    }

    static void floor(ServerLevel level, int cx, int cz, int half) {
        for (int x = cx - half; x <= cx + half; x++)
            for (int z = cz - half; z <= cz + half; z++)
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
    }

    static ServerPlayer player(ServerLevel level, String name) {
        ServerPlayer p = new ServerPlayer(level, name);
        p.snapTo(0.5, 1.0, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(p);
        return p;
    }

    static <T extends Mob> T mob(ServerLevel level, EntityType<T> type, double x, double z, boolean ai) {
        T m = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        m.snapTo(x, 1.0, z, 0.0F, 0.0F);
        m.setNoAi(!ai);
        level.addFreshEntity(m);
        return m;
    }

    /** Puts the item in the main hand and right-clicks with it. */
    static InteractionResult use(ServerPlayer p, Item item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 2));
        return p.useItem(InteractionHand.MAIN_HAND);
    }

    /** Right-clicks a scroll and holds it through its use time, so finishUsingItem runs. */
    static ItemStack read(ServerLevel level, ServerPlayer p, Item scroll) {
        use(p, scroll);
        ticks(level, 21);
        return p.getMainHandItem();
    }

    static void ticks(ServerLevel level, int n) {
        for (int i = 0; i < n; i++) level.tick();
    }

    static <T extends Entity> java.util.List<T> all(ServerLevel level, Class<T> cls) {
        return level.getAllEntities().stream().filter(cls::isInstance).map(cls::cast).toList();
    }
}
