// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Decides whether a player's attack is a critical hit, and its damage multiplier. */
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final float vanillaDmgMultiplier;
    private final boolean isVanillaCritical;
    private float dmgMultiplier;
    private boolean isCriticalHit;

    public CriticalHitEvent(Player player, Entity target, float dmgMultiplier, boolean isCriticalHit) {
        super(player);
        this.target = target;
        this.vanillaDmgMultiplier = this.dmgMultiplier = dmgMultiplier;
        this.isVanillaCritical = this.isCriticalHit = isCriticalHit;
    }

    public Entity getTarget() { return target; }

    public float getDamageMultiplier() { return dmgMultiplier; }

    public void setDamageMultiplier(float dmgMultiplier) { this.dmgMultiplier = dmgMultiplier; }

    public boolean isCriticalHit() { return isCriticalHit; }

    public void setCriticalHit(boolean isCriticalHit) { this.isCriticalHit = isCriticalHit; }

    public float getVanillaMultiplier() { return vanillaDmgMultiplier; }

    public boolean isVanillaCritical() { return isVanillaCritical; }
}
