// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
        this.firedFromWeapon = null;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof Player player) pickup = player.hasInfiniteMaterials() ? Pickup.CREATIVE_ONLY : Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    /** The bow, crossbow or trident that fired this arrow, or null. */
    public ItemStack getWeaponItem() { return firedFromWeapon; }

    /** The stack this arrow was made from (what a pickup gives back). */
    public ItemStack getPickupItemStackOrigin() { return pickupItemStack; }

    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

    protected void setPickupItemStack(ItemStack stack) { this.pickupItemStack = stack.isEmpty() ? getDefaultPickupItem() : stack; }

    public void setBaseDamage(double damage) { this.baseDamage = damage; }

    public double getBaseDamage() { return baseDamage; }

    /** A mob's shot: 2 x power plus a little noise, at normal difficulty (+0.22). */
    public void setBaseDamageFromMob(float power) {
        setBaseDamage(power * 2.0F + random.nextGaussian() * 0.25 + 2 * 0.11F);
    }

    public void setCritArrow(boolean crit) { this.critArrow = crit; }

    public boolean isCritArrow() { return critArrow; }

    public boolean isInGround() { return inGround; }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            inGroundTime++;
            if (!level().isClientSide() && inGroundTime >= 1200) discard();
            return;
        }
        // Unlike the game, the same 0.99 drag applies in water too, where the game slows a flying
        // arrow in water far more (0.6 per tick).
        flightTick(0.05, 0.99);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
        if (critArrow) damage += random.nextInt(damage / 2 + 2);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner == null ? this : owner);
        if (isOnFire()) target.igniteForSeconds(5.0F);
        // Piercing is not handled here: a successful hit always discards the arrow, where the game
        // lets an arrow with a pierce level fly on through targets.
        if (level() instanceof ServerLevel server && target.hurtServer(server, source, damage)) {
            if (target instanceof LivingEntity living) doPostHurtEffects(living);
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    /**
     * Unlike the game, no hit sound plays and the block's own reaction to being hit by a
     * projectile is never called.
     */
    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 at = hit.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        critArrow = false;
    }

    protected void doPostHurtEffects(LivingEntity target) {}

    /** A player touching an arrow in the ground picks it up when pickup allows. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || !inGround) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (taken) discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        baseDamage = input.getDoubleOr("damage", 2.0);
        inGround = input.getBooleanOr("inGround", false);
        critArrow = input.getBooleanOr("crit", false);
        pickup = Pickup.values()[Math.max(0, Math.min(2, input.getIntOr("pickup", 0)))];
    }

    /**
     * Only these four values are saved, while the game also keeps the pickup stack, the weapon
     * stack and the time spent in the ground.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putDouble("damage", baseDamage);
        output.putBoolean("inGround", inGround);
        output.putBoolean("crit", critArrow);
        output.putInt("pickup", pickup.ordinal());
    }
}
