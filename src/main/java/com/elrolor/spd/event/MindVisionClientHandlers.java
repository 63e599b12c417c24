package com.elrolor.spd.event;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Client-side event subscriber for Mind Vision; it currently has no handlers.
 */
@EventBusSubscriber(modid = "spd", value = Dist.CLIENT)
public final class MindVisionClientHandlers {
    private MindVisionClientHandlers() {
    }
}
