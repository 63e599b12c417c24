// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown splash or lingering potion. It flies with gravity 0.05; on impact Projectile posts
 * ProjectileImpactEvent first, and only if that is not cancelled are the contents applied (onHitAsPotion)
 * and the bottle removed.
 */
public abstract class AbstractThrownPotion extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    protected AbstractThrownPotion(EntityType<? extends AbstractThrownPotion> type, Level level) { super(type, level); }

    protected AbstractThrownPotion(EntityType<? extends AbstractThrownPotion> type, Level level, LivingEntity owner, ItemStack stack) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setItem(stack);
    }

    protected AbstractThrownPotion(EntityType<? extends AbstractThrownPotion> type, Level level, double x, double y, double z, ItemStack stack) {
        this(type, level);
        setPos(x, y, z);
        setItem(stack);
    }

    protected abstract net.minecraft.world.item.Item getDefaultItem();

    public ItemStack getItem() { return item.isEmpty() ? new ItemStack(getDefaultItem()) : item; }

    public void setItem(ItemStack stack) { this.item = stack.copyWithCount(1); }

    @Override
    public void tick() {
        super.tick();
        flightTick(0.05, 0.99);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (level() instanceof ServerLevel server) {
            ItemStack stack = getItem();
            PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            if (contents.hasEffects()) onHitAsPotion(server, stack, hit);
            discard();
        }
    }

    protected abstract void onHitAsPotion(ServerLevel level, ItemStack stack, HitResult hit);

    @Override
    protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); }

}
