/*
 * Keeps the local player frozen in place on the client while ImmobilizeHandlers reports them
 * immobilized. The first pre-tick of an episode takes a snapshot of view angles, hotbar slot and
 * both held stacks. Later pre- and post-ticks and the camera event then put those values back.
 * Movement input is cleared in the input event and on every tick. Scroll, interaction and
 * container-screen events are cancelled. All lock state lives in shared static fields. The
 * pre-tick handler is the only one that sets or resets hasLock, so the other handlers do nothing
 * until it has run once.
 */
package com.elrolor.spd.client;

import com.elrolor.spd.event.effect.ImmobilizeHandlers;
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
 * CLIENT-side component for the Frozen crowd control effect.
 *
 * Applies whenever the local player is immobilized:
 *  - Movement input (WASD/jump) is cleared
 *  - Camera rotation, selected hotbar slot and held items are locked
 *  - Interaction keys and hotbar scrolling are cancelled
 *  - Inventory/container screens are blocked
 */
@EventBusSubscriber(modid = "spd", value = Dist.CLIENT)
public final class FrozenClientHandlers {

        private FrozenClientHandlers() {}

        /**
         * Delegates to ImmobilizeHandlers, so every lock here applies to any immobilization it
         * reports, not only the FROZEN effect.
         */
        private static boolean isFrozen(Player p) {
                return ImmobilizeHandlers.isImmobilized(p);
        }

        // --------------------------
        // Input blocks (client-side)
        // --------------------------

        /**
         * Clears WASD/jump intent by resetting the key presses and the movement vector.
         */
        private static void clearMovementInput(ClientInput input) {
                // Clears the key presses so jump and sneak intent are dropped as well as WASD.
                input.keyPresses = Input.EMPTY;
                // ClientInput stores the movement vector; zero it directly if accessible.
                try {
                        // The field is looked up by name. If it is absent or inaccessible the
                        // exception is swallowed and only the key presses are cleared.
                        Field f = ClientInput.class.getDeclaredField("moveVector");
                        f.setAccessible(true);
                        f.set(input, Vec2.ZERO);
                } catch (ReflectiveOperationException ignored) {
                }
        }

        // --------------------------
        // Camera/Aim lock (client-side)
        // --------------------------

        private static float lockedYRot;
        /**
         * The snapshot is valid only while hasLock is true.
         */
        private static float lockedXRot;
        /**
         * Reset to false on any tick where the player is absent or not frozen, so the next frozen
         * episode takes a fresh snapshot.
         */
        private static boolean hasLock;

        /**
         * The held stacks are copied so later changes to the live stacks cannot alter the
         * snapshot.
         */
        private static void captureLocks(LocalPlayer player) {
                lockedYRot = player.getYRot();
                lockedXRot = player.getXRot();
                lockedHotbar = player.getInventory().getSelectedSlot();
                lockedOffhand = player.getOffhandItem().copy();
                lockedMainHand = player.getMainHandItem().copy();
                hasLock = true;
        }

        /**
         * Default values that hold until captureLocks first runs.
         */
        private static int lockedHotbar = 0;
        private static ItemStack lockedOffhand = ItemStack.EMPTY;
        private static ItemStack lockedMainHand = ItemStack.EMPTY;

        /**
         * Per-tick guard: re-asserts the locked view, hotbar slot and held items so
         * nothing changes while Frozen (offhand swap, hotbar scroll, etc.).
         */
        private static void applyUiLocks(LocalPlayer player) {
                // Neutralize mouse accumulation and re-assert view.
                zeroMouseAccumulated(Minecraft.getInstance());
                player.setYRot(lockedYRot);
                player.setXRot(lockedXRot);
                // The previous-tick angles are set as well, so render interpolation between old
                // and new rotation has nothing to blend and the view does not drift.
                player.yRotO = lockedYRot;
                player.xRotO = lockedXRot;

                // Re-assert hotbar + offhand/main hand stacks so client can't perform *any* swap sequence.
                Inventory inv = player.getInventory();
                if (inv.getSelectedSlot() != lockedHotbar) {
                        inv.setSelectedSlot(lockedHotbar);
                }
                ItemStack off = player.getOffhandItem();
                ItemStack main = player.getMainHandItem();

                // Item and components are compared, so a change in stack count alone does not
                // trigger a restore. When either hand differs, both hands are rewritten from fresh
                // copies, so the snapshot itself is never handed to the player.
                if (!ItemStack.isSameItemSameComponents(off, lockedOffhand) || !ItemStack.isSameItemSameComponents(main, lockedMainHand)) {
                        player.setItemInHand(InteractionHand.OFF_HAND, lockedOffhand.copy());
                        player.setItemInHand(InteractionHand.MAIN_HAND, lockedMainHand.copy());
                }
        }

        /**
         * Highest priority clears the input before lower-priority listeners read it.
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

				// IMPORTANT:
				// Freeze *rotation* should only apply while the effect is actually active.
				// If the effect has ended, clear lock state so we don't keep zeroing yaw/pitch forever.
				if (player == null || !isFrozen(player)) {
					hasLock = false;
					return;
				}

                // The snapshot is taken once per episode and is never refreshed mid-freeze.
                if (!hasLock) {
                        captureLocks(player);
                }
                applyUiLocks(player);

                // Movement is cleared again here as well as in onMovementInput.
                if (player.input != null) {
                        clearMovementInput(player.input);
                }
        }

		@SubscribeEvent
		public static void onClientTickPost(ClientTickEvent.Post event) {
			Minecraft mc = Minecraft.getInstance();
			LocalPlayer player = mc.player;
			if (player == null) return;

			// Keep the vanilla frozen state maxed while the FROZEN effect is active.
			if (player.hasEffect(ModEffects.FROZEN)) {
				try {
					int need = player.getTicksRequiredToFreeze();
					// The value is only raised, never lowered, so a higher existing count is kept.
					// For example, with need 140 and 30 ticks frozen, the count is set to 140.
					if (player.getTicksFrozen() < need) {
						player.setTicksFrozen(need);
					}
				} catch (Throwable ignored) {
				}
			}

			// Re-assert each tick (input can be written after ClientTickEvent.Pre).
            if (!isFrozen(player) || !hasLock) return;

            applyUiLocks(player);
            if (player.input != null) {
                    clearMovementInput(player.input);
            }
            // Close any container menu that is open while Frozen.
            if (player.containerMenu != player.inventoryMenu) {
                player.closeContainer();
            }
        }

        @SubscribeEvent
        public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
                Minecraft mc = Minecraft.getInstance();
                // Rendering can happen between ticks, so hasLock guards against applying the
                // default zero angles before a snapshot exists.
                if (!isFrozen(mc.player) || !hasLock) return;

                // Make the first-person camera render *exactly* at our locked rotation.
                event.setYaw(lockedYRot);
                event.setPitch(lockedXRot);
        }

        // --------------------------
        // Interaction blocks
        // --------------------------

        // Block hotbar scrolling while Frozen.
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
                // Cancelling the scroll stops it from changing the selected hotbar slot.
                if (isFrozen(Minecraft.getInstance().player)) event.setCanceled(true);
        }

        // Cancel attack/use/pick interactions and their hand swing while Frozen.
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
                if (isFrozen(Minecraft.getInstance().player)) {
                        event.setCanceled(true);
                        // The swing is turned off as well as cancelling the event, so the arm
                        // animation does not play.
                        event.setSwingHand(false);
                }
        }

        /**
         * Any failure reaching the mouse handler skips the whole step. A name missing from the
         * list skips only that name, so whichever names exist get cleared.
         */
        private static void zeroMouseAccumulated(Minecraft mc) {
                try {
                        // Access MouseHandler via reflection and zero the accumulated delta fields
                        // under any of their known names.
                        Object mouse = mc.getClass().getField("mouseHandler").get(mc);
                        Class<?> c = mouse.getClass();
                        for (String name : new String[]{"accumulatedDX", "accumulatedDY", "accumulatedDeltaX", "accumulatedDeltaY"}) {
                                try {
                                        Field f = c.getDeclaredField(name);
                                        f.setAccessible(true);
                                        // Fields of any type other than double or float are left
                                        // untouched.
                                        if (f.getType() == double.class) f.setDouble(mouse, 0.0);
                                        else if (f.getType() == float.class) f.setFloat(mouse, 0.0f);
                                } catch (NoSuchFieldException ignored) {
                                }
                        }
                } catch (ReflectiveOperationException ignored) {
                }
        }

        // --------------------------
        // Inventory lock (client-side)
        // --------------------------

        /**
         * When Frozen is active, prevent opening the inventory screen at all.
         *
         * Note: this blocks *new* opens. The per-tick guard above will also force-close any open menu
         * if it appears due to pending client state.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onScreenOpen(ScreenEvent.Opening event) {
                Minecraft mc = Minecraft.getInstance();
                if (!isFrozen(mc.player)) return;

                // Only block inventory/container screens; other screens open as usual.
                if (event.getScreen() instanceof InventoryScreen || event.getScreen() instanceof AbstractContainerScreen) {
                        event.setCanceled(true);
                }
        }
}
