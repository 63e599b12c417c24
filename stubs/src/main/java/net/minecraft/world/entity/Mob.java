// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    // Public as NeoForge's access transformer makes them.
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected PathNavigation navigation;
    protected final Brain<?> brain = new Brain<>();
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private int ambientSoundTime;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = this.createNavigation(level);
        if (level != null && !level.isClientSide()) this.registerGoals();
    }

    protected void registerGoals() {}

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public Brain<?> getBrain() { return brain; }

    // ---------- target ----------
    @Nullable public LivingEntity getTarget() { return target; }

    /** Posts LivingChangeTargetEvent on the game bus: cancel keeps the old target, the event's new target is the one set. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET, target);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    public void setBaby(boolean baby) {}

    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) { return false; }

    @Nullable protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    /**
     * Volume and pitch are fixed at 1.0 here, whereas the game's Mob plays the ambient sound with
     * getSoundVolume() and the randomized getVoicePitch().
     */
    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, 1.0F, 1.0F);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** A player's right click: mobInteract while alive (the game's leash, name tag and spawn egg handling left out). */
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!this.isAlive()) return InteractionResult.PASS;
        InteractionResult result = this.mobInteract(player, hand);
        return result.consumesAction() ? result : super.interact(player, hand);
    }

    // ---------- pathfinding ----------
    public float getPathfindingMalus(PathType type) {
        Float malus = pathfindingMalus.get(type);
        return malus == null ? type.getMalus() : malus;
    }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    /** Drop the pathfinder accepts: 3 blocks when idle; with a target, more while health is above a third (normal difficulty). */
    public int getMaxFallDistance() {
        if (this.getTarget() == null) return 3;
        float spare = this.getHealth() - this.getMaxHealth() * 0.33F - 4.0F;
        return (int) Math.floor(Math.max(0.0F, spare) + 3.0F);
    }

    // ---------- combat ----------
    /** Plain melee hit: ATTACK_DAMAGE through a mob-attack source; remembers the last hurt mob. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only the bare attribute value is dealt here; the game's Mob also adds enchantment damage
        // bonuses, applies knockback and runs post-attack enchantment effects.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, this.damageSources().mobAttack(this), damage);
        if (hurt) this.setLastHurtMob(target);
        return hurt;
    }

    /** Arrow spread: 14 - 4 x difficulty id; the stand-in plays on normal difficulty (id 2). */
    protected float rangedAttackUncertainty(ServerLevel level) { return 14 - 2 * 4; }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = Math.sqrt(2.04) - 0.6;
        return this.getBoundingBox().inflate(reach, 0.0, reach).intersects(target.getBoundingBox());
    }

    // ---------- ticking ----------
    /** Called from LivingEntity.aiStep on the server. Target and goal selectors (full tick every other tick, running goals on the others), brain memories, navigation, look control. */
    protected void serverAiStep() {
        if (noAi || level() == null || level().isClientSide() || !isAlive()) return;
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        // Differs from the game's Mob, which ticks no brain here (brain mobs do that in
        // customServerAiStep), runs navigation before customServerAiStep, also ticks sensing, move
        // and jump controls, and rolls the ambient sound in baseTick instead.
        brain.tick();
        if (level() instanceof ServerLevel server) customServerAiStep(server);
        navigation.tick();
        lookControl.tick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    protected void customServerAiStep(ServerLevel level) {}

    public void swingForAttack(InteractionHand hand) { this.swing(hand); }

    // ---------- save ----------
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only these two flags are saved here, while the game's Mob also writes more, such as loot
        // pickup, left-handedness and leash.
        output.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) output.putBoolean("NoAI", true);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        noAi = input.getBooleanOr("NoAI", false);
    }
}
