// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

/** Draw (use) and release to shoot an arrow from the ammo the player carries; power grows over 20 ticks. */
public class BowItem extends ProjectileWeaponItem {
    public static final int MAX_DRAW_DURATION = 20;

    public BowItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        boolean hasAmmo = !player.getProjectile(player.getItemInHand(hand)).isEmpty();
        if (!player.hasInfiniteMaterials() && !hasAmmo) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return false;
        ItemStack ammo = player.getProjectile(stack);
        if (ammo.isEmpty()) {
            if (!player.hasInfiniteMaterials()) return false;
            ammo = new ItemStack(Items.ARROW);
        }
        float power = getPowerForTime(getUseDuration(stack, entity) - timeLeft);
        if (power < 0.1) return false;
        if (level instanceof ServerLevel server) {
            AbstractArrow arrow = createProjectile(level, player, stack, ammo.copyWithCount(1), power == 1.0F);
            arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
            if (player.hasInfiniteMaterials()) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            server.addFreshEntity(arrow);
            stack.hurtAndBreak(1, server, player, i -> {});
        }
        // Unlike the game, the Infinity and Multishot enchantments are not read, so ammo goes
        // through consume(1, player) and one arrow flies per shot, with no sound or use statistic.
        ammo.consume(1, player);
        return true;
    }

    public static float getPowerForTime(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }
}
