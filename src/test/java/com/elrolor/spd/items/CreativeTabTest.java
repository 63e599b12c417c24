/*
 * Builds the mod's creative tab from the registry, then checks its icon, its place after the spawn
 * eggs tab, and the order and count of the items it lists.
 */
package com.elrolor.spd.items;

import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.init.ModItems;
import com.elrolor.spd.init.ModPotions;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

class CreativeTabTest {

    @Test
    void theSpdTabListsTheBeehiveTheEggThePotionFormsTheAquaBrewTheScrollsTheStonesAndTheTestRing() {
        // The loader is started before the registry lookup below, which reads the tab by its
        // spd:spd id.
        StandInLoader.start(false);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse("spd:spd"));
        assertTrue(tab.getIconItem().is(ModItems.SPD_TAB_ICON.get()));
        assertEquals(List.of(CreativeModeTabs.SPAWN_EGGS), tab.getTabsBefore());
        // getDisplayItems is read only after buildContents has filled the tab.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        List<ItemStack> items = tab.getDisplayItems();
        assertTrue(items.get(0).is(ModItems.GOLDEN_BEEHIVE.get()));
        assertTrue(items.get(1).is(ModItems.GOLDEN_BEE_SPAWN_EGG.get()));
        // 42 potions in four forms, then 41 single entries (splash-only, armour, gas, brews, aqua brew, dragon, icy touch),
        // with the 14 scrolls, 5 stones and the test ring after the aqua brew
        assertEquals(2 + 42 * 4 + 41 + 20, items.size());
        // Index 4 is the third form of the first potion, after the two opening entries at 0 and 1,
        // and it must be the lingering bottle of REGENERATIVE_HEALING_0.
        ItemStack lingering = items.get(4);
        assertTrue(lingering.is(Items.LINGERING_POTION));
        assertTrue(lingering.get(DataComponents.POTION_CONTENTS).is(ModPotions.REGENERATIVE_HEALING_0));
        assertEquals(1, items.stream().filter(s -> s.is(ModItems.AQUA_BREW.get())).count());
        // Offsets count from the single aqua brew: +1 to +14 are the scrolls from Terror to
        // Psionic Blast, +15 to +19 are the stones from Fear to Blast, and +20 is the test ring.
        int aqua = items.indexOf(items.stream().filter(s -> s.is(ModItems.AQUA_BREW.get())).findFirst().get());
        assertTrue(items.get(aqua + 1).is(ModItems.SCROLL_OF_TERROR.get()));
        assertTrue(items.get(aqua + 14).is(ModItems.SCROLL_OF_PSIONIC_BLAST.get()));
        assertTrue(items.get(aqua + 15).is(ModItems.STONE_OF_FEAR.get()));
        assertTrue(items.get(aqua + 19).is(ModItems.STONE_OF_BLAST.get()));
        assertTrue(items.get(aqua + 20).is(ModItems.RING_TEST.get()));
    }
}
