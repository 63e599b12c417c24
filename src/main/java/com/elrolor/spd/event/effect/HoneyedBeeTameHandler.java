/*
 * Tames an untamed golden bee when the honeyed healing effect is added to it and a player applied
 * that effect, then broadcasts an entity event so clients learn of the taming. Tamed bees, other
 * effects and effects without a player source are ignored.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.entity.mob.GoldenBeeEntity;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * When the Honeyed Healing effect lands on an untamed Golden Bee, the player who applied it
 * tames the bee.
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
        // A source that is not a player, including no source at all, leaves the bee untamed, and
        // nothing is broadcast.
        if (source instanceof Player player) {
            bee.tameBy(player);
            // Entity event 7 notifies clients of the taming.
            bee.level().broadcastEntityEvent(bee, (byte) 7);
        }
    }
}
