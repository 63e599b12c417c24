// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.renderer.entity.layers;

/** Would draw equipment layers; holds nothing here. */
public class EquipmentLayerRenderer {
}
