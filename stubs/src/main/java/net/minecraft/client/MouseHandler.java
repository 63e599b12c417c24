// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Mouse movement accumulates between frames and turns the player once per frame; the wheel scrolls the hotbar. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    /** Turns the player by the accumulated movement (0.15 degrees per unit, pitch clamped) and clears it. */
    public void handleAccumulatedMovement() {
        LocalPlayer p = minecraft.player;
        if (p != null && (accumulatedDX != 0 || accumulatedDY != 0)) {
            p.setYRot(p.getYRot() + (float) accumulatedDX * 0.15F);
            p.setXRot(Math.max(-90.0F, Math.min(90.0F, p.getXRot() + (float) accumulatedDY * 0.15F)));
        }
        accumulatedDX = 0;
        accumulatedDY = 0;
    }

    public double getAccumulatedDX() {
        return accumulatedDX;
    }

    public double getAccumulatedDY() {
        return accumulatedDY;
    }

    /** Posts MouseScrollingEvent; if not cancelled, moves the selected hotbar slot (wheel up = previous slot). */
    public void onScroll(double deltaY) {
        InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(0.0, deltaY, false, false, false, 0.0, 0.0);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || minecraft.player == null || deltaY == 0) return;
        var inv = minecraft.player.getInventory();
        inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(deltaY), 9));
    }
}
