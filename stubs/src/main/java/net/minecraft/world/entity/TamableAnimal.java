// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private boolean orderedToSit;
    @Nullable private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }
    /**
     * The second argument is ignored here; in the game, true makes it call applyTamingSideEffects,
     * which subclasses override for effects like raising health.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; }
    public void tame(Player player) { this.setTame(true, true); this.ownerUUID = player.getUUID(); }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }
    @Nullable public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; }

    @Nullable
    public EntityReference<LivingEntity> getOwnerReference() { return ownerUUID == null ? null : new EntityReference<>(ownerUUID); }

    @Nullable
    public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        if (level() instanceof ServerLevel server && server.getEntity(ownerUUID) instanceof LivingEntity living) return living;
        return level().getPlayerByUUID(ownerUUID);
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity != null && entity.getUUID().equals(ownerUUID); }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (ownerUUID != null) output.putString("Owner", ownerUUID.toString());
        output.putBoolean("Sitting", orderedToSit);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.getString("Owner").ifPresent(s -> { this.ownerUUID = UUID.fromString(s); this.tame = true; });
        this.orderedToSit = input.getBooleanOr("Sitting", false);
    }
}
