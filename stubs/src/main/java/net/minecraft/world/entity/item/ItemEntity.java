// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack. It falls (gravity 0.04, drag 0.98), counts its pickup delay down (32767 = never) and
 * despawns after 6000 ticks; a player touching it once the delay is over takes the stack.
 */
public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(new Vec3(dx, dy, dz));
        setItem(stack);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { this.item = stack; }

    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }

    public void setNoPickUpDelay() { this.pickupDelay = 0; }

    public void setNeverPickUp() { this.pickupDelay = INFINITE_PICKUP_DELAY; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    public int getAge() { return age; }

    public void setThrower(Entity entity) { this.thrower = entity == null ? null : entity.getUUID(); }

    @Override
    public void tick() {
        if (getItem().isEmpty()) { discard(); return; }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        // Unlike the game, this stub never merges nearby stacks of the same item and applies no
        // block friction, only a fixed 0.7 horizontal slow-down on the ground.
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0).scale(0.98));
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
    }

    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved() || hasPickUpDelay() || item.isEmpty()) return;
        if (player.getInventory().add(item) && item.isEmpty()) discard();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Unlike the game, the stack itself is neither saved nor read here, so a reloaded item entity
     * keeps its empty stack.
     */
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        health = input.getIntOr("Health", 5);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        output.putInt("Health", health);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The game first ignores damage the item resists, such as a nether star against
        // explosions; this stub counts every hit.
        health -= (int) amount;
        if (health <= 0) discard();
        return true;
    }
}
