/*
 * Base flow shared by all scrolls. use starts a 20-tick read with the bow animation, and Minecraft
 * calls finishUsingItem when the read completes. On the server, finishUsingItem plays a page-turn
 * sound, calls the subclass's onRead, records the use statistic and consumes one scroll.
 * ANTI_MAGIC or BLINDED on the reader blocks both the start and the finish.
 */
package com.elrolor.spd.item.scroll;

import com.elrolor.spd.init.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/** Base for SPD scrolls: read (use) briefly, then apply an effect and consume the scroll. */
public abstract class SpdScrollItem extends Item {
	public static final int USE_TICKS = 20; // ~1 second to read

	public SpdScrollItem(Properties props) {
		// Every scroll's stack size is forced to 16, whatever the passed properties say.
		super(props.stacksTo(16));
	}

	@Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return USE_TICKS; }
	@Override public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// FAIL refuses the read entirely. CONSUME after startUsingItem begins the timed use.
		if (player.hasEffect(ModEffects.ANTI_MAGIC) || player.hasEffect(ModEffects.BLINDED))
			return InteractionResult.FAIL;
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// On the client nothing happens here and the stack comes back unchanged. The effect and
		// the consumption are server-only.
		if (entity instanceof Player player && !level.isClientSide() && level instanceof ServerLevel server) {
			// Rechecked because the reader may gain either effect during the 20 ticks. In that
			// case nothing is read and the scroll is kept.
			if (player.hasEffect(ModEffects.ANTI_MAGIC) || player.hasEffect(ModEffects.BLINDED))
				return stack;
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
			// onRead runs before consume, so the stack still holds the scroll while the effect is
			// applied.
			onRead(server, player, stack);
			player.awardStat(Stats.ITEM_USED.get(this));
			stack.consume(1, player);
		}
		return stack;
	}

	/** The scroll's effect. */
	protected abstract void onRead(ServerLevel level, Player player, ItemStack stack);
}
