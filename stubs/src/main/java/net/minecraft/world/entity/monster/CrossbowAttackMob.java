// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.monster;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);

    @Nullable LivingEntity getTarget();

    void onCrossbowAttackPerformed();

    /** Fires the crossbow held by the user (main hand first), then reports the shot. */
    default void performCrossbowAttack(LivingEntity user, float velocity) {
        InteractionHand hand = user.getMainHandItem().getItem() instanceof CrossbowItem ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = user.getItemInHand(hand);
        if (stack.getItem() instanceof CrossbowItem crossbow) {
            crossbow.performShooting(user.level(), user, hand, stack, velocity, 14 - 2 * 4);
        }
        this.onCrossbowAttackPerformed();
    }
}
