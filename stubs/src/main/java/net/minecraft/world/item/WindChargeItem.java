// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Use throws a wind charge along the player's view (speed 1.5) and uses one up. */
public class WindChargeItem extends Item {
    public WindChargeItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            Vec3 eye = player.getEyePosition();
            WindCharge charge = new WindCharge(server, eye.x, eye.y, eye.z, Vec3.ZERO);
            charge.setOwner(player);
            charge.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            server.addFreshEntity(charge);
        }
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
