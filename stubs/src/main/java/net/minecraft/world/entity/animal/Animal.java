// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

public abstract class Animal extends AgeableMob {
    private int inLove;
    @Nullable private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes();
    }

    public abstract boolean isFood(ItemStack stack);

    /** Grass under the feet (the animals_spawnable_on tag in the game). */
    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, LevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        // Unlike the game, which also requires enough light at the spawn position, this stub
        // checks only the block below.
        return level instanceof BlockGetter blocks && blocks.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK);
    }

    public void aiStep() {
        super.aiStep();
        if (this.getAge() != 0) this.inLove = 0;
        if (this.inLove > 0) this.inLove--;
    }

    protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }

    public boolean canFallInLove() { return this.inLove <= 0; }

    public void setInLove(@Nullable Player player) {
        this.inLove = 600;
        if (player != null) this.loveCause = player.getUUID();
        this.level().broadcastEntityEvent(this, (byte) 18);
    }

    public void setInLoveTime(int ticks) { this.inLove = ticks; }
    public int getInLoveTime() { return this.inLove; }
    @Nullable public UUID getLoveCauseId() { return this.loveCause; }
    public boolean isInLove() { return this.inLove > 0; }
    public void resetLove() { this.inLove = 0; }

    public boolean canMate(Animal other) {
        if (other == this) return false;
        if (other.getClass() != this.getClass()) return false;
        return this.isInLove() && other.isInLove();
    }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = this.getBreedOffspring(level, partner);
        if (child != null) {
            child.setBaby(true);
            child.snapTo(this.getX(), this.getY(), this.getZ(), 0.0F, 0.0F);
            this.finalizeSpawnChildFromBreeding(level, partner, child);
            level.addFreshEntityWithPassengers(child);
        }
    }

    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, @Nullable AgeableMob child) {
        this.setAge(6000);
        partner.setAge(6000);
        this.resetLove();
        partner.resetLove();
        level.broadcastEntityEvent(this, (byte) 18);
        // The game drops this orb only while the doMobLoot game rule is on and also credits the
        // breeding player with a stat and an advancement trigger; this stub always drops the orb
        // and credits no one.
        level.addFreshEntity(new ExperienceOrb(level, this.getX(), this.getY(), this.getZ(), this.getRandom().nextInt(7) + 1));
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("InLove", this.inLove);
        if (this.loveCause != null) output.putString("LoveCause", this.loveCause.toString());
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.inLove = input.getIntOr("InLove", 0);
        this.loveCause = input.getString("LoveCause").map(UUID::fromString).orElse(null);
    }
}
