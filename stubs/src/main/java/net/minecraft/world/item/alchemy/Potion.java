// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

/** A named list of effect instances (the potion registry's values). */
public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public String name() { return name; }

    public List<MobEffectInstance> getEffects() { return effects; }

    public boolean hasInstantEffects() {
        for (MobEffectInstance e : effects) if (e.getEffect().value().isInstantenous()) return true;
        return false;
    }

    public static String getName(Optional<Holder<Potion>> potion, String prefix) {
        return prefix + potion.map(h -> h.value().name()).orElse("empty");
    }
}
