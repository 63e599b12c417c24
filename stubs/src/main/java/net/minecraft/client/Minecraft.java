// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: one instance, holding the local player, its level, the open screen, the mouse and the HUD. */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Gui gui = new Gui(this);

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** One client tick: ClientTickEvent.Pre, the local player's tick (its aiStep posts MovementInputUpdateEvent), ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A tick followed by the frame's mouse turn, as the game loop runs them. */
    public void runTick() {
        tick();
        mouseHandler.handleAccumulatedMovement();
    }

    /** Posts the cancellable ScreenEvent.Opening for a new screen; opens the (possibly replaced) screen unless cancelled. */
    public void setScreen(Screen newScreen) {
        if (newScreen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(screen, newScreen);
            NeoForge.EVENT_BUS.post(event);
            if (event.isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        screen = newScreen;
    }

    public Screen getScreen() {
        return screen;
    }
}
