/*
 * Enforces the FROZEN and PARALYZED effects on the local client by holding camera angles, hotbar
 * slot, hand items and movement at the values captured when the effect first applies. Static
 * fields hold that snapshot. onClientTickPre captures it once while hasLock is false and clears
 * hasLock whenever the player is missing or unaffected, so the next freeze takes a fresh snapshot.
 * Both tick phases reapply the locks, and the post phase also closes any open container. Between
 * ticks, the camera, scroll, interaction-key and screen-opening handlers use isFrozen and the same
 * snapshot to cancel or overwrite input.
 */
package com.elrolor.spd.event;

import com.elrolor.spd.init.ModEffects;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side enforcement for {@link ModEffects#FROZEN} and
 * {@link ModEffects#PARALYZED}:
 * <ul>
 *   <li>Zero all movement input.</li>
 *   <li>Lock the camera to the angle at the moment the effect kicked in
 *       by overwriting {@code xRot}/{@code yRot} every tick.</li>
 *   <li>Lock the hotbar slot and the item in each hand.</li>
 *   <li>Swallow scroll events and interaction keys (left/right click).</li>
 *   <li>Block inventory and container screens from opening, and close any
 *       open container.</li>
 * </ul>
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "spd")
public final class FrozenClientHandlers {

    /**
     * Snapshot shared by all handlers; it only has meaning while hasLock is true.
     */
    private static float lockedYRot, lockedXRot;
    private static boolean hasLock = false;
    private static int lockedHotbar = 0;
    private static ItemStack lockedOffhand = ItemStack.EMPTY;
    private static ItemStack lockedMainHand = ItemStack.EMPTY;

    private FrozenClientHandlers() {}

    private static boolean isFrozen(Player p) {
        return p != null && (p.hasEffect(ModEffects.FROZEN) || p.hasEffect(ModEffects.PARALYZED));
    }

    private static void captureLocks(LocalPlayer player) {
        lockedYRot = player.getYRot();
        lockedXRot = player.getXRot();
        lockedHotbar = player.getInventory().getSelectedSlot();
        // Copies the stacks so later changes to the live stacks cannot alter the stored snapshot.
        lockedOffhand = player.getOffhandItem().copy();
        lockedMainHand = player.getMainHandItem().copy();
        hasLock = true;
    }

    private static void applyUiLocks(LocalPlayer player) {
        zeroMouseAccumulated(Minecraft.getInstance());

        player.setYRot(lockedYRot);
        player.setXRot(lockedXRot);
        // Sets the previous-tick rotations too, so interpolation between old and new angles shows
        // no motion.
        player.yRotO = lockedYRot;
        player.xRotO = lockedXRot;

        Inventory inv = player.getInventory();
        if (inv.getSelectedSlot() != lockedHotbar) inv.setSelectedSlot(lockedHotbar);

        ItemStack off = player.getOffhandItem();
        ItemStack main = player.getMainHandItem();
        // Compares item and components only, so a change in count alone does not trigger a
        // restore.
        if (!ItemStack.isSameItemSameComponents(off, lockedOffhand)
         || !ItemStack.isSameItemSameComponents(main, lockedMainHand)) {
            // Restores copies, which keeps the snapshot stacks separate from the inventory so the
            // next comparison still sees the captured values.
            player.setItemInHand(InteractionHand.OFF_HAND, lockedOffhand.copy());
            player.setItemInHand(InteractionHand.MAIN_HAND, lockedMainHand.copy());
        }
    }

    private static void clearMovementInput(ClientInput input) {
        // Keys are cleared first, so if the reflective moveVector write below fails, key input is
        // still gone.
        input.keyPresses = Input.EMPTY;
        try {
            Field f = ClientInput.class.getDeclaredField("moveVector");
            f.setAccessible(true);
            f.set(input, Vec2.ZERO);
        } catch (ReflectiveOperationException ignored) { /* keyPresses cleared already */ }
    }

    /**
     * Highest priority clears movement before other listeners read the input.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!isFrozen(event.getEntity())) return;
        clearMovementInput(event.getInput());
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Resetting hasLock here makes a new freeze capture the player's current angles instead of
        // reusing an old snapshot.
        if (player == null || !isFrozen(player)) { hasLock = false; return; }

        if (!hasLock) captureLocks(player);
        applyUiLocks(player);
        if (player.input != null) clearMovementInput(player.input);
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Skips when Pre has not captured a snapshot.
        if (player == null || !isFrozen(player) || !hasLock) return;

        // Re-assert the locks after the tick to undo changes made during it.
        applyUiLocks(player);
        if (player.input != null) clearMovementInput(player.input);

        // Closes any menu other than the player's own inventory, on every tick while frozen.
        if (player.containerMenu != player.inventoryMenu) player.closeContainer();
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (!isFrozen(mc.player) || !hasLock) return;
        // Overrides the rendered angles as well, so the view stays fixed between ticks.
        event.setYaw(lockedYRot);
        event.setPitch(lockedXRot);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!isFrozen(Minecraft.getInstance().player)) return;
        // Cancelling scroll stops the mouse wheel from changing the hotbar slot.
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!isFrozen(Minecraft.getInstance().player)) return;
        event.setCanceled(true);
        // Also suppresses the arm swing animation for the cancelled click.
        event.setSwingHand(false);
    }

    /**
     * {@link net.minecraft.client.MouseHandler} accumulates raw mouse deltas
     * until they are applied to the player. Zero the private accumulators
     * through reflection each tick, trying each known field name.
     */
    private static void zeroMouseAccumulated(Minecraft mc) {
        try {
            // A NoSuchFieldException only skips that name. Any other reflective failure, including
            // a missing mouseHandler field, abandons the remaining names through the outer catch.
            Object mouse = mc.getClass().getField("mouseHandler").get(mc);
            Class<?> c = mouse.getClass();
            for (String name : new String[] {
                    "accumulatedDX", "accumulatedDY",
                    "accumulatedDeltaX", "accumulatedDeltaY"
            }) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // Zeroes only double or float fields; a field of any other type is left as it
                    // is.
                    if (f.getType() == double.class) f.setDouble(mouse, 0.0D);
                    else if (f.getType() == float.class) f.setFloat(mouse, 0.0F);
                } catch (NoSuchFieldException ignored) { /* skip, try next */ }
            }
        } catch (ReflectiveOperationException ignored) { }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onScreenOpen(ScreenEvent.Opening event) {
        Minecraft mc = Minecraft.getInstance();
        if (!isFrozen(mc.player)) return;
        // Screens of other kinds still open.
        if (event.getScreen() instanceof InventoryScreen
         || event.getScreen() instanceof AbstractContainerScreen) {
            event.setCanceled(true);
        }
    }
}
