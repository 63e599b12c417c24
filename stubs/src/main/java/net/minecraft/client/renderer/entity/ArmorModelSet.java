// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
    public <U> ArmorModelSet<U> map(Function<? super T, ? extends U> f) {
        return new ArmorModelSet<>(f.apply(head), f.apply(chest), f.apply(legs), f.apply(feet));
    }

    public static <M> ArmorModelSet<M> bake(ArmorModelSet<ModelLayerLocation> locations, EntityModelSet modelSet, Function<ModelPart, M> factory) {
        return locations.map(loc -> factory.apply(modelSet.bakeLayer(loc)));
    }
}
