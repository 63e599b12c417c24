// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client;

public class KeyMapping {
    private final String name;

    public KeyMapping(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
