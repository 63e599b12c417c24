/*
 * Scales incoming damage for entities under the challenge-zone effect and manages a per-player
 * baseline kept by ChallengeZoneEffect. The baseline is captured when the effect is first added
 * and cleared when it expires or is removed.
 */
package com.elrolor.spd.event.effect;

import com.elrolor.spd.effect.ChallengeZoneEffect;
import com.elrolor.spd.init.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "spd")
public final class ChallengeHandlers {
    private ChallengeHandlers() {}

    /**
     * HIGH priority runs this before normal-priority damage listeners, so they see the reduced
     * amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingIncomingDamageEvent event) {
        final LivingEntity entity = event.getEntity();
        if (entity.hasEffect(ModEffects.CHALLENGE_ZONE)) {
            // Any living entity qualifies, not just players: 10 incoming damage becomes 6.7.
            event.setAmount(event.getAmount() * 0.67f);
        }
    }

    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.CHALLENGE_ZONE)) return;
        if (event.getEntity() instanceof Player player) {
            // An existing baseline is kept, so refreshing the effect never overwrites the first
            // capture.
            if (ChallengeZoneEffect.hasBaseline(player)) return;
            ChallengeZoneEffect.captureBaseline(player);
        }
    }

    @SubscribeEvent
    public static void onRemove(MobEffectEvent.Remove event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.CHALLENGE_ZONE)) return;
        if (event.getEntity() instanceof Player player) {
            // Remove is posted while the effect is still on the player, so no presence check.
            ChallengeZoneEffect.clearBaseline(player);
        }
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() == null) return;
        if (!event.getEffectInstance().is(ModEffects.CHALLENGE_ZONE)) return;
        if (event.getEntity() instanceof Player player) {
            // Expiry clears the baseline as removal does.
            ChallengeZoneEffect.clearBaseline(player);
        }
    }
}
