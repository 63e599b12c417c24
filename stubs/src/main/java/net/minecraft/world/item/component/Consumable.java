// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.component;

public record Consumable(float consumeSeconds) {
    public int consumeTicks() { return (int) (consumeSeconds * 20.0F); }
}
