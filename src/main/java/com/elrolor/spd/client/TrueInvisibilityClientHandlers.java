/*
 * A client-only class of the mod that declares no handler methods, so it is not an event subscriber.
 */
package com.elrolor.spd.client;

/**
 * Client-side hooks for the TrueInvisibility potion effect.
 */
public final class TrueInvisibilityClientHandlers {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private TrueInvisibilityClientHandlers() {
    }
}
