/*
 * Registers a client-only event subscriber for the mod that declares no handler methods.
 */
package com.elrolor.spd.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Client-side hooks for the MindVision potion effect.
 */
@EventBusSubscriber(modid = "spd", value = Dist.CLIENT)
public final class MindVisionClientHandlers {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private MindVisionClientHandlers() {
    }
}
