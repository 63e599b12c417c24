// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.animal.bee;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

public class Bee extends Animal implements NeutralMob {
    private static final int TOO_FAR_DISTANCE = 48;
    private boolean hasNectar;
    private boolean hasStung;
    private int remainingPersistentAngerTime;
    @Nullable private UUID persistentAngerTarget;
    int stayOutOfHiveCountdown;
    private int timeSinceSting;
    private int ticksWithoutNectarSinceExitingHive;
    @Nullable BlockPos savedFlowerPos;
    @Nullable BlockPos hivePos;
    private float rollAmount;
    private float rollAmountO;

    public Bee(EntityType<? extends Bee> type, Level level) {
        // Unlike the game's bee, which also installs a flying move control so it hovers and steers
        // in the air, this stub keeps whatever move control the base mob has.
        super(type, level);
        this.setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.WATER, -1.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 16.0F);
        this.setPathfindingMalus(PathType.COCOA, -1.0F);
        this.setPathfindingMalus(PathType.FENCE, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(false);
        return nav;
    }

    /** The game's bee goals, as far as the stand-in has them: attack, breed, follow parent, float; anger targeting. */
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new MeleeAttackGoal(this, 1.4, true));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(5, new FollowParentGoal(this, 1.25));
        this.goalSelector.addGoal(9, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isAngryAt));
        this.targetSelector.addGoal(3, new ResetUniversalAngerTargetGoal<>(this, true));
    }

    public boolean isFood(ItemStack stack) { return stack.is(ItemTags.BEE_FOOD); }

    @Nullable
    public Bee getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return EntityType.BEE.create(level, EntitySpawnReason.BREEDING);
    }

    /** Stings: a plain mob hit, then poison for 10 seconds; the bee has stung and calms down. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) {
            // The game scales the poison by difficulty: none on easy or peaceful, 10 seconds on
            // normal and 18 on hard; this stub always gives 200 ticks at level 0, whatever the
            // difficulty.
            if (target instanceof LivingEntity living) living.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0), this);
            this.setHasStung(true);
            this.stopBeingAngry();
        }
        return hurt;
    }

    // ---------- hive / flower / nectar ----------
    @Nullable public BlockPos getHivePos() { return this.hivePos; }
    public void setHivePos(@Nullable BlockPos pos) { this.hivePos = pos; }
    public boolean hasHive() { return this.hivePos != null; }
    @Nullable public BlockPos getSavedFlowerPos() { return this.savedFlowerPos; }
    public void setSavedFlowerPos(@Nullable BlockPos pos) { this.savedFlowerPos = pos; }
    public boolean hasSavedFlowerPos() { return this.savedFlowerPos != null; }
    public boolean hasNectar() { return this.hasNectar; }
    private void setHasNectar(boolean hasNectar) {
        if (hasNectar) this.ticksWithoutNectarSinceExitingHive = 0;
        this.hasNectar = hasNectar;
    }
    public boolean hasStung() { return this.hasStung; }
    private void setHasStung(boolean hasStung) { this.hasStung = hasStung; }
    public void setStayOutOfHiveCountdown(int ticks) { this.stayOutOfHiveCountdown = ticks; }
    public void dropOffNectar() { this.setHasNectar(false); }

    /** A hive counts while it is a beehive or bee nest block within 48 blocks. */
    boolean isHiveValid() {
        if (this.hivePos == null) return false;
        if (!this.hivePos.closerThan(this.blockPosition(), TOO_FAR_DISTANCE)) return false;
        BlockState state = this.level().getBlockState(this.hivePos);
        return state.is(Blocks.BEEHIVE) || state.is(Blocks.BEE_NEST);
    }

    public float getRollAmount(float partialTick) { return Mth.lerp(partialTick, this.rollAmountO, this.rollAmount); }

    // ---------- anger (NeutralMob) ----------
    public int getRemainingPersistentAngerTime() { return this.remainingPersistentAngerTime; }
    public void setRemainingPersistentAngerTime(int ticks) { this.remainingPersistentAngerTime = ticks; }
    @Nullable public UUID getPersistentAngerTarget() { return this.persistentAngerTarget; }
    public void setPersistentAngerTarget(@Nullable UUID target) { this.persistentAngerTarget = target; }
    public void startPersistentAngerTimer() { this.setRemainingPersistentAngerTime(400 + this.random.nextInt(380)); }

    // ---------- ticking ----------
    public void aiStep() {
        super.aiStep();
        this.rollAmountO = this.rollAmount;
        this.rollAmount = this.isAngry() && !this.onGround() ? Math.min(1.0F, this.rollAmount + 0.2F) : Math.max(0.0F, this.rollAmount - 0.24F);
    }

    /**
     * The game's bee also takes 1 drowning damage on each server tick once it has been in water
     * for more than 20 ticks; this stub's server tick has no water damage at all.
     */
    protected void customServerAiStep(ServerLevel level) {
        if (this.hasStung()) {
            this.timeSinceSting++;
            if (this.timeSinceSting % 5 == 0 && this.random.nextInt(Mth.clamp(1200 - this.timeSinceSting, 1, 1200)) == 0) {
                this.hurtServer(level, this.damageSources().generic(), this.getHealth());
            }
        }
        if (!this.hasNectar()) this.ticksWithoutNectarSinceExitingHive++;
        if (this.stayOutOfHiveCountdown > 0) this.stayOutOfHiveCountdown--;
        if (this.tickCount % 20 == 0 && !this.isHiveValid()) this.hivePos = null;
        if (!this.isInWater()) this.updatePersistentAnger(level, false);
    }

    // ---------- save ----------
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.hivePos != null) output.putIntArray("hive_pos", new int[] { hivePos.getX(), hivePos.getY(), hivePos.getZ() });
        if (this.savedFlowerPos != null)
            output.putIntArray("flower_pos", new int[] { savedFlowerPos.getX(), savedFlowerPos.getY(), savedFlowerPos.getZ() });
        output.putBoolean("HasNectar", this.hasNectar);
        output.putBoolean("HasStung", this.hasStung);
        output.putInt("TicksSincePollination", this.ticksWithoutNectarSinceExitingHive);
        output.putInt("CannotEnterHiveTicks", this.stayOutOfHiveCountdown);
        this.addPersistentAngerSaveData(output);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.hivePos = input.getIntArray("hive_pos").filter(a -> a.length == 3).map(a -> new BlockPos(a[0], a[1], a[2])).orElse(null);
        this.savedFlowerPos = input.getIntArray("flower_pos").filter(a -> a.length == 3).map(a -> new BlockPos(a[0], a[1], a[2])).orElse(null);
        this.setHasNectar(input.getBooleanOr("HasNectar", false));
        this.setHasStung(input.getBooleanOr("HasStung", false));
        this.ticksWithoutNectarSinceExitingHive = input.getIntOr("TicksSincePollination", 0);
        this.stayOutOfHiveCountdown = input.getIntOr("CannotEnterHiveTicks", 0);
        this.readPersistentAngerSaveData(input);
    }
}
