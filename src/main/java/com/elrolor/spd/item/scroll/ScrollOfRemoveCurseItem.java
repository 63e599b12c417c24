/*
 * Reading the scroll rebuilds the ENCHANTMENTS component of the reader's offhand item, keeping
 * every positive-level enchantment except curses. An enchantment is dropped when it matches the
 * registry's binding or vanishing curse holder, or when its key path contains "binding" or
 * "vanishing". The scroll does nothing when the offhand is empty or carries no enchantments. Note
 * that this looks at the offhand only, never at the main hand or armor.
 */
package com.elrolor.spd.item.scroll;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Scroll of Remove Curse: strips curse enchantments from the reader's offhand item.
 *
 * <p>BINDING_CURSE / VANISHING_CURSE, and any enchantment whose id path contains
 * "vanishing" or "binding", are removed entirely; all other enchantments are kept.</p>
 */
public class ScrollOfRemoveCurseItem extends SpdScrollItem {
    public ScrollOfRemoveCurseItem(Item.Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        // Always the offhand; the main hand and armor are never touched.
        ItemStack off = player.getOffhandItem();
        if (off.isEmpty()) return;
        // Rebuild the ENCHANTMENTS component without the curses and write it back.
        // BINDING_CURSE/VANISHING_CURSE are resolved from the registry.
        ItemEnchantments enchants = off.getOrDefault(DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY);
        // Returns early so an item without enchantments is left as it is.
        if (enchants.isEmpty()) return;
        Holder<Enchantment> vanishing = null;
        Holder<Enchantment> binding = null;
        // If the registry lookup throws, both holders stay null. Curses are then caught only by
        // the path text test below.
        try {
            Registry<Enchantment> reg = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            vanishing = reg.get(Enchantments.VANISHING_CURSE).orElse(null);
            binding = reg.get(Enchantments.BINDING_CURSE).orElse(null);
        } catch (Throwable ignored) {}
        // Starts from EMPTY, so only entries that pass every check below survive in the rebuilt
        // component.
        ItemEnchantments.Mutable mut = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Holder<Enchantment> holder : enchants.keySet()) {
            int lvl = enchants.getLevel(holder);
            // Entries with level 0 or below are not copied over.
            if (lvl <= 0) continue;
            // The holder equality checks skip the null holders, so an enchantment is never
            // compared against a missing curse.
            if ((vanishing != null && holder.equals(vanishing))
                    || (binding != null && holder.equals(binding))) continue;
            // Also drop any curse-like enchants (id contains "vanishing" or "binding").
            String path = holder.unwrapKey().map(k -> k.identifier().getPath()).orElse("");
            // An unkeyed holder gives an empty path, which contains neither word, so it is kept.
            if (path.contains("vanishing") || path.contains("binding")) continue;
            mut.set(holder, lvl);
        }
        // Always writes the component back, even when nothing was removed.
        off.set(DataComponents.ENCHANTMENTS, mut.toImmutable());
    }
}
