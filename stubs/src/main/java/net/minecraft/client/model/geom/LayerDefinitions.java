// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The layer definitions the game knows: the vanilla ones the mod bakes, plus those added by RegisterLayerDefinitions. */
public class LayerDefinitions {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> EXTRA = new LinkedHashMap<>();

    /** Called by EntityRenderersEvent.RegisterLayerDefinitions. */
    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
        EXTRA.put(location, supplier);
    }

    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        roots.put(ModelLayers.PLAYER, LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        LayerDefinition outer = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
        LayerDefinition inner = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
        roots.put(ModelLayers.PLAYER_ARMOR.head(), outer);
        roots.put(ModelLayers.PLAYER_ARMOR.chest(), outer);
        roots.put(ModelLayers.PLAYER_ARMOR.legs(), inner);
        roots.put(ModelLayers.PLAYER_ARMOR.feet(), outer);
        EXTRA.forEach((loc, supplier) -> roots.put(loc, supplier.get()));
        return roots;
    }
}
