// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The game's own potions: the water of a water bottle, which has no effects. */
public class Potions {
    public static final Holder<Potion> WATER = Registry.registerForHolder(BuiltInRegistries.POTION, Identifier.withDefaultNamespace("water"), new Potion("water"));

    private Potions() {}
}
