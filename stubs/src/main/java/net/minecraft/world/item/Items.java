// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ChargedProjectiles;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item ARROW = register("arrow", ArrowItem::new, new Item.Properties());
    public static final Item TIPPED_ARROW = register("tipped_arrow", TippedArrowItem::new,
            new Item.Properties().component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item CROSSBOW = register("crossbow", CrossbowItem::new,
            new Item.Properties().durability(465).component(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY));
    public static final Item TRIDENT = register("trident", TridentItem::new, new Item.Properties().durability(250));
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().durability(336));
    /**
     * Armor pieces here are plain items with durability only, without the game's equippable
     * component and armor attributes.
     */
    public static final Item IRON_HELMET = register("iron_helmet", Item::new, new Item.Properties().durability(165));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Item::new, new Item.Properties().durability(240));
    public static final Item IRON_LEGGINGS = register("iron_leggings", Item::new, new Item.Properties().durability(225));
    public static final Item IRON_BOOTS = register("iron_boots", Item::new, new Item.Properties().durability(195));
    public static final Item GLASS_BOTTLE = register("glass_bottle", Item::new, new Item.Properties());
    public static final Item POTION = register("potion", PotionItem::new,
            new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    public static final Item SPLASH_POTION = register("splash_potion", SplashPotionItem::new,
            new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    public static final Item LINGERING_POTION = register("lingering_potion", LingeringPotionItem::new,
            new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    /**
     * Food values only; the game's golden apples also give effects when eaten, which this stub
     * lacks.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", Item::new,
            new Item.Properties().food(new FoodProperties(4, 9.6F, true)));
    /**
     * Same as the plain golden apple here, unlike the game, where it has stronger effects and a
     * glint.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", Item::new,
            new Item.Properties().food(new FoodProperties(4, 9.6F, true)));
    public static final Item WIND_CHARGE = register("wind_charge", WindChargeItem::new, new Item.Properties());
    public static final Item DANDELION = register("dandelion", p -> new BlockItem(net.minecraft.world.level.block.Blocks.DANDELION, p), new Item.Properties());

    private static <T extends Item> T register(String name, Function<Item.Properties, T> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        T item = factory.apply(props.setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        return item;
    }

    private Items() {}
}
