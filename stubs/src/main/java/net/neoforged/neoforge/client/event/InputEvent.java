// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** Mouse wheel; cancelling stops the hotbar scroll (see MouseHandler#onScroll). */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX, scrollDeltaY, mouseX, mouseY;
        private final boolean leftDown, middleDown, rightDown;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY, boolean leftDown, boolean middleDown, boolean rightDown, double mouseX, double mouseY) {
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
            this.leftDown = leftDown;
            this.middleDown = middleDown;
            this.rightDown = rightDown;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDeltaX() { return scrollDeltaX; }
        public double getScrollDeltaY() { return scrollDeltaY; }
        public boolean isLeftDown() { return leftDown; }
        public boolean isMiddleDown() { return middleDown; }
        public boolean isRightDown() { return rightDown; }
        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
    }

    /** The attack, use or pick-block key was pressed; cancelling stops the action, setSwingHand(false) the arm swing. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public void setSwingHand(boolean value) { handSwing = value; }
        public boolean shouldSwingHand() { return handSwing; }
        public InteractionHand getHand() { return hand; }
        public KeyMapping getKeyMapping() { return keyMapping; }
        public int getButton() { return button; }
        public boolean isAttack() { return keyMapping == Minecraft.getInstance().options.keyAttack; }
        public boolean isUseItem() { return keyMapping == Minecraft.getInstance().options.keyUse; }
        public boolean isPickBlock() { return keyMapping == Minecraft.getInstance().options.keyPickItem; }
    }
}
