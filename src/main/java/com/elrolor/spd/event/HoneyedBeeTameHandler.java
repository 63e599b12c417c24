package com.elrolor.spd.event;

import com.elrolor.spd.entity.GoldenBeeEntity;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * While a Golden Bee is untamed, listens for {@link ModEffects#HONEYED_HEALING}
 * being added to it. If the effect source is a Player, the bee is tamed by
 * them via {@link GoldenBeeEntity#tameBy(Player)} and the tame hearts are
 * broadcast to clients.
 */
@EventBusSubscriber(modid = "spd")
public final class HoneyedBeeTameHandler {

    private HoneyedBeeTameHandler() {}

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof GoldenBeeEntity bee)) return;
        if (bee.isTame()) return;
        MobEffectInstance inst = event.getEffectInstance();
        if (inst == null || !inst.is(ModEffects.HONEYED_HEALING)) return;
        Entity source = event.getEffectSource();
        if (source instanceof Player player) {
            bee.tameBy(player);
            bee.level().broadcastEntityEvent(bee, (byte) 7); // Tame hearts
        }
    }
}
