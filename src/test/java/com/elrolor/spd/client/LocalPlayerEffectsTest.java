/*
 * Drives the client handlers that act on the local player by making a LocalPlayer the current
 * player of Minecraft.getInstance(). The handlers are then run through client ticks, mouse input,
 * and NeoForge view and input events posted on the global bus. One test checks that Blinded pulls
 * the fog in and greys it. The other checks that each of three effects freezes movement, view,
 * hotbar and held item, and blocks the inventory screen, until the effect is removed. Each test
 * and each loop round ends in leaveWorld, so no player or screen is carried over.
 */
package com.elrolor.spd.client;

import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.init.ModEffects;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec2;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client handlers acting on the local player, driven through the client's tick, input and view events. */
class LocalPlayerEffectsTest {
    /**
     * Only the first movement flag is set, which the last check shows moves the player forward.
     */
    private static final Input FORWARD = new Input(true, false, false, false, false, false, false);

    private static LocalPlayer localPlayer() {
        var level = StandInLoader.start(true).newLevel();
        LocalPlayer p = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "local"));
        // The handlers find the player through Minecraft.getInstance().player, so it is set here.
        Minecraft.getInstance().player = p;
        return p;
    }

    @AfterEach
    void leaveWorld() {
        Minecraft mc = Minecraft.getInstance();
        mc.player = null;
        mc.tick();  // the lock handlers see no player and drop their lock
        mc.setScreen(null);
    }

    @Test
    void blindedPullsTheFogInAroundTheLocalPlayer() {
        LocalPlayer p = localPlayer();
        // Without the effect, the far plane passes through unchanged at 192.
        ViewportEvent.RenderFog clear = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(0, 10.0F, 192.0F));
        assertEquals(192.0F, clear.getFarPlaneDistance());

        p.addEffect(new MobEffectInstance(ModEffects.BLINDED, 200));
        // With Blinded, the fog planes become 0.05 and 2.2 whatever values were posted.
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(0, 10.0F, 192.0F));
        assertEquals(0.05F, fog.getNearPlaneDistance());
        assertEquals(2.2F, fog.getFarPlaneDistance());
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(0, 0.6F, 0.8F, 1.0F));
        // The fog colour is replaced by a fixed grey, whatever colour came in.
        assertArrayEquals(new float[] {0.25F, 0.25F, 0.28F}, new float[] {color.getRed(), color.getGreen(), color.getBlue()});
    }

    @Test
    void immobilizingEffectsLockTheLocalPlayersInputViewAndScreens() {
        Minecraft mc = Minecraft.getInstance();
        for (var effect : List.of(ModEffects.FROZEN, ModEffects.PARALYZED, ModEffects.MAGICAL_SLEEP)) {
            LocalPlayer p = localPlayer();
            // Yaw 30, slot 2 and a bow are the values the lock must hold on to.
            p.setYRot(30.0F);
            p.getInventory().setSelectedSlot(2);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            p.addEffect(new MobEffectInstance(effect, 400));
            String name = effect.getId().toString();

            p.input.keyPresses = FORWARD;
            // A 200-unit sideways mouse move in the same tick would turn the player if the view
            // were not locked.
            mc.mouseHandler.onMove(200.0, 0.0);
            mc.runTick();
            // After the tick, the pressed keys are cleared, movement is zero and the yaw is still
            // 30.
            assertEquals(Input.EMPTY, p.input.keyPresses, name);
            assertEquals(Vec2.ZERO, p.input.getMoveVector(), name);
            assertEquals(0.0F, p.zza, name);
            assertEquals(30.0F, p.getYRot(), name);

            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));  // a swap between ticks is undone
            // A scroll and a hand swap between ticks are both undone by the next tick.
            mc.mouseHandler.onScroll(1.0);
            mc.tick();
            assertEquals(2, p.getInventory().getSelectedSlot(), name);
            assertTrue(p.getMainHandItem().is(Items.BOW), name);
            // Frozen also pins the frozen ticks at the full amount needed to freeze, while the
            // other two leave them at 0.
            assertEquals(effect == ModEffects.FROZEN ? p.getTicksRequiredToFreeze() : 0, p.getTicksFrozen(), name);

            // Posted with yaw 90 and pitch 45, the camera comes back at the player's yaw 30 and
            // pitch 0.
            ViewportEvent.ComputeCameraAngles camera = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 90.0F, 45.0F, 0.0F));
            assertEquals(30.0F, camera.getYaw(), name);
            assertEquals(0.0F, camera.getPitch(), name);
            // Pressing use is cancelled, and the hand does not swing.
            InputEvent.InteractionKeyMappingTriggered use = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, InteractionHand.MAIN_HAND));
            assertTrue(use.isCanceled(), name);
            assertFalse(use.shouldSwingHand(), name);
            // The inventory screen is refused, but other screens such as a pause screen still
            // open.
            mc.setScreen(new InventoryScreen(p));
            assertNull(mc.screen, name);
            Screen pause = new Screen(Component.literal("pause")) {};
            mc.setScreen(pause);
            assertSame(pause, mc.screen, name);
            mc.setScreen(null);

            // Once the effect is gone, forward input moves the player again, and a scroll of 1
            // moves the slot from 2 to 1.
            p.removeEffect(effect);
            p.input.keyPresses = FORWARD;
            mc.tick();
            assertTrue(p.zza > 0.0F, name);
            mc.mouseHandler.onScroll(1.0);
            assertEquals(1, p.getInventory().getSelectedSlot(), name);
            // Clears the player and screen before the next effect builds a new one.
            leaveWorld();
        }
    }
}
