// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

/** Default attributes per entity type: filled by EntityAttributeCreationEvent, read by LivingEntity when it is built. */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new LinkedHashMap<>();

    private DefaultAttributes() {}

    private static boolean vanillaAdded;

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        if (!vanillaAdded) {
            vanillaAdded = true;
            SUPPLIERS.putIfAbsent(EntityType.PLAYER, net.minecraft.world.entity.player.Player.createAttributes().build());
            SUPPLIERS.putIfAbsent(EntityType.BEE, net.minecraft.world.entity.animal.bee.Bee.createAttributes().build());
            SUPPLIERS.putIfAbsent(EntityType.CREEPER, net.minecraft.world.entity.monster.Creeper.createAttributes().build());
        }
        return SUPPLIERS.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static Map<EntityType<?>, AttributeSupplier> all() { return Collections.unmodifiableMap(SUPPLIERS); }
}
