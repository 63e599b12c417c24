// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;

/** The HUD; it draws nothing here, but picks the effects it (and the inventory's effect list) would draw. */
public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The local player's effects shown at the top right: those with an icon whose client extension allows the GUI. */
    public List<MobEffectInstance> getShownEffects() {
        List<MobEffectInstance> out = new ArrayList<>();
        if (minecraft.player == null) return out;
        for (MobEffectInstance inst : minecraft.player.getActiveEffects()) {
            if (inst.showIcon() && IClientMobEffectExtensions.of(inst).isVisibleInGui(inst)) out.add(inst);
        }
        return out;
    }

    /** The local player's effects listed beside the inventory: those whose client extension allows the inventory. */
    public List<MobEffectInstance> getInventoryEffects() {
        List<MobEffectInstance> out = new ArrayList<>();
        if (minecraft.player == null) return out;
        for (MobEffectInstance inst : minecraft.player.getActiveEffects()) {
            if (IClientMobEffectExtensions.of(inst).isVisibleInInventory(inst)) out.add(inst);
        }
        return out;
    }
}
