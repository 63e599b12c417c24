package com.elrolor.spd;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/** The set-up the tests of every folder share: the mod started, a fresh level with a stone floor, players and mobs in it. */
public final class TestWorld {
    private TestWorld() {}

    /** The mod started and a fresh level with a stone floor at floorY, x and z from -half to half. */
    public static ServerLevel level(int floorY, int half) {
        ServerLevel level = StandInLoader.start(false).newLevel();
        floor(level, 0, floorY, 0, half);
        return level;
    }

    /** Stone at height y, x from cx - half to cx + half and z from cz - half to cz + half. */
    public static void floor(ServerLevel level, int cx, int y, int cz, int half) {
        for (int x = cx - half; x <= cx + half; x++)
            for (int z = cz - half; z <= cz + half; z++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    public static ServerPlayer player(ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer p = new ServerPlayer(level, name);
        p.snapTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(p);
        return p;
    }

    /** A mob of the type at x, y, z; without AI it neither walks nor (a creeper) swells. */
    public static <T extends Mob> T mob(ServerLevel level, EntityType<T> type, double x, double y, double z, boolean ai) {
        T m = type.create(level, EntitySpawnReason.COMMAND);
        m.snapTo(x, y, z, 0.0F, 0.0F);
        m.setNoAi(!ai);
        level.addFreshEntity(m);
        return m;
    }

    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }

    public static ItemStack potion(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }
}
