// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;

public class SplashPotionItem extends ThrowablePotionItem {
    public SplashPotionItem(Properties properties) { super(properties); }

    @Override
    protected AbstractThrownPotion createPotion(ServerLevel level, Player player, ItemStack stack) {
        return new ThrownSplashPotion(level, player, stack);
    }
}
