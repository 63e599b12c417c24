package com.elrolor.spd.effects;

import static com.elrolor.spd.TestWorld.potion;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.elrolor.spd.TestWorld;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;

/** What the effects tests add to the shared set-up: a player who does not regenerate naturally, and drinking. */
final class Game {
    private Game() {}

    static ServerPlayer player(ServerLevel level) { return player(level, "hero"); }

    static ServerPlayer player(ServerLevel level, String name) {
        ServerPlayer p = TestWorld.player(level, name, 0.5, 0.0, 0.5);
        p.getFoodData().setFoodLevel(17); // below 18: no natural regeneration mixed into the heals measured
        return p;
    }

    /** The player right-clicks the potion in the main hand and the level ticks until the drinking is done. */
    static void drink(ServerLevel level, ServerPlayer p, Holder<Potion> potion) {
        p.setItemInHand(InteractionHand.MAIN_HAND, potion(Items.POTION, potion));
        p.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40 && p.isUsingItem(); i++) level.tick();
        assertFalse(p.isUsingItem());
    }
}
