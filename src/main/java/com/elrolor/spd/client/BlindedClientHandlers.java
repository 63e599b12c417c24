/*
 * Darkens the client's view while the local player has the BLINDED effect. One handler pulls the
 * fog planes in close and the other sets the fog colour. Each render callback checks the player
 * and the effect on its own, so the vanilla fog comes back on the first frame after the effect
 * ends.
 */
package com.elrolor.spd.client;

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
        Player p = Minecraft.getInstance().player;
        // No local player exists before a world is joined, so the vanilla fog stays unchanged.
        if (p == null) return;
        if (!p.hasEffect(ModEffects.BLINDED)) return;

        // Local fog like real blindness: tight near plane and short far distance.
        event.setNearPlaneDistance(0.05F);
        // Anything past about two blocks is fully hidden in fog.
        event.setFarPlaneDistance(2.2F);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Player p = Minecraft.getInstance().player;
        if (p == null) return;
        if (!p.hasEffect(ModEffects.BLINDED)) return;

        // Deep grey with a slight blue tint (not pure black).
        event.setRed(0.25F);
        event.setGreen(0.25F);
        event.setBlue(0.28F);
    }
}
