// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

/** Hold use for the charge duration to load ammo into CHARGED_PROJECTILES; use again to fire it. */
public class CrossbowItem extends ProjectileWeaponItem {
    private static final int DEFAULT_CHARGE_DURATION = 25;

    public CrossbowItem(Properties properties) { super(properties); }

    public static boolean isCharged(ItemStack stack) {
        ChargedProjectiles charged = stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        return !charged.isEmpty();
    }

    /**
     * Always 25 ticks for any stack and entity; the game shortens the charge with the Quick Charge
     * enchantment, which this stub ignores.
     */
    public static int getChargeDuration(ItemStack stack, LivingEntity entity) { return DEFAULT_CHARGE_DURATION; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isCharged(stack)) {
            performShooting(level, player, hand, stack, 3.15F, 1.0F);
            return InteractionResult.CONSUME;
        }
        if (!player.getProjectile(stack).isEmpty() || player.hasInfiniteMaterials()) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        int used = getUseDuration(stack, entity) - timeLeft;
        if (used < getChargeDuration(stack, entity) || isCharged(stack)) return false;
        ItemStack ammo = entity.getProjectile(stack);
        if (ammo.isEmpty()) {
            if (!(entity instanceof Player p && p.hasInfiniteMaterials())) return false;
            ammo = new ItemStack(Items.ARROW);
        }
        // Loads a single copy of the ammo, with no extra projectiles for Multishot as the game
        // adds.
        stack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(ammo.copyWithCount(1)));
        ammo.consume(1, entity);
        return true;
    }

    /** Fires the loaded ammo along the shooter's view and empties the crossbow. */
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, float velocity, float inaccuracy) {
        ChargedProjectiles charged = weapon.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        if (charged.isEmpty()) return;
        List<ItemStack> ammo = charged.getItems();
        weapon.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        if (!(level instanceof ServerLevel server)) return;
        // Each loaded projectile flies along the shooter's exact view with no side angle, unlike
        // the game's spread.
        for (ItemStack a : ammo) {
            AbstractArrow arrow = createProjectile(level, shooter, weapon, a, true);
            arrow.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, velocity, inaccuracy);
            server.addFreshEntity(arrow);
        }
        weapon.hurtAndBreak(ammo.size(), server, shooter, i -> {});
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return getChargeDuration(stack, entity) + 3; }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.CROSSBOW; }
}
