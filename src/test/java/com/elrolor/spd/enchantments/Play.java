package com.elrolor.spd.enchantments;

import com.elrolor.spd.init.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLoader;

/** A fresh level from the mod's start, and the few set-ups the enchantment tests share. */
final class Play {
    private Play() {}

    static ServerLevel level() {
        ServerLevel level = StandInLoader.start(false).newLevel();
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        return level;
    }

    /** The item with the enchantment at the level, through the registry the level serves. */
    static ItemStack enchanted(ServerLevel level, Item item, String id, int lvl) {
        Holder<Enchantment> holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("spd", id)));
        ItemStack stack = new ItemStack(item);
        stack.enchant(holder, lvl);
        return stack;
    }

    static ServerPlayer player(ServerLevel level, double x, double z) {
        ServerPlayer p = new ServerPlayer(level, "hero");
        p.setPos(x, 0.0, z);
        level.addFreshEntity(p);
        return p;
    }

    static void ring(net.minecraft.world.entity.LivingEntity e) {
        e.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.RING_TEST.get()));
    }

    /** A creeper standing still (no AI) at the place. */
    static Creeper creeper(ServerLevel level, double x, double z) {
        Creeper c = new Creeper(EntityType.CREEPER, level);
        c.setNoAi(true);
        c.setPos(x, 0.0, z);
        level.addFreshEntity(c);
        return c;
    }

    static void ticks(ServerLevel level, int n) {
        for (int i = 0; i < n; i++) level.tick();
    }
}
