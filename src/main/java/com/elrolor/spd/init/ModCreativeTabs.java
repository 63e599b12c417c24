/*
 * Builds one creative mode tab in the "spd" namespace and fills it with mod items and
 * potion-filled vanilla containers. The display callback adds entries in a fixed order: the
 * beehive and spawn egg, then every potion from allPotions() in four container forms, then
 * hand-picked potions in only the forms listed for each, then brews, scrolls, stones and further
 * potions. potionStack turns a container item and a potion holder into a stack carrying that
 * potion. The tab is placed after the vanilla spawn egg tab.
 */
package com.elrolor.spd.init;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    /**
     * Entries are created only once TABS is registered on the mod event bus; SPD resolves after
     * that.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "spd");

    // Creative mode tab for SPD items
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SPD = TABS.register("spd",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.spd"))
                    .icon(() -> new ItemStack(ModItems.SPD_TAB_ICON.get()))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .displayItems((params, output) -> {
                        // Add golden nest and spawn egg
                        output.accept(ModItems.GOLDEN_BEEHIVE.get());
                        // The order of accept calls is the order entries appear in the tab, so
                        // moving a line moves the item in the creative menu.
                        output.accept(ModItems.GOLDEN_BEE_SPAWN_EGG.get());

                        // ── Potions ──
                        // Each potion from allPotions() as potion, splash, lingering and tipped arrow
                        for (Holder<Potion> potion : allPotions()) {
                            // For N holders the loop adds 4N stacks; with the 42 holders
                            // allPotions() returns that is 168 entries. Stacks must be unique by
                            // item and components, because the vanilla display builder throws on a
                            // duplicate. A potion added both here and in the explicit lists below
                            // with the same container would therefore break tab building.
                            output.accept(potionStack(Items.POTION, potion));
                            output.accept(potionStack(Items.SPLASH_POTION, potion));
                            output.accept(potionStack(Items.LINGERING_POTION, potion));
                            output.accept(potionStack(Items.TIPPED_ARROW, potion));
                        }

                        // ── Splash-only potions ──
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.FROST));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.SNAP_FREEZE));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.LIQUID_FLAME));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.PARALYTIC_GAS));

                        // ── Armor potions ──
                        output.accept(potionStack(Items.POTION, ModPotions.EARTHEN_ARMOR));
                        // EARTHEN_ARMOR and ARCANE_ARMOR get all four forms like the loop's
                        // potions. Because they are written out, they appear in this section
                        // instead of in the loop's block.
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.EARTHEN_ARMOR));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.EARTHEN_ARMOR));
                        output.accept(potionStack(Items.TIPPED_ARROW, ModPotions.EARTHEN_ARMOR));

                        output.accept(potionStack(Items.POTION, ModPotions.ARCANE_ARMOR));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.ARCANE_ARMOR));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.ARCANE_ARMOR));
                        output.accept(potionStack(Items.TIPPED_ARROW, ModPotions.ARCANE_ARMOR));

                        // The gas potions appear only in splash form.
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.TOXIC_GAS));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.CORROSIVE_GAS));

                        // TOXIC_ESSENCE gets three forms; no tipped arrow is added for it.
                        output.accept(potionStack(Items.POTION, ModPotions.TOXIC_ESSENCE));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.TOXIC_ESSENCE));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.TOXIC_ESSENCE));

                        // ── Misc potions ──
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.SHROUDING_FOG));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.STORM_CLOUDS));

                        // ── Brews ──
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.INFERNAL_BREW));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.BLIZZARD_BREW));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.SHOCKING_BREW));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.CAUSTIC_BREW));
                        // AQUA_BREW is added as its own item rather than through potionStack, so
                        // no potion contents are set on it here.
                        output.accept(ModItems.AQUA_BREW.get());

                        // ── Scrolls ──
                        output.accept(ModItems.SCROLL_OF_TERROR.get());
                        // Scrolls are plain items added in listed order. Each get() resolves a
                        // deferred item, which must already be registered when the tab contents
                        // are built.
                        output.accept(ModItems.SCROLL_OF_MIRROR_IMAGE.get());
                        output.accept(ModItems.SCROLL_OF_PRISMATIC_IMAGE.get());
                        output.accept(ModItems.SCROLL_OF_DREAD.get());
                        output.accept(ModItems.SCROLL_OF_TELEPORTATION.get());
                        output.accept(ModItems.SCROLL_OF_PASSAGE.get());
                        output.accept(ModItems.SCROLL_OF_REMOVE_CURSE.get());
                        output.accept(ModItems.SCROLL_OF_ANTI_MAGIC.get());
                        output.accept(ModItems.SCROLL_OF_LULLABY.get());
                        output.accept(ModItems.SCROLL_OF_SIRENS_SONG.get());
                        output.accept(ModItems.SCROLL_OF_RAGE.get());
                        output.accept(ModItems.SCROLL_OF_CHALLENGE.get());
                        output.accept(ModItems.SCROLL_OF_RETRIBUTION.get());
                        output.accept(ModItems.SCROLL_OF_PSIONIC_BLAST.get());

                        // ── Stones ──
                        output.accept(ModItems.STONE_OF_FEAR.get());
                        // Stones follow the same pattern as the scrolls: plain items in listed
                        // order.
                        output.accept(ModItems.STONE_OF_BLINK.get());
                        output.accept(ModItems.STONE_OF_DEEP_SLEEP.get());
                        output.accept(ModItems.STONE_OF_AGGRESSION.get());
                        output.accept(ModItems.STONE_OF_BLAST.get());

                        // Ring test item
                        output.accept(ModItems.RING_TEST.get());

                        // Dragon Breath
                        output.accept(potionStack(Items.POTION, ModPotions.DRAGON_BREATH));
                        // Dragon's Blood
                        output.accept(potionStack(Items.POTION, ModPotions.DRAGONS_BLOOD));
                        // Dragon's Blood gets all four forms, while the Dragon Breath entry above
                        // gets only the drinkable bottle.
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.DRAGONS_BLOOD));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.DRAGONS_BLOOD));
                        output.accept(potionStack(Items.TIPPED_ARROW, ModPotions.DRAGONS_BLOOD));

                        // Icy Touch (0 - 1)
                        output.accept(potionStack(Items.POTION, ModPotions.ICY_TOUCH_0));
                        // Each ICY_TOUCH holder gets the forms in the order POTION, SPLASH,
                        // LINGERING, TIPPED_ARROW, matching the loop. _EXT sits between _0 and _1,
                        // as the families in allPotions() do.
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.ICY_TOUCH_0));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.ICY_TOUCH_0));
                        output.accept(potionStack(Items.TIPPED_ARROW, ModPotions.ICY_TOUCH_0));
                        output.accept(potionStack(Items.POTION, ModPotions.ICY_TOUCH_EXT));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.ICY_TOUCH_EXT));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.ICY_TOUCH_EXT));
                        output.accept(potionStack(Items.TIPPED_ARROW, ModPotions.ICY_TOUCH_EXT));
                        output.accept(potionStack(Items.POTION, ModPotions.ICY_TOUCH_1));
                        output.accept(potionStack(Items.SPLASH_POTION, ModPotions.ICY_TOUCH_1));
                        output.accept(potionStack(Items.LINGERING_POTION, ModPotions.ICY_TOUCH_1));
                        output.accept(potionStack(Items.TIPPED_ARROW, ModPotions.ICY_TOUCH_1));
                    })
                    .build()
    );

    /**
     * Java forbids creating a generic array, so a raw Holder array is built and returned as
     * Holder<Potion>[]. The annotation silences the resulting unchecked conversion warning.
     */
    @SuppressWarnings("unchecked")
    private static Holder<Potion>[] allPotions() {
        // The array order fixes the loop's order in the tab. A potion must be listed here to get
        // all four container forms automatically. A fresh array is built each time the display
        // callback runs.
        return new Holder[]{
                // Regenerative Healing
                ModPotions.REGENERATIVE_HEALING_0, ModPotions.REGENERATIVE_HEALING_EXT, ModPotions.REGENERATIVE_HEALING_1, ModPotions.REGENERATIVE_HEALING_2, ModPotions.REGENERATIVE_HEALING_1_EXT,
                // Honeyed Healing
                ModPotions.HONEYED_HEALING_0, ModPotions.HONEYED_HEALING_EXT, ModPotions.HONEYED_HEALING_1, ModPotions.HONEYED_HEALING_2, ModPotions.HONEYED_HEALING_1_EXT,
                // Aquatic Healing
                ModPotions.AQUATIC_HEALING_0, ModPotions.AQUATIC_HEALING_EXT, ModPotions.AQUATIC_HEALING_1, ModPotions.AQUATIC_HEALING_2, ModPotions.AQUATIC_HEALING_1_EXT,
                // Shielding
                ModPotions.SHIELDING_0, ModPotions.SHIELDING_EXT, ModPotions.SHIELDING_1, ModPotions.SHIELDING_2, ModPotions.SHIELDING_1_EXT,
                // Experience, Haste, Stamina
                ModPotions.EXPERIENCE_0, ModPotions.EXPERIENCE_1,
                ModPotions.HASTE_0, ModPotions.HASTE_EXT, ModPotions.HASTE_1,
                ModPotions.STAMINA_0, ModPotions.STAMINA_EXT, ModPotions.STAMINA_1,
                // Purity, Cleansing, Levitation, Might
                ModPotions.PURITY_0, ModPotions.PURITY_EXT,
                ModPotions.CLEANSING_0, ModPotions.CLEANSING_EXT,
                ModPotions.LEVITATION_0, ModPotions.LEVITATION_EXT,
                ModPotions.MIGHT_0, ModPotions.MIGHT_EXT, ModPotions.MIGHT_1,
                // Invisibility, Mind Vision
                ModPotions.INVISIBILITY_0, ModPotions.INVISIBILITY_EXT,
                ModPotions.MIND_VISION_0, ModPotions.MIND_VISION_EXT, ModPotions.MIND_VISION_1,
        };
    }

    /**
     * Builds a single-item stack of the given container whose contents name only the potion, with
     * no custom colour, no extra effects and no custom name. For example,
     * potionStack(Items.TIPPED_ARROW, X) yields one tipped arrow whose effects come from X.
     */
    private static ItemStack potionStack(Item bottle, Holder<Potion> potion) {
        PotionContents contents = new PotionContents(Optional.of(potion), Optional.empty(), List.of(), Optional.empty());
        ItemStack stack = new ItemStack(bottle);
        // Setting the component replaces whatever contents the container stack started with, so
        // the stack shows and applies this potion.
        stack.set(DataComponents.POTION_CONTENTS, contents);
        return stack;
    }

    /**
     * The private constructor keeps this holder of static registrations from being instantiated.
     */
    private ModCreativeTabs() {}
}
