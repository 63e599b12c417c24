// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** A thrown trident: 8 base damage; the trident stack is both its pickup item and its weapon. */
public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack stack) {
        super(EntityType.TRIDENT, owner, level, stack, stack);
        setBaseDamage(8.0);
    }

    @Override
    public ItemStack getWeaponItem() { return getPickupItemStackOrigin(); }

    public boolean isFoil() { return getPickupItemStackOrigin().isEnchanted(); }

    /** Hurts the target once for the base damage, then bounces back (the trident is not used up). */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (dealtDamage) return;
        dealtDamage = true;
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        DamageSource source = damageSources().trident(this, owner == null ? this : owner);
        if (level() instanceof ServerLevel server && target.hurtServer(server, source, (float) getBaseDamage())
                && target instanceof LivingEntity living) doPostHurtEffects(living);
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
    }

    public boolean hasDealtDamage() { return dealtDamage; }

    @Override
    protected ItemStack getDefaultPickupItem() { return new ItemStack(Items.TRIDENT); }
}
