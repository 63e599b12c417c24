// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/** The local player's movement input. With no keyboard here, keyPresses are the held keys (set by a test). */
public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    protected Vec2 moveVector = Vec2.ZERO;

    /** Turns the held keys into the move vector (x = left minus right, y = forward minus backward, normalised). */
    public void tick() {
        float x = (keyPresses.left() ? 1 : 0) - (keyPresses.right() ? 1 : 0);
        float y = (keyPresses.forward() ? 1 : 0) - (keyPresses.backward() ? 1 : 0);
        float len = (float) Math.sqrt(x * x + y * y);
        moveVector = len > 1 ? new Vec2(x / len, y / len) : new Vec2(x, y);
    }

    public Vec2 getMoveVector() {
        return moveVector;
    }

    public boolean hasForwardImpulse() {
        return moveVector.y > 1.0E-5F;
    }
}
