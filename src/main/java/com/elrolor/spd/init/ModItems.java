/*
 * Registers the mod's items in the spd namespace through a deferred item register, each built from
 * a factory that receives the item properties the register prepares. Most entries pass those
 * properties straight to an item constructor. The beehive factory reads the golden beehive block
 * holder, and the spawn egg factory reads the golden bee entity holder, storing that type with an
 * empty tag as its entity data component. Those holders must therefore already be bound when items
 * are created. The aqua brew factory sets its stack limit on the properties before passing them
 * on.
 */
package com.elrolor.spd.init;

import com.elrolor.spd.item.AquaBrewItem;
import com.elrolor.spd.item.GoldenBeehiveItem;
import com.elrolor.spd.item.RingTestItem;
import com.elrolor.spd.item.scroll.ScrollOfAntiMagicItem;
import com.elrolor.spd.item.scroll.ScrollOfChallengeItem;
import com.elrolor.spd.item.scroll.ScrollOfDreadItem;
import com.elrolor.spd.item.scroll.ScrollOfLullabyItem;
import com.elrolor.spd.item.scroll.ScrollOfMirrorImageItem;
import com.elrolor.spd.item.scroll.ScrollOfPassageItem;
import com.elrolor.spd.item.scroll.ScrollOfPrismaticImageItem;
import com.elrolor.spd.item.scroll.ScrollOfPsionicBlastItem;
import com.elrolor.spd.item.scroll.ScrollOfRageItem;
import com.elrolor.spd.item.scroll.ScrollOfRemoveCurseItem;
import com.elrolor.spd.item.scroll.ScrollOfRetributionItem;
import com.elrolor.spd.item.scroll.ScrollOfSirensSongItem;
import com.elrolor.spd.item.scroll.ScrollOfTeleportationItem;
import com.elrolor.spd.item.scroll.ScrollOfTerrorItem;
import com.elrolor.spd.item.stone.StoneOfAggressionItem;
import com.elrolor.spd.item.stone.StoneOfBlastItem;
import com.elrolor.spd.item.stone.StoneOfBlinkItem;
import com.elrolor.spd.item.stone.StoneOfDeepSleepItem;
import com.elrolor.spd.item.stone.StoneOfFearItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder class; each DeferredItem here stays unbound, and its get fails, until ITEMS has
 * gone through registration.
 */
public final class ModItems {

    /**
     * createItems returns an item-specific register whose registerItem hands each factory a fresh
     * Properties object already carrying that item's id.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("spd");

    // Tab icon
    public static final DeferredItem<Item> SPD_TAB_ICON = ITEMS.registerItem("spd_tab_icon", Item::new);

    // Golden Beehive
    public static final DeferredItem<GoldenBeehiveItem> GOLDEN_BEEHIVE = ITEMS.registerItem(
        "golden_beehive", p -> new GoldenBeehiveItem(ModBlocks.GOLDEN_BEEHIVE.get(), p)
    );

    // Golden Bee Spawn Egg
    public static final DeferredItem<SpawnEggItem> GOLDEN_BEE_SPAWN_EGG = ITEMS.registerItem(
        "golden_bee_spawn_egg", p -> new SpawnEggItem(p
            .component(DataComponents.ENTITY_DATA,
                TypedEntityData.of(ModEntities.GOLDEN_BEE.get(), new CompoundTag()))
        )
    );

    // Aqua Brew — stacks to 16
    public static final DeferredItem<AquaBrewItem> AQUA_BREW = ITEMS.registerItem(
        "aqua_brew", p -> new AquaBrewItem(p.stacksTo(16))
    );

    // ── Scrolls ───────────────────────────────────────────────────────────────

    public static final DeferredItem<ScrollOfTerrorItem> SCROLL_OF_TERROR = ITEMS.registerItem(
        "scroll_of_terror", ScrollOfTerrorItem::new
    );

    /**
     * Each scroll factory is a constructor reference that takes only the Properties, so these
     * items get the register's default properties with nothing added here.
     */
    public static final DeferredItem<ScrollOfMirrorImageItem> SCROLL_OF_MIRROR_IMAGE = ITEMS.registerItem(
        "scroll_of_mirror_image", ScrollOfMirrorImageItem::new
    );

    /**
     * Registered separately from the mirror image scroll, just as ModEntities keeps separate
     * entity types for the mirror and prismatic images.
     */
    public static final DeferredItem<ScrollOfPrismaticImageItem> SCROLL_OF_PRISMATIC_IMAGE = ITEMS.registerItem(
        "scroll_of_prismatic_image", ScrollOfPrismaticImageItem::new
    );

    public static final DeferredItem<ScrollOfDreadItem> SCROLL_OF_DREAD = ITEMS.registerItem(
        "scroll_of_dread", ScrollOfDreadItem::new
    );

    public static final DeferredItem<ScrollOfTeleportationItem> SCROLL_OF_TELEPORTATION = ITEMS.registerItem(
        "scroll_of_teleportation", ScrollOfTeleportationItem::new
    );

    public static final DeferredItem<ScrollOfPassageItem> SCROLL_OF_PASSAGE = ITEMS.registerItem(
        "scroll_of_passage", ScrollOfPassageItem::new
    );

    public static final DeferredItem<ScrollOfRemoveCurseItem> SCROLL_OF_REMOVE_CURSE = ITEMS.registerItem(
        "scroll_of_remove_curse", ScrollOfRemoveCurseItem::new
    );

    public static final DeferredItem<ScrollOfAntiMagicItem> SCROLL_OF_ANTI_MAGIC = ITEMS.registerItem(
        "scroll_of_anti_magic", ScrollOfAntiMagicItem::new
    );

    public static final DeferredItem<ScrollOfLullabyItem> SCROLL_OF_LULLABY = ITEMS.registerItem(
        "scroll_of_lullaby", ScrollOfLullabyItem::new
    );

    public static final DeferredItem<ScrollOfSirensSongItem> SCROLL_OF_SIRENS_SONG = ITEMS.registerItem(
        "scroll_of_sirens_song", ScrollOfSirensSongItem::new
    );

    public static final DeferredItem<ScrollOfRageItem> SCROLL_OF_RAGE = ITEMS.registerItem(
        "scroll_of_rage", ScrollOfRageItem::new
    );

    /**
     * The path forms the item's spd-namespaced id, which saved worlds and asset files refer to, so
     * renaming it changes which item those references resolve to.
     */
    public static final DeferredItem<ScrollOfChallengeItem> SCROLL_OF_CHALLENGE = ITEMS.registerItem(
        "scroll_of_challenge", ScrollOfChallengeItem::new
    );

    public static final DeferredItem<ScrollOfRetributionItem> SCROLL_OF_RETRIBUTION = ITEMS.registerItem(
        "scroll_of_retribution", ScrollOfRetributionItem::new
    );

    public static final DeferredItem<ScrollOfPsionicBlastItem> SCROLL_OF_PSIONIC_BLAST = ITEMS.registerItem(
        "scroll_of_psionic_blast", ScrollOfPsionicBlastItem::new
    );

    // ── Stones ────────────────────────────────────────────────────────────────

    public static final DeferredItem<StoneOfFearItem> STONE_OF_FEAR = ITEMS.registerItem(
        "stone_of_fear", StoneOfFearItem::new
    );

    /**
     * Stones follow the same pattern as the scrolls: default properties passed unchanged to a
     * constructor reference.
     */
    public static final DeferredItem<StoneOfBlinkItem> STONE_OF_BLINK = ITEMS.registerItem(
        "stone_of_blink", StoneOfBlinkItem::new
    );

    public static final DeferredItem<StoneOfDeepSleepItem> STONE_OF_DEEP_SLEEP = ITEMS.registerItem(
        "stone_of_deep_sleep", StoneOfDeepSleepItem::new
    );

    public static final DeferredItem<StoneOfAggressionItem> STONE_OF_AGGRESSION = ITEMS.registerItem(
        "stone_of_aggression", StoneOfAggressionItem::new
    );

    public static final DeferredItem<StoneOfBlastItem> STONE_OF_BLAST = ITEMS.registerItem(
        "stone_of_blast", StoneOfBlastItem::new
    );

    // ── Ring test item ────────────────────────────────────────────────────────
    public static final DeferredItem<RingTestItem> RING_TEST = ITEMS.registerItem(
        "ring_test", RingTestItem::new
    );

    /**
     * Private constructor prevents instantiation; the class is used only for its static fields.
     */
    private ModItems() {}
}
