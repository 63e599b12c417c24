package com.elrolor.spd.items;

import static com.elrolor.spd.TestWorld.tick;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player who uses items as the game has them used (the item tests' level has its stone floor's top at y = 1). */
final class ItemPlay {
    private ItemPlay() {}

    /** Puts the item in the main hand and right-clicks with it. */
    static InteractionResult use(ServerPlayer p, Item item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 2));
        return p.useItem(InteractionHand.MAIN_HAND);
    }

    /** Right-clicks a scroll and holds it through its use time, so finishUsingItem runs. */
    static ItemStack read(ServerLevel level, ServerPlayer p, Item scroll) {
        use(p, scroll);
        tick(level, 21);
        return p.getMainHandItem();
    }

    static <T extends Entity> java.util.List<T> all(ServerLevel level, Class<T> cls) {
        return level.getAllEntities().stream().filter(cls::isInstance).map(cls::cast).toList();
    }
}
