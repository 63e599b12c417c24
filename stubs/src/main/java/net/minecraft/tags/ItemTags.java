// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Only these item tags are defined here; the game's class has many more.
 */
public final class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> SPEARS = create("spears");
    public static final TagKey<Item> BEE_FOOD = create("bee_food");
    public static final TagKey<Item> FLOWERS = create("flowers");
    public static final TagKey<Item> BOW_ENCHANTABLE = create("enchantable/bow");
    public static final TagKey<Item> CROSSBOW_ENCHANTABLE = create("enchantable/crossbow");
    public static final TagKey<Item> MACE_ENCHANTABLE = create("enchantable/mace");
    public static final TagKey<Item> TRIDENT_ENCHANTABLE = create("enchantable/trident");
    public static final TagKey<Item> WEAPON_ENCHANTABLE = create("enchantable/weapon");
    public static final TagKey<Item> SHARP_WEAPON_ENCHANTABLE = create("enchantable/sharp_weapon");
    public static final TagKey<Item> EQUIPPABLE_ENCHANTABLE = create("enchantable/equippable");
    public static final TagKey<Item> VANISHING_ENCHANTABLE = create("enchantable/vanishing");

    private ItemTags() { }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
