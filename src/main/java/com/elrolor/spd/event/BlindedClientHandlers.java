/*
 * On the client, while the local player has Blinded, pulls the fog in to a near plane of 0.05 and
 * a far plane of 2.2 blocks, and tints it a dark grey-blue, so sight closes in to about two
 * blocks.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "spd", value = Dist.CLIENT)
public final class BlindedClientHandlers {
    private BlindedClientHandlers() {}

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        Player player = Minecraft.getInstance().player;
        // There is no local player until a world is joined; fog is left untouched then.
        if (player == null) return;
        if (!player.hasEffect(ModEffects.BLINDED)) return;
        event.setNearPlaneDistance(0.05f);
        event.setFarPlaneDistance(2.2f);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        if (!player.hasEffect(ModEffects.BLINDED)) return;
        // The components are fractions from 0 to 1, with blue slightly higher than red and green.
        event.setRed(0.25f);
        event.setGreen(0.25f);
        event.setBlue(0.28f);
    }
}
