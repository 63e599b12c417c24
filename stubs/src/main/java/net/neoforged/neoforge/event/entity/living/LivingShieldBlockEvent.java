// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted when a blocking entity is hit; setBlocked(false) lets the hit through, blocked damage is taken off the amount. */
public class LivingShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalDamage;
    private final boolean originalBlocked;
    private boolean blocked;
    private float blockedDamage;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity entity, DamageSource source, float damage, boolean blocked) {
        super(entity);
        this.source = source;
        this.originalDamage = damage;
        this.originalBlocked = blocked;
        this.blocked = blocked;
        this.blockedDamage = damage;
        this.shieldDamage = damage;
    }

    public DamageSource getDamageSource() { return source; }
    public float getOriginalBlockedDamage() { return originalDamage; }
    public boolean getOriginalBlock() { return originalBlocked; }
    public boolean getBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
    public float getBlockedDamage() { return blockedDamage; }
    public void setBlockedDamage(float damage) { this.blockedDamage = Math.max(0.0F, Math.min(originalDamage, damage)); }
    public float shieldDamage() { return shieldDamage; }
    public void setShieldDamage(float damage) { this.shieldDamage = damage; }
}
