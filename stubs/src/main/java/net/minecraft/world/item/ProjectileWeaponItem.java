// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

/** Bows and crossbows: fire arrows made from ammo. */
public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = s -> s.getItem() instanceof ArrowItem;

    protected ProjectileWeaponItem(Properties properties) { super(properties); }

    public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }

    /** Lets a weapon swap in its own arrow type (the plain weapons keep it). */
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) { return arrow; }

    protected AbstractArrow createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = customArrow(arrowItem.createArrow(level, ammo, shooter, weapon), ammo, weapon);
        if (crit) arrow.setCritArrow(true);
        return arrow;
    }
}
