package com.elrolor.spd.effects;

import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;

/** What every effects test sets up: the mod started, a fresh level with a stone floor, a player, a mob, a potion. */
final class Game {
    private Game() {}

    static ServerLevel level() {
        ServerLevel level = net.neoforged.fml.loading.StandInLoader.start(false).newLevel();
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        return level;
    }

    static ServerPlayer player(ServerLevel level) { return player(level, "hero"); }

    static ServerPlayer player(ServerLevel level, String name) {
        ServerPlayer p = new ServerPlayer(level, name);
        p.setPos(0.5, 0.0, 0.5);
        p.getFoodData().setFoodLevel(17); // below 18: no natural regeneration mixed into the heals measured
        level.addFreshEntity(p);
        return p;
    }

    /** A creeper without AI (so it neither walks nor swells), at x, 0, z. */
    static Creeper creeper(ServerLevel level, double x, double z) {
        Creeper c = EntityType.CREEPER.create(level, EntitySpawnReason.COMMAND);
        c.setNoAi(true);
        c.setPos(x, 0.0, z);
        level.addFreshEntity(c);
        return c;
    }

    static ItemStack potion(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    /** The player right-clicks the potion in the main hand and the level ticks until the drinking is done. */
    static void drink(ServerLevel level, ServerPlayer p, Holder<Potion> potion) {
        p.setItemInHand(InteractionHand.MAIN_HAND, potion(Items.POTION, potion));
        p.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40 && p.isUsingItem(); i++) level.tick();
        assertFalse(p.isUsingItem());
    }

    static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }
}
