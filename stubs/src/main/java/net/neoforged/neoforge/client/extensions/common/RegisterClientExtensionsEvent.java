// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event posted once at client start to attach client extensions to effects. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /** The game's table (ClientExtensionsManager): effect -> extension. */
    static final Map<MobEffect, IClientMobEffectExtensions> MOB_EFFECTS = new LinkedHashMap<>();
    private final Map<MobEffect, IClientMobEffectExtensions> registered = new LinkedHashMap<>();

    public void registerMobEffect(IClientMobEffectExtensions extensions, MobEffect... mobEffects) {
        for (MobEffect effect : mobEffects) {
            IClientMobEffectExtensions old = registered.putIfAbsent(effect, extensions);
            if (old != null) throw new IllegalStateException("Duplicate client extensions registration for " + effect);
            MOB_EFFECTS.put(effect, extensions);
        }
    }

    /** What this event recorded: effect -> extension. */
    public Map<MobEffect, IClientMobEffectExtensions> getMobEffects() {
        return Collections.unmodifiableMap(registered);
    }
}
