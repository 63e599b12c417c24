// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.level.Level;

/** Hold use for at least 10 ticks and release to throw the trident (it leaves the hand unless creative). */
public class TridentItem extends Item {
    public static final int THROW_THRESHOLD_TIME = 10;

    public TridentItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The game also fails here when the trident has riptide and the player is out of water and
        // rain; this stub skips that check.
        if (stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage() - 1) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return false;
        if (getUseDuration(stack, entity) - timeLeft < THROW_THRESHOLD_TIME) return false;
        // Unlike the game, this stub has no riptide launch, throw sound or use statistic, so a
        // long enough hold by a player always throws the trident on the server.
        if (level instanceof ServerLevel server) {
            stack.hurtAndBreak(1, server, player, i -> {});
            ItemStack thrown = stack.copyWithCount(1);
            ThrownTrident trident = new ThrownTrident(server, player, thrown);
            trident.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.5F, 1.0F);
            if (player.hasInfiniteMaterials()) trident.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            server.addFreshEntity(trident);
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
        }
        return true;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.TRIDENT; }
}
