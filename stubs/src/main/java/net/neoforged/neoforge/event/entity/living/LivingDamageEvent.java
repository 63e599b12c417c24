// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    protected final DamageSource source;
    protected final float originalDamage;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float originalDamage) {
        super(entity);
        this.source = source;
        this.originalDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }

    /** Posted after absorption, before health changes; the new damage is what health loses. */
    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            super(entity, source, originalDamage);
            this.newDamage = newDamage;
        }

        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float damage) { this.newDamage = damage; }
    }

    /** Posted after health changed. */
    public static class Post extends LivingDamageEvent {
        private final float newDamage;
        private final float blockedDamage;
        private final float absorbedDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage, float blockedDamage, float absorbedDamage) {
            super(entity, source, originalDamage);
            this.newDamage = newDamage;
            this.blockedDamage = blockedDamage;
            this.absorbedDamage = absorbedDamage;
        }

        /** Damage taken off health. */
        public float getNewDamage() { return newDamage; }
        public float getHealthDamage() { return newDamage; }
        /** Damage that reached the entity after the shield: health plus absorption. */
        public float getInflictedDamage() { return newDamage + absorbedDamage; }
        /** Damage stopped by a shield. */
        public float getBlockedDamage() { return blockedDamage; }
        public float getAbsorbedDamage() { return absorbedDamage; }
    }
}
