/*
 * Reading the scroll gives the reader the ANTI_MAGIC effect at amplifier 0 for 400 ticks, which is
 * 20 seconds at 20 ticks per second.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Scroll of Anti-Magic: grants the reader {@link com.elrolor.spd.init.ModEffects#ANTI_MAGIC}
 * for 20 seconds.
 */
public class ScrollOfAntiMagicItem extends SpdScrollItem {
    public ScrollOfAntiMagicItem(Properties props) { super(props); }

    @Override
    protected void onRead(ServerLevel level, Player player, ItemStack stack) {
        player.addEffect(new MobEffectInstance(ModEffects.ANTI_MAGIC, 400, 0));
    }
}
