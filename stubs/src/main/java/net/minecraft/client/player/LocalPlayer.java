// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client's own player: reads its ClientInput each aiStep. Set it as Minecraft.getInstance().player. */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public ClientInput input = new ClientInput();

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isCreative() {
        return false;
    }

    /** Reads the input, posts MovementInputUpdateEvent, then moves by the (possibly changed) move vector. */
    @Override
    public void aiStep() {
        input.tick();
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        Vec2 move = input.getMoveVector();
        this.xxa = move.x;
        this.zza = move.y;
        super.aiStep();
    }

    /** Closing a container also closes the open screen on the client. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
