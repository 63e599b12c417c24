/*
 * Implements a clone of a player that fights with the caster's copied gear. `duplicateFrom` takes
 * the caster's UUID, name, armor, first weapon-like hotbar item and offhand stack, and drops the
 * clone to 1 HP. Each server tick, `aiStep` counts down cooldowns, drives the shield cycle, damps
 * leftover sliding, takes back tridents this clone threw, and removes the clone when `lifeTicks`
 * runs out. The nested goals share the entity's hand and range tests (`holdingBow`,
 * `rangedTridentHand`, `shouldPreferMelee`) so that one weapon path at a time claims a target, and
 * `performRangedAttack` is the callback the ranged goals fire through. `hurtServer` sets
 * `shieldDisableTicks`, which `tickShieldCadence` then reads.
 */
package com.elrolor.spd.entity.mob.MirrorImage;

import com.elrolor.spd.init.ModEffects;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Mirror_Image — clone du joueur : couche attaque (mêlée, arc, arbalète, trident)
 * + couche DÉFENSE du bouclier.
 *
 * Le bouclier est piloté chaque tick par {@link #tickShieldCadence()} : levé en
 * continu quand une explosion est imminente, en alternance levé/baissé pendant
 * un combat, baissé sinon.
 *
 * {@code hurtServer} : si le clone bloquait et qu'il est frappé par une hache,
 * son bouclier est désactivé pendant {@code shieldDisableTicks}.
 */
public class MirrorImageEntity extends PathfinderMob implements RangedAttackMob, CrossbowAttackMob {

    /**
     * Holds the caster's profile name, falling back to the display name. It is written by
     * `duplicateFrom` and `readAdditionalSaveData`, defaults to the empty string, and is synced so
     * clients can read it through `getSkinName`.
     */
    private static final EntityDataAccessor<String> DATA_SKIN =
            SynchedEntityData.defineId(MirrorImageEntity.class, EntityDataSerializers.STRING);
    // Crossbow charge state, synced so clients can render the charging pose.
    private static final EntityDataAccessor<Boolean> DATA_CHARGING_CROSSBOW =
            SynchedEntityData.defineId(MirrorImageEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Null until `duplicateFrom`, `setOwnerUUID` or a save load sets it. While it is null,
     * `getOwner` returns null and `sameOwner` returns false, so two clones with no owner can still
     * target each other.
     */
    private UUID ownerUUID;
    /**
     * Counted down once per server `aiStep` while `usesTimedLifetime()` is true, and saved as
     * "LifeTicks". At the usual 20 ticks per second, 3600 ticks give a clone three minutes before
     * `discard()`.
     */
    protected int lifeTicks = 3600;
    /**
     * Set to 40 after every throw and decremented in `aiStep`. While it is positive, both
     * `MirrorTridentGoal.canUse` and `throwTridentAt` refuse to throw.
     */
    private int tridentThrowCooldown;
    /** Cooldown de désactivation du bouclier (s'il a été brisé par une hache). */
    public int shieldDisableTicks;

    // --- une seule conso par combat ---
    /** A déjà utilisé une conso ce combat. */
    public boolean foodUsedThisFight;
    /** Ticks avant d'être éligible à reprendre une conso. */
    public int foodCooldown;
    // Derniers ticks de dégât de feu / de noyade.
    public int lastFireDamageTick = -9999;
    /**
     * Both damage-tick fields start at -9999, far below any `tickCount`, so at spawn `tickCount`
     * minus either value is already 9999 or more; `hurtServer` overwrites them with the current
     * `tickCount` when matching damage lands.
     */
    public int lastDrownDamageTick = -9999;

    /** Main depuis laquelle le dernier trident a été lancé, pour le reprendre dans la même main. */
    private InteractionHand lastTridentThrowHand;

    /**
     * Cadence du bouclier (voir {@link #tickShieldCadence()}) :
     * {@code shieldBlockPhase} = true quand le bouclier est levé dans le cycle,
     * {@code shieldPhaseTicks} = ticks restants dans la phase courante.
     */
    private boolean shieldBlockPhase = false;
    /**
     * The pair (`shieldBlockPhase` false, `shieldPhaseTicks` 0) is the reset state.
     * `tickShieldCadence` reads it as "no cycle yet" and starts with a lowered wait before the
     * first raise.
     */
    private int shieldPhaseTicks = 0;

    public MirrorImageEntity(EntityType<? extends MirrorImageEntity> type, Level level) {
        super(type, level);
        // A malus of -1 marks these path types as impassable, so navigation routes around fire and
        // powder snow instead of through them.
        this.setPathfindingMalus(PathType.FIRE, -1.0F);
        this.setPathfindingMalus(PathType.POWDER_SNOW, -1.0F);
        // With drop chance 0 on all six slots, gear copied from the caster never falls as loot
        // when the clone dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setDropChance(EquipmentSlot.CHEST, 0.0F);
        this.setDropChance(EquipmentSlot.LEGS, 0.0F);
        this.setDropChance(EquipmentSlot.FEET, 0.0F);
    }

    /**
     * These are only starting values: `duplicateFrom` resets the MAX_HEALTH base to 1, so the 20
     * here holds only for a clone that never goes through it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The skin name starts empty and the crossbow pose starts off; `duplicateFrom` and
        // `MirrorCrossbowGoal` change them later.
        builder.define(DATA_SKIN, "");
        builder.define(DATA_CHARGING_CROSSBOW, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first. `CreeperAvoidGoal` (MOVE flag) at priority 1 can take movement
        // from the priority-2 and priority-3 combat goals, while `FloatGoal` shares that priority
        // for swimming.
        this.goalSelector.addGoal(1, new FloatGoal(this));

        // Creeper flee — highest priority, ahead of every combat goal.
        this.goalSelector.addGoal(1, new CreeperAvoidGoal(this));

        // Offhand/consumable behaviors — priority 2 alongside the ranged goals.
        this.goalSelector.addGoal(2, new MirrorOffhandGoals.UseConsumableGoal(this));
        this.goalSelector.addGoal(2, new MirrorOffhandGoals.ThrowPotionGoal(this));
        this.goalSelector.addGoal(2, new MirrorOffhandGoals.WindChargeGoal(this));
        // --- tir prioritaire ---
        // Crossbow and trident at priority 2; each goal yields to melee at close
        // range through its own shouldPreferMelee checks.
        this.goalSelector.addGoal(2, new MirrorCrossbowGoal(this));     // charge + fire
        // The arguments are move speed 1.0, a 40-tick attack interval and a 20-block radius. The
        // interval matches the 40-tick `tridentThrowCooldown` that `throwTridentAt` sets.
        this.goalSelector.addGoal(2, new MirrorTridentGoal(this, 1.0, 40, 20.0F));
        // --- bow / melee ---
        // BowGoal active only when bow is the weapon of choice (see gating inside).
        this.goalSelector.addGoal(3, new MirrorBowGoal(this));
        // MeleeGoal at priority 3 so the priority-2 goals take precedence.
        this.goalSelector.addGoal(3, new MirrorMeleeGoal(this, 1.2, false));

        // Idle wandering and looking sit at priorities 5 to 7, so they only run while no combat
        // goal holds the same MOVE or LOOK flags.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.95));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation comes first. The priority-2 search that follows uses a random interval of
        // 10, requires line of sight (true) and does not require a reachable path (false), and it
        // defers every accept decision to `isValidHuntTarget`.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Any mob may be a target; isValidHuntTarget filters creepers, neutrals
        // and allies at accept time.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                (target, level) -> isValidHuntTarget(target)));
    }

    /**
     * Hunt filter — who is fair game for the clone.
     *
     *  - Not self, not owner, not allied to the owner.
     *  - Not another Mirror Image with the same owner.
     *  - Creepers → always accepted while holding a bow or crossbow, otherwise
     *    only within 1.5 blocks.
     *  - Piglins and other neutral mobs → only if they target or were last hurt
     *    by us or our owner.
     *  - Enemies → always accepted.
     *  - Anything else → same rule as neutrals.
     */
    private boolean isValidHuntTarget(LivingEntity target) {
        // Dead or null candidates, the clone itself, its owner and anything on the owner's team
        // are rejected before any class-based rule.
        if (target == null || !target.isAlive()) return false;
        if (target == this) return false;
        LivingEntity owner = getOwner();
        if (target == owner) return false;
        if (owner != null && target.isAlliedTo(owner)) return false;
        // Clones of one owner never hunt each other. Clones with no owner fall through, since
        // `sameOwner` is false when `ownerUUID` is null.
        if (target instanceof MirrorImageEntity other && sameOwner(other)) return false;

        // Has the target already fought us or our owner?
        boolean alreadyAggroed = false;
        // Only a `Mob` exposes `getTarget`, so a non-`Mob` candidate keeps `alreadyAggroed` false.
        // The flag is true when the candidate targets, or was last hurt by, this clone or its
        // owner.
        if (target instanceof Mob tm) {
            LivingEntity tt = tm.getTarget();
            alreadyAggroed = tt == this || (owner != null && tt == owner)
                    || tm.getLastHurtByMob() == this
                    || (owner != null && tm.getLastHurtByMob() == owner);
        }

        // Creepers are tested before the `Enemy` rule, which they would otherwise always pass.
        // 2.25 is 1.5 squared: without a bow or crossbow, a creeper at 1.4 blocks (1.96) is
        // accepted and one at 2 blocks (4.0) is not.
        if (target instanceof Creeper) {
            double d = this.distanceToSqr(target);
            if (holdingBow() || holdingCrossbow()) return true;
            return d <= 2.25;
        }
        // Neutrals — only engage if already aggroed.
        if (target instanceof AbstractPiglin) {
            return alreadyAggroed;
        }
        // This test runs before the `Enemy` check, so a mob that is both neutral and an enemy,
        // such as a zombified piglin or an enderman, is hunted only after it has fought this clone
        // or its owner.
        if (target instanceof NeutralMob) {
            return alreadyAggroed;
        }
        if (target instanceof Enemy) return true;
        // Anything that is neither an enemy nor neutral (passive animals, for example) is hunted
        // only under the same already-aggroed rule.
        return alreadyAggroed;
    }

    private boolean sameOwner(MirrorImageEntity other) {
        // Calling `equals` on this clone's UUID means a null `other.ownerUUID` simply compares
        // unequal.
        return ownerUUID != null && ownerUUID.equals(other.ownerUUID);
    }

    public void duplicateFrom(Player player) {
        // The one-argument form always applies the infinite invisibility effect.
        duplicateFrom(player, true);
    }

    public void duplicateFrom(Player player, boolean withMirrorInvis) {
        // The clone has 1 HP: one hit pops it. BaseValue=1 + Current=1 so
        // attribute clamping always lands.
        this.ownerUUID = player.getUUID();
        // The game-profile name is tried first; any `Throwable` from that lookup falls back to the
        // display name text, and a null result is stored as an empty string.
        String name;
        try {
            name = player.getGameProfile().name();
        } catch (Throwable t) {
            name = player.getName().getString();
        }
        this.entityData.set(DATA_SKIN, name != null ? name : "");
        // The base value is lowered before `setHealth`, because health is clamped to the current
        // maximum. Max 20 becomes 1, then health is set to 1, so any damage of 1 or more kills the
        // clone.
        AttributeInstance hpAttr = this.getAttribute(Attributes.MAX_HEALTH);
        if (hpAttr != null) hpAttr.setBaseValue(1.0D);
        this.setHealth(1.0F);
        // Copy the caster's armor.
        EquipmentSlot[] armor = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Only non-empty armor pieces are copied, as independent copies. A slot that is empty on
        // the caster leaves whatever the clone already wore in that slot.
        for (EquipmentSlot s : armor) {
            ItemStack piece = player.getItemBySlot(s);
            if (!piece.isEmpty()) this.setItemSlot(s, piece.copy());
        }
        // Equip the caster's first weapon-like item from the hotbar as the
        // mainhand. If there is none, the mainhand stays empty.
        ItemStack weapon = ItemStack.EMPTY;
        // Only hotbar slots 0 to 8 are scanned, and the first match wins. Because `isWeaponLike`
        // accepts shields, a shield in slot 2 beats a sword in slot 5 and becomes the mainhand.
        for (int i = 0; i < 9; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && isWeaponLike(s)) {
                weapon = s.copy();
                break;
            }
        }
        if (!weapon.isEmpty()) {
            this.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        }

        // Copy the player's current OFFHAND stack as-is (copy() keeps
        // enchantments, counts and components).
        ItemStack off = player.getOffhandItem();
        // The copy gives the clone its own stack, so later use of the offhand item by the clone
        // does not touch the player's stack.
        if (!off.isEmpty()) {
            this.setItemSlot(EquipmentSlot.OFFHAND, off.copy());
        }

        // Optionally make the clone truly invisible (infinite duration).
        if (withMirrorInvis) {
            // A duration of -1 makes the effect infinite; the remaining arguments are amplifier 0,
            // not ambient, particles visible and icon shown.
            this.addEffect(new MobEffectInstance(
                    ModEffects.TRUE_INVISIBILITY,
                    -1, 0, false, true, true));
        }
    }

    /**
     * Weapon-shaped filter for the caster's hotbar. Accepts any {@link ProjectileWeaponItem},
     * any {@link TridentItem}, any sword, axe or spear, any item in the weapon,
     * mace, trident, bow or crossbow enchantable tags, and shields.
     */
    private static boolean isWeaponLike(ItemStack s) {
        // Any single match accepts the item. The tag checks cover modded items that carry a weapon
        // tag without being one of the vanilla classes.
        if (s.getItem() instanceof ProjectileWeaponItem) return true;
        if (s.getItem() instanceof TridentItem) return true;
        if (s.is(ItemTags.SWORDS)) return true;
        if (s.is(ItemTags.AXES)) return true;
        if (s.is(ItemTags.WEAPON_ENCHANTABLE)) return true;
        if (s.is(ItemTags.MACE_ENCHANTABLE)) return true;
        if (s.is(ItemTags.TRIDENT_ENCHANTABLE)) return true;
        if (s.is(ItemTags.BOW_ENCHANTABLE)) return true;
        if (s.is(ItemTags.CROSSBOW_ENCHANTABLE)) return true;
        if (s.is(ItemTags.SPEARS)) return true;
        // Counting shields here lets a hotbar shield win the mainhand slot in `duplicateFrom`.
        // `hasMeleeMainHand` later rejects it, so a shield in the mainhand never drives melee.
        if (isShield(s)) return true;
        return false;
    }

    /**
     * Damps leftover horizontal momentum once the clone has stopped moving on
     * purpose: navigation is done AND either there is no live target or there is
     * no strafe/forward input. Each such tick scales the horizontal velocity by
     * 0.35; vertical motion is left untouched.
     */
    private void dampenResidualMomentum() {
        // Server only; the client follows the server's motion.
        if (this.level().isClientSide()) return;
        boolean navIdle  = this.getNavigation().isDone();
        boolean noTarget = this.getTarget() == null || !this.getTarget().isAlive();
        // `xxa` and `zza` are the strafe and forward inputs. Damping applies only when navigation
        // has finished and either the target is gone or no input is pushing the clone, so intended
        // movement is never slowed here.
        if (navIdle && (noTarget || this.xxa == 0.0F && this.zza == 0.0F)) {
            Vec3 dm = this.getDeltaMovement();
            // A component under 0.003 is left alone. Worked through, 0.2 becomes 0.07, 0.0245,
            // 0.0086, then 0.0030 (still just above), then 0.00105, which stops the damping after
            // five ticks.
            if (Math.abs(dm.x) > 0.003 || Math.abs(dm.z) > 0.003) {
                this.setDeltaMovement(dm.x * 0.35, dm.y, dm.z * 0.35);
            }
        }
    }

    // True when the clone is currently holding a bow (mainhand or offhand).
    boolean holdingBow() {
        // `CrossbowItem` is not a `BowItem`, so a crossbow makes this false and is reported by
        // `holdingCrossbow` instead.
        return getMainHandItem().getItem() instanceof BowItem
                || getOffhandItem().getItem() instanceof BowItem;
    }

    // True when the clone is currently holding a crossbow (mainhand or offhand).
    boolean holdingCrossbow() {
        return getMainHandItem().getItem() instanceof CrossbowItem
                || getOffhandItem().getItem() instanceof CrossbowItem;
    }

    // True when the clone is holding a trident in either hand.
    boolean holdingTrident() {
        return isTrident(getMainHandItem()) || isTrident(getOffhandItem());
    }

    /**
     * Accepts any `TridentItem` subclass or the vanilla trident item; an empty stack is never a
     * trident.
     */
    static boolean isTrident(ItemStack s) {
        return !s.isEmpty()
                && (s.getItem() instanceof TridentItem
                || s.is(Items.TRIDENT));
    }

    /**
     * Hand holding a trident that may be THROWN at range: only a Loyalty trident in
     * the main hand, or any off-hand trident. A non-loyal main-hand trident is kept
     * for melee and never enters a ranged goal.
     */
    @Nullable
    InteractionHand rangedTridentHand() {
        // The mainhand wins when it holds a Loyalty trident. With Loyalty II in the main hand and
        // a plain trident in the offhand, the result is MAIN_HAND. Because `loyaltyLevel` is 0 on
        // the client, only the offhand can qualify there.
        if (isTrident(getMainHandItem()) && loyaltyLevel(getMainHandItem()) > 0) {
            return InteractionHand.MAIN_HAND;
        }
        if (isTrident(getOffhandItem())) return InteractionHand.OFF_HAND;
        return null;
    }

    /** Alias of {@link #rangedTridentHand()}. */
    @Nullable
    InteractionHand tridentHand() {
        // Used by `MirrorMeleeGoal`, so both names always agree on which hand is throwable.
        return rangedTridentHand();
    }

    boolean holdingSpear() {
        // Only the mainhand is checked; a spear held in the offhand does not trigger the spear
        // handling in `MirrorMeleeGoal.tick`.
        return getMainHandItem().is(ItemTags.SPEARS);
    }

    // True when the clone is holding a shield in offhand or mainhand.
    boolean holdingShield() {
        return isShield(getOffhandItem()) || isShield(getMainHandItem());
    }

    public static boolean isShield(ItemStack s) {
        // Empty stacks are rejected first, so the description-id fallback always has a real item
        // to inspect.
        if (s.isEmpty()) return false;
        if (s.getItem() instanceof ShieldItem) return true;
        // Fallback: shields that are not ShieldItem subclasses but carry
        // "shield" in their description id.
        String id = s.getItem().getDescriptionId();
        // Any item whose description id contains the substring counts as a shield, which lets
        // `tickShieldCadence` raise such items as well.
        return id != null && id.contains("shield");
    }

    // True when the clone is holding a NON-SHIELD melee item in the
    // mainhand (trident, sword, axe, spear, or weapon/mace enchantable).
    // Bows and crossbows return FALSE.
    boolean hasMeleeMainHand() {
        // Ranged and shield items are rejected before the tag tests, so a stack in both a ranged
        // class and a weapon tag still counts as not melee. Tridents count as melee here whatever
        // their Loyalty level.
        ItemStack s = getMainHandItem();
        if (s.isEmpty()) return false;
        if (s.getItem() instanceof BowItem) return false;
        if (s.getItem() instanceof CrossbowItem) return false;
        if (isShield(s)) return false;
        if (isTrident(s)) return true;
        return s.is(ItemTags.SWORDS)
                || s.is(ItemTags.AXES)
                || s.is(ItemTags.SPEARS)
                || s.is(ItemTags.WEAPON_ENCHANTABLE)
                || s.is(ItemTags.MACE_ENCHANTABLE);
    }

    // True when the clone has a bow or crossbow in either hand. Tridents do
    // not count.
    boolean hasRangedWeapon() {
        // Callers use this to keep ranged clones shooting; a throwable trident has to be checked
        // separately through `rangedTridentHand`.
        return holdingBow() || holdingCrossbow();
    }

    // Melee is preferred when the clone has a melee mainhand and the target
    // is within 4 blocks.
    boolean shouldPreferMelee(LivingEntity target) {
        // 16 is 4 squared. A sword holder facing a target at 3.9 blocks (15.2) prefers melee,
        // while at 4.1 blocks (16.8) it does not. A null target or a non-melee mainhand always
        // gives false.
        if (target == null) return false;
        if (!hasMeleeMainHand()) return false;
        return distanceToSqr(target) <= 16.0;
    }

    // Returns the Loyalty level of a stack, looked up through the enchantment
    // registry. Server side only; 0 on the client.
    int loyaltyLevel(ItemStack stack) {
        // Enchantments are data-driven, so the Loyalty holder is looked up in the server's
        // registry on each call. A missing entry, an empty stack or a client level all give 0.
        if (!(level() instanceof ServerLevel server) || stack.isEmpty()) return 0;
        Registry<Enchantment> reg =
                server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> loyalty =
                reg.get(Enchantments.LOYALTY).orElse(null);
        if (loyalty == null) return 0;
        return EnchantmentHelper.getItemEnchantmentLevel(loyalty, stack);
    }

    // Returns the Flame level of a bow stack, used to ignite the fired arrow
    // in {@link #shootBowAt}.
    private int flameLevel(ItemStack stack) {
        // Same lookup pattern as `loyaltyLevel`, so any level above 0 means Flame is present;
        // `shootBowAt` only tests for that.
        if (!(level() instanceof ServerLevel server) || stack.isEmpty()) return 0;
        Registry<Enchantment> reg =
                server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> flame =
                reg.get(Enchantments.FLAME).orElse(null);
        if (flame == null) return 0;
        return EnchantmentHelper.getItemEnchantmentLevel(flame, stack);
    }

    // Uses CrossbowItem.isCharged; if that throws, falls back to checking for
    // the CHARGED_PROJECTILES data component.
    static boolean isCrossbowCharged(ItemStack stack) {
        // Non-crossbow and empty stacks are never charged. If the library check throws, the
        // presence of the CHARGED_PROJECTILES component counts as charged.
        if (stack.isEmpty() || !(stack.getItem() instanceof CrossbowItem)) return false;
        try {
            return CrossbowItem.isCharged(stack);
        } catch (Throwable t) {
            ChargedProjectiles charged = stack.get(DataComponents.CHARGED_PROJECTILES);
            return charged != null;
        }
    }

    /**
     * Removing the component after a shot makes `isCrossbowCharged` false, which sends
     * `MirrorCrossbowGoal` back to CHARGE for the next bolt.
     */
    static void clearCrossbowCharge(ItemStack stack) {
        if (stack.isEmpty()) return;
        stack.remove(DataComponents.CHARGED_PROJECTILES);
    }

    @Override
    public void aiStep() {
        // The superclass step runs first, so the target, movement and item use seen below are this
        // tick's values.
        super.aiStep();

        // The aggressive flag follows whether the clone has a target; with a spear and a target,
        // MirrorMeleeGoal sets it instead.
        if (!holdingSpear() || this.getTarget() == null) this.setAggressive(this.getTarget() != null);

        // Both cooldowns fall by one per tick and stop at 0; a value of 100 in
        // `shieldDisableTicks` keeps the shield down for 100 ticks.
        if (tridentThrowCooldown > 0) tridentThrowCooldown--;
        if (shieldDisableTicks > 0) shieldDisableTicks--;

        // Cadence de bouclier, voir tickShieldCadence().
        tickShieldCadence();

        // Stop the leftover horizontal slide once the clone is idle.
        dampenResidualMomentum();

        // Clearing this on any targetless tick means a short loss of target also counts as the end
        // of a fight.
        if (getTarget() == null) {
            // Fin de combat : la prochaine rencontre repart avec sa conso.
            foodUsedThisFight = false;
        }

        // Re-equip a trident this clone threw once it comes back within 3 blocks
        // (after at least 5 ticks of flight): original hand first, then the
        // first empty hand.
        if (!level().isClientSide()) {
            // Only tridents within 3 blocks of the bounding box that this clone owns are
            // considered. The 5-tick minimum keeps a freshly thrown trident, which spawns right
            // next to the thrower, from being grabbed back at once.
            for (ThrownTrident trident : level().getEntitiesOfClass(
                    ThrownTrident.class,
                    getBoundingBox().inflate(3.0))) {
                if (trident.getOwner() != this) continue;
                if (trident.tickCount < 5) continue;
                ItemStack stack = trident.getWeaponItem();
                // The weapon stack is copied so the discarded entity's stack is not shared; if
                // none is available, a fresh plain trident is handed back instead.
                if (stack != null && !stack.isEmpty()) stack = stack.copy();
                else stack = new ItemStack(Items.TRIDENT);
                // The throwing hand is preferred, so an offhand throw returns to the offhand. It
                // falls back to the mainhand and then the offhand if the preferred hand is now
                // occupied.
                InteractionHand prefer =
                        lastTridentThrowHand != null ? lastTridentThrowHand : InteractionHand.MAIN_HAND;
                if (getItemInHand(prefer).isEmpty()) {
                    setItemInHand(prefer, stack);
                } else if (getMainHandItem().isEmpty()) {
                    setItemInHand(InteractionHand.MAIN_HAND, stack);
                } else if (getOffhandItem().isEmpty()) {
                    setItemInHand(InteractionHand.OFF_HAND, stack);
                } else {
                    // With both hands full, this trident is skipped and the next nearby one is
                    // tried; it stays in the world.
                    continue;  // both hands occupied — trident stays airborne
                }
                // Only after a hand has received the stack is the entity removed, and `break`
                // limits this to one trident per tick.
                trident.discard();
                break;
            }
        }

        // Cooldown before the next offhand consumable.
        if (foodCooldown > 0) foodCooldown--;

        // Thanks to short-circuiting, the pre-decrement happens only on the server, for timed
        // clones with ticks left. `lifeTicks` of 1 becomes 0 on this tick and the clone is
        // discarded.
        if (!level().isClientSide() && usesTimedLifetime() && lifeTicks > 0 && --lifeTicks <= 0) {
            discard();
        }
    }

    /**
     * The blocking state is read before `super.hurtServer`, so the axe check reflects the pose at
     * impact rather than any change made while the hit is processed.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Capture BEFORE the hit is applied: was the clone blocking when it landed?
        boolean wasBlocking = isBlocking();
        // Note le dernier tick de dégât de feu (feu, lave, sol brûlant, feu de
        // camp) et de noyade.
        if (source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.IN_FIRE)
                || source.is(DamageTypes.LAVA)
                || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypes.CAMPFIRE)) {
            // Fire-like damage types (burning, standing in fire, lava, magma floor, campfire) all
            // stamp the same field with the current `tickCount`.
            lastFireDamageTick = tickCount;
        }
        if (source.is(DamageTypes.DROWN)) {
            lastDrownDamageTick = tickCount;
        }
        // The axe check below runs whatever `super` returns, so an axe hit on a raised shield
        // disables it even when the hit deals no damage.
        boolean result = super.hurtServer(level, source, amount);
        if (wasBlocking) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living) {
                ItemStack weapon = living.getMainHandItem();
                // Only the attacker's mainhand counts. The shield is lowered at once and
                // `tickShieldCadence` keeps it down for 100 ticks, with the break sound pitched
                // between 0.8 and 1.2.
                if (!weapon.isEmpty() && weapon.is(ItemTags.AXES)) {
                    this.shieldDisableTicks = 100;
                    this.stopUsingItem();
                    level.playSound(null, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.SHIELD_BREAK.value(),
                            this.getSoundSource(), 0.8F, 0.8F + this.random.nextFloat() * 0.4F);
                }
            }
        }
        return result;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // A crossbow in either hand hands control to `MirrorCrossbowGoal`, unless a bow is in the
        // mainhand. With a bow in the main hand and a crossbow in the offhand, the bow path below
        // still fires.
        if ((getMainHandItem().getItem() instanceof CrossbowItem
                || getOffhandItem().getItem() instanceof CrossbowItem)
                && !(getMainHandItem().getItem() instanceof BowItem)) {
            // Crossbow attacks are driven by MirrorCrossbowGoal.
        } else {
            // Never fire at a target that melee should handle.
            if (shouldPreferMelee(target) && hasMeleeMainHand()) return;
            // Bow primary: explicit bow-firing path.
            if (getMainHandItem().getItem() instanceof BowItem) {
                // A mainhand bow always fires, even when a throwable trident is also held.
                shootBowAt(target, power);
                return;
            }
            // Trident fallback — only a Loyalty / off-hand trident may be thrown
            // (rangedTridentHand); a plain melee spear is reserved for melee.
            InteractionHand th = rangedTridentHand();
            // Only a Loyalty mainhand trident or any offhand trident is thrown; a plain mainhand
            // trident returns null here and is kept for melee.
            if (th != null) {
                if (th == InteractionHand.MAIN_HAND && shouldPreferMelee(target)) return;
                throwTridentAt(target);
                return;
            }
            // This is reached only with a bow in the offhand and no throwable trident; it fires
            // that offhand bow.
            if (holdingBow()) {
                shootBowAt(target, power);
            }
            return;
        }
    }

    // Shoots an arrow from the held bow at the target, skeleton-style: arc
    // aimed at a third of the target's height, Flame ignites the arrow.
    private void shootBowAt(LivingEntity target, float power) {
        // The bow may be in either hand; the guard below covers the case where neither hand
        // matches.
        InteractionHand hand = ProjectileUtil.getWeaponHoldingHand(
                this, item -> item instanceof BowItem);
        ItemStack bowItem = getItemInHand(hand);
        if (!(bowItem.getItem() instanceof BowItem)) return;
        // The ammo comes from `getProjectile`, which always supplies a new arrow stack, so
        // shooting uses up nothing the clone carries.
        ItemStack projectile = getProjectile(bowItem);
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, projectile, power, bowItem);
        // `customArrow` lets the bow class swap in its own arrow type before the shot.
        if (bowItem.getItem() instanceof ProjectileWeaponItem weaponItem) {
            arrow = weaponItem.customArrow(arrow, projectile, bowItem);
        }
        // Aim with an upward arc that grows with horizontal distance.
        double xd = target.getX() - this.getX();
        // The aim point is one third of the way up the target's height, measured from the arrow's
        // spawn height rather than the clone's feet.
        double yd = target.getY(0.3333333333333333) - arrow.getY();
        double zd = target.getZ() - this.getZ();
        double distanceToTarget = Math.sqrt(xd * xd + zd * zd);
        // Worked example: a target 10 blocks away horizontally gets 10 × 0.2 = 2.0 blocks of lift
        // added to the vertical aim. The speed is 1.6 and the spread comes from the level's
        // difficulty through `rangedAttackUncertainty`.
        if (this.level() instanceof ServerLevel serverLevel) {
            float uncertainty = this.rangedAttackUncertainty(serverLevel);
            Projectile.spawnProjectileUsingShoot(
                    arrow,
                    serverLevel,
                    projectile,
                    xd,
                    yd + distanceToTarget * 0.2F,
                    zd,
                    1.6F, uncertainty);
        }
        // A bow with Flame sets the arrow ablaze.
        if (flameLevel(bowItem) > 0) {
            // The arrow burns for 100 seconds, long enough to outlast its flight.
            arrow.igniteForSeconds(100);
        }
        // The pitch is 1 over a value between 0.8 and 1.2, so it ranges from about 0.83 to 1.25.
        playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F / (getRandom().nextFloat() * 0.4F + 0.8F));
        // Lower the bow after the shot.
        stopUsingItem();
    }

    /**
     * Cadence de défense au bouclier, appelée chaque tick depuis aiStep() :
     *  - explosion imminente (TNT primé à moins de 40 ticks dans 8 blocs, ou
     *    creeper allumé / qui gonfle dans 6 blocs) → bouclier levé en continu ;
     *  - en combat sans explosion → alterne levé (12..27 ticks) et baissé
     *    (16..35 ticks) ;
     *  - sans bouclier, bouclier désactivé par une hache, ou hors combat sans
     *    explosion → bouclier baissé.
     */
    private void tickShieldCadence() {
        // Server only; the shield pose reaches clients through the normal item-use sync.
        if (this.level().isClientSide()) return;
        InteractionHand shieldHand = null;
        // The offhand is checked first, so with a shield in each hand the offhand one is raised.
        if (isShield(this.getOffhandItem())) shieldHand = InteractionHand.OFF_HAND;
        else if (isShield(this.getMainHandItem())) shieldHand = InteractionHand.MAIN_HAND;

        // Explosion imminente : TNT primé (getFuse() < 40) ou creeper allumé / qui gonfle.
        boolean explosion = false;
        // The scans only run when a shield is held: primed TNT within 8 blocks with under 40 fuse
        // ticks, or a creeper within 6 blocks that is ignited or swelling.
        if (shieldHand != null) {
            explosion = !this.level().getEntitiesOfClass(PrimedTnt.class,
                    this.getBoundingBox().inflate(8.0), e -> e.isAlive() && e.getFuse() < 40).isEmpty()
                    || !this.level().getEntitiesOfClass(Creeper.class,
                    this.getBoundingBox().inflate(6.0),
                    c -> c.isAlive() && (c.isIgnited() || c.getSwellDir() > 0)).isEmpty();
        }

        // EN COMBAT = cible vivante, ou frappé il y a moins de 80 ticks par un agresseur vivant.
        boolean aggressor = this.getTarget() != null && this.getTarget().isAlive();
        // Without a live target, a live attacker counts for 80 ticks after its last hit. A hit at
        // tick 1000 keeps the clone in combat through tick 1079.
        if (!aggressor) {
            LivingEntity atk = this.getLastHurtByMob();
            aggressor = atk != null && atk.isAlive() && this.tickCount - this.getLastHurtByMobTimestamp() < 80;
        }

        // The shield acts only if a shield is held, no axe hit is still counting down, and there
        // is a fight or a blast. Otherwise control falls through to the lowering code at the end.
        if (shieldHand != null && shieldDisableTicks <= 0 && (aggressor || explosion)) {
            // The recent attacker is faced first and the target second, so the raised shield
            // points at whoever is hitting the clone.
            LivingEntity look = this.getLastHurtByMob();
            if (look == null || !look.isAlive()) look = this.getTarget();
            if (look != null) this.getLookControl().setLookAt(look, 30.0F, 30.0F);

            // Explosion imminente → bouclier levé, plus rien d'autre ne compte.
            if (explosion) {
                // During an explosion the phase timer is left untouched, so the alternating cycle
                // resumes where it stopped once the blast threat is gone.
                if (!this.isUsingItem()) this.startUsingItem(shieldHand);
                return;
            }

            // With the cycle reset and no shield raised, this starts the first lowered wait.
            // `nextInt(20)` gives 0 to 19, so the shield stays down for 20 to 39 ticks before the
            // first raise can happen.
            if (shieldPhaseTicks <= 0 && !shieldBlockPhase && (!this.isUsingItem() || !isShield(this.getUseItem()))) {
                // Premier cycle : attend 20..39 ticks bouclier baissé.
                shieldBlockPhase = false;
                shieldPhaseTicks = 20 + this.getRandom().nextInt(20);
                if (this.isUsingItem() && isShield(this.getUseItem())) this.stopUsingItem();
                return;
            }

            // Cycle alterné levé / baissé.
            if (shieldPhaseTicks > 0) {
                // Each tick of a phase holds the shield in the phase's pose; a shield that is not
                // in use is never stopped here, so other item use is left alone during lowered
                // phases.
                shieldPhaseTicks--;
                if (shieldBlockPhase) {
                    // Phase levée — jusqu'à la fin du timer.
                    if (!this.isUsingItem()) this.startUsingItem(shieldHand);
                } else {
                    if (this.isUsingItem() && isShield(this.getUseItem())) this.stopUsingItem();
                }
                // Fin du timer : tire la phase suivante et redémarre le timer.
                if (shieldPhaseTicks == 0) {
                    // After a raised phase, the shield is raised again 30 % of the time; after a
                    // lowered phase, 70 % of the time. The cycle therefore leans toward
                    // alternating.
                    if (shieldBlockPhase) {
                        // Était levé : reste levé ~30 %.
                        shieldBlockPhase = this.getRandom().nextFloat() < 0.3F;
                    } else {
                        // Était baissé : se relève ~70 %.
                        shieldBlockPhase = this.getRandom().nextFloat() < 0.7F;
                    }
                    // `nextInt(16)` gives 0 to 15, so a raised phase lasts 12 to 27 ticks;
                    // `nextInt(20)` gives 0 to 19, so a lowered phase lasts 16 to 35 ticks.
                    shieldPhaseTicks = shieldBlockPhase
                            ? 12 + this.getRandom().nextInt(16)   // hold 12..27 ticks
                            : 16 + this.getRandom().nextInt(20);  // lowered 16..35 ticks
                    // The new pose is applied on the same tick the timer rolls over, so there is
                    // no gap between phases.
                    if (shieldBlockPhase) {
                        if (!this.isUsingItem()) this.startUsingItem(shieldHand);
                    } else {
                        if (this.isUsingItem() && isShield(this.getUseItem())) this.stopUsingItem();
                    }
                }
                // Returning here skips the fallback below, which is only reached with the timer at
                // 0.
                return;
            }

            // Timer à zéro mais bouclier encore levé → repart en phase baissée.
            shieldBlockPhase = false;
            // This is reached with the timer at 0 while the cycle is flagged as raised or the
            // shield is up, for example right after an explosion forced it up. `nextInt(16)` gives
            // a 16 to 31 tick lowered wait.
            shieldPhaseTicks = 16 + this.getRandom().nextInt(16);  // lowered 16..31
            if (this.isUsingItem() && isShield(this.getUseItem())) this.stopUsingItem();
            return;
        }

        // Only a shield in use is stopped, so this does not interrupt eating or crossbow charging
        // while the shield is disabled or unused.
        if (this.isUsingItem() && isShield(this.getUseItem())) this.stopUsingItem();
        if (!aggressor && !explosion) {
            // Hors combat et sans explosion : réinitialise le cycle.
            shieldBlockPhase = false;
            // The cycle state is kept while in combat with the shield disabled, so the cycle
            // continues from its old phase when `shieldDisableTicks` reaches 0.
            shieldPhaseTicks = 0;
        }
    }

    private void throwTridentAt(LivingEntity target) {
        // Throwing only happens on the server.
        if (!(level() instanceof ServerLevel serverLevel)) return;

        // Only a throwable trident (rangedTridentHand), never a non-loyal
        // main-hand one, and only when the throw cooldown has elapsed.
        InteractionHand hand = rangedTridentHand();
        if (hand == null) return;
        ItemStack held = getItemInHand(hand);
        if (!isTrident(held)) return;
        // Together with the cooldown test, this repeats the goal's checks at the moment of the
        // throw, since the hands or the cooldown may have changed since `canUse`.
        if (hand == InteractionHand.MAIN_HAND && loyaltyLevel(held) <= 0) return;
        if (tridentThrowCooldown > 0) return;

        getLookControl().setLookAt(target, 30.0F, 30.0F);

        // Empty the hand before spawning so the trident is not both held and
        // flying; remember the hand so aiStep() can put the trident back there.
        ItemStack thrownStack = held.copy();
        // `aiStep` reads `lastTridentThrowHand` when the trident comes back within range, to
        // return it to the same hand.
        lastTridentThrowHand = hand;
        // The hand is emptied before the trident entity exists, so the clone never holds and flies
        // the same trident at once.
        setItemInHand(hand, ItemStack.EMPTY);

        // The entity is built from the copy, so enchantments such as Loyalty go with the thrown
        // trident and come back with it when `aiStep` picks it up.
        ThrownTrident trident = new ThrownTrident(serverLevel, this, thrownStack);
        try {
            // DISALLOWED pickup keeps players from collecting a trident that lands out of the
            // clone's reach; any failure setting the field is ignored and the throw still happens.
            trident.pickup = AbstractArrow.Pickup.DISALLOWED;
        } catch (Throwable ignored) {}
        // Same arc as `shootBowAt`: aim at one third of the target's height, add 0.2 of the
        // horizontal distance as lift, and throw at speed 1.6.
        double xd = target.getX() - this.getX();
        double yd = target.getY(0.3333333333333333) - trident.getY();
        double zd = target.getZ() - this.getZ();
        double dist = Math.sqrt(xd * xd + zd * zd);
        float uncertainty = rangedAttackUncertainty(serverLevel);
        Projectile.spawnProjectileUsingShoot(
                trident, serverLevel, thrownStack, xd, yd + dist * 0.2F, zd, 1.6F, uncertainty);

        // Swing the arm so the throw reads as an attack.
        swingForAttack(hand);
        playSound(SoundEvents.TRIDENT_THROW.value(), 1.0F, 1.0F);
        // 40 ticks, two seconds, the same length as `MirrorTridentGoal`'s attack interval.
        tridentThrowCooldown = 40;
        // Ends the trident use that `MirrorTridentGoal.start` began, so the clone does not keep a
        // raised pose with an empty hand.
        stopUsingItem();
    }

    // Ammo is always a plain arrow; nothing is consumed.
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        // A new plain arrow is returned on every call, whatever weapon is passed, so bows and
        // crossbows never run out of ammo.
        return new ItemStack(Items.ARROW);
    }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) {
        // A crossbow may fire only when either hand holds a charged one; every other projectile
        // weapon is always allowed.
        if (weapon instanceof CrossbowItem) {
            return isCrossbowCharged(getMainHandItem())
                    || isCrossbowCharged(getOffhandItem());
        }
        return true;
    }

    public void setChargingCrossbow(boolean charging) {
        // Synced so clients can draw the charging pose; `MirrorCrossbowGoal` turns it on while
        // charging and off once loaded or stopped.
        this.entityData.set(DATA_CHARGING_CROSSBOW, charging);
    }

    public boolean isChargingCrossbow() {
        return this.entityData.get(DATA_CHARGING_CROSSBOW);
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Reset the no-action timer after firing.
        this.noActionTime = 0;
    }

    /**
     * With no loot table drop, no loot and no experience, plus the zero drop chances from the
     * constructor, a dead clone leaves nothing behind.
     */
    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean killedByPlayer) {}

    @Override
    public boolean shouldDropExperience() { return false; }

    @Override
    protected boolean shouldDropLoot(ServerLevel level) { return false; }

    /**
     * The only gate on the countdown in `aiStep`; an override returning false keeps the clone
     * until it dies or is removed otherwise.
     */
    protected boolean usesTimedLifetime() { return true; }

    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    /**
     * A null id clears the owner, after which owner exclusions in `isValidHuntTarget` no longer
     * apply.
     */
    public void setOwnerUUID(@Nullable UUID id) { this.ownerUUID = id; }

    @Nullable
    public LivingEntity getOwner() {
        // On the server, any loaded entity with this UUID is returned first; if that is not a
        // living entity, the player list lookup is used, which may also return null.
        if (ownerUUID == null) return null;
        if (level() instanceof ServerLevel server) {
            Entity e = server.getEntity(ownerUUID);
            if (e instanceof LivingEntity le) return le;
            // Fallback: look the owner up in the server's player list.
            return server.getServer().getPlayerList().getPlayer(ownerUUID);
        }
        // Client-side: only players loaded in this level can be found.
        return level().getPlayerByUUID(ownerUUID);
    }

    /**
     * Returns the empty default until `duplicateFrom` or a load sets a name.
     */
    public String getSkinName() {
        return this.entityData.get(DATA_SKIN);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The owner is stored as a UUID string and skipped when null, so an ownerless clone writes
        // no "OwnerUUID" key.
        if (ownerUUID != null) output.putString("OwnerUUID", ownerUUID.toString());
        output.putString("SkinName", getSkinName());
        output.putInt("LifeTicks", lifeTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A malformed UUID string is ignored, leaving the owner as it was before the load.
        input.getString("OwnerUUID").ifPresent(s -> {
            try { ownerUUID = UUID.fromString(s); } catch (Exception ignored) {}
        });
        input.getString("SkinName").ifPresent(s -> this.entityData.set(DATA_SKIN, s));
        // A missing key keeps the current value, 3600 for a freshly built clone.
        lifeTicks = input.getIntOr("LifeTicks", lifeTicks);
    }

    /**
     * Distance-based despawning is turned off, so a timed clone lasts until `lifeTicks` runs out.
     */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    // Goal definitions

    /**
     * Crossbow goal. Charges in place for the crossbow's charge duration, closes
     * in if the target is farther than 8 blocks, aims for 5 ticks, then fires.
     */
    static class MirrorCrossbowGoal extends Goal {
        /**
         * The goal is tied to one clone; every weapon and hand check reads that clone's current
         * equipment.
         */
        private final MirrorImageEntity img;
        private enum Phase { CHARGE, AIM, SHOOT_DONE }
        private Phase phase = Phase.CHARGE;
        private int aimTicks;
        /**
         * Ticks spent standing still and aiming after loading, before the bolt is fired.
         */
        private static final int AIM_TICKS = 5;

        MirrorCrossbowGoal(MirrorImageEntity img) {
            this.img = img;
            // MOVE and LOOK are both claimed, so stroll and look goals cannot move or turn the
            // clone while it charges or aims.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * The mainhand wins when both hands hold crossbows; `hand()` makes the same choice.
         */
        private ItemStack stack() {
            if (img.getMainHandItem().getItem() instanceof CrossbowItem) return img.getMainHandItem();
            if (img.getOffhandItem().getItem() instanceof CrossbowItem) return img.getOffhandItem();
            return ItemStack.EMPTY;
        }

        /**
         * Defaults to OFF_HAND even when neither hand holds a crossbow; callers test `stack()` for
         * empty before using this.
         */
        private InteractionHand hand() {
            return img.getMainHandItem().getItem() instanceof CrossbowItem
                    ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND;
        }

        @Override
        public boolean canUse() {
            // With no crossbow in either hand, the goal never starts.
            if (stack().isEmpty()) return false;
            LivingEntity t = img.getTarget();
            if (t == null || !t.isAlive()) return false;
            // Defer to melee when equipped with a melee mainhand (unless the
            // crossbow is in the mainhand).
            if (img.hasMeleeMainHand() && img.shouldPreferMelee(t)
                    && !(img.getMainHandItem().getItem() instanceof CrossbowItem)) return false;
            // Close-range deferral only happens for an offhand crossbow; a mainhand crossbow keeps
            // the goal even point-blank.
            return true;
        }

        @Override
        public void start() {
            // A crossbow that is already loaded skips charging and goes straight to aiming.
            phase = isCrossbowCharged(stack()) ? Phase.AIM : Phase.CHARGE;
            aimTicks = 0;
        }

        @Override
        public void stop() {
            // Clears the pose and any half-done charge, and resets to CHARGE so the next start
            // re-checks the charge from scratch.
            img.setChargingCrossbow(false);
            if (img.isUsingItem()) img.stopUsingItem();
            phase = Phase.CHARGE;
            aimTicks = 0;
        }

        @Override
        public void tick() {
            // This only returns; `canContinueToUse` decides when the goal ends.
            LivingEntity target = img.getTarget();
            if (target == null) {
                return;
            }
            img.getLookControl().setLookAt(target, 30.0F, 30.0F);
            ItemStack xbow = stack();
            if (xbow.isEmpty()) return;
            InteractionHand h = hand();
            switch (phase) {
                case CHARGE -> {
                    // Charging happens in place; the clone only walks during AIM when it is too
                    // far away.
                    img.getNavigation().stop();
                    img.setChargingCrossbow(true);
                    // A crossbow that became loaded some other way moves straight to AIM without
                    // starting a new use.
                    if (isCrossbowCharged(xbow)) {
                        if (img.isUsingItem()) img.stopUsingItem();
                        img.setChargingCrossbow(false);
                        phase = Phase.AIM;
                        aimTicks = 0;
                        return;
                    }
                    // Hold the crossbow in use until the charge duration is
                    // reached, then release it to load.
                    if (!img.isUsingItem()) img.startUsingItem(h);
                    // The item in use is preferred, so the charge time is computed for the stack
                    // actually being drawn.
                    ItemStack use = img.getUseItem().isEmpty() ? xbow : img.getUseItem();
                    // The charge duration comes from `CrossbowItem` for this stack and this user,
                    // so effects that shorten charging are respected.
                    int need = CrossbowItem.getChargeDuration(use, img);
                    // Releasing after the full duration lets the crossbow's own release logic load
                    // the bolt. If it is still not charged afterwards, the phase stays CHARGE and
                    // charging restarts on the next tick.
                    if (img.getTicksUsingItem() >= need) {
                        img.releaseUsingItem();
                        img.setChargingCrossbow(false);
                        if (isCrossbowCharged(stack())) { phase = Phase.AIM; aimTicks = 0; }
                    }
                }
                case AIM -> {
                    // If the charge is gone, go back to CHARGE.
                    if (!isCrossbowCharged(stack())) { phase = Phase.CHARGE; aimTicks = 0; return; }
                    if (img.isUsingItem()) img.stopUsingItem();
                    img.setChargingCrossbow(false);
                    // 64 is 8 squared. A target at 10 blocks (100) makes the clone walk toward it
                    // with the aim counter reset; at 7 blocks (49) it stops and aims.
                    double d = img.distanceToSqr(target);
                    if (d > 64.0D) {
                        img.getNavigation().moveTo(target, 1.0D);
                        aimTicks = 0;
                        return;
                    }
                    img.getNavigation().stop();
                    aimTicks++;
                    // The shot fires on the fifth consecutive in-range aiming tick; walking resets
                    // the count.
                    if (aimTicks >= AIM_TICKS) {
                        // Speed 1.6 is passed to the crossbow attack; `canFireProjectileWeapon`
                        // allows it because the stack is charged at this point.
                        img.performCrossbowAttack(img, 1.6F);
                        // The charge is removed explicitly after the shot, so the next loop has to
                        // go through CHARGE again.
                        clearCrossbowCharge(stack());
                        phase = Phase.CHARGE;
                        aimTicks = 0;
                    }
                }
                // Any other phase value is sent back to CHARGE.
                default -> phase = Phase.CHARGE;
            }
        }
    }

    /**
     * Trident ranged goal. Only runs for a throwable trident (see
     * rangedTridentHand) while the throw cooldown is idle, and yields to melee
     * when shouldPreferMelee says so.
     */
    static class MirrorTridentGoal extends RangedAttackGoal {
        /**
         * `img` is the same clone passed to `RangedAttackGoal`, kept typed so the clone's own
         * checks can be called.
         */
        private final MirrorImageEntity img;

        MirrorTridentGoal(MirrorImageEntity mob, double speed, int interval, float radius) {
            super(mob, speed, interval, radius);
            this.img = mob;
        }

        @Override
        public boolean canUse() {
            // This test comes first, so no hand or target checks run while the 40-tick throw
            // cooldown is active.
            if (img.tridentThrowCooldown > 0) return false;
            InteractionHand hand = img.rangedTridentHand();
            if (hand == null) return false;
            LivingEntity t = img.getTarget();
            if (t == null || !t.isAlive()) return false;
            // A mainhand Loyalty trident counts as melee, so within 4 blocks the melee goal takes
            // over.
            if (hand == InteractionHand.MAIN_HAND && img.shouldPreferMelee(t)) return false;
            // An offhand trident yields only when the mainhand holds a non-trident melee weapon
            // and the target is within 4 blocks; otherwise it keeps throwing even at close range.
            if (hand == InteractionHand.OFF_HAND
                    && img.hasMeleeMainHand() && !MirrorImageEntity.isTrident(img.getMainHandItem())
                    && img.shouldPreferMelee(t)) return false;
            // The final checks, target presence and attack timing, are left to `RangedAttackGoal`.
            return super.canUse();
        }

        @Override
        public void start() {
            // The trident is raised as soon as the goal starts, and the clone is marked aggressive
            // for the windup pose.
            super.start();
            img.setAggressive(true);
            InteractionHand h = img.rangedTridentHand();
            if (h != null) img.startUsingItem(h);
        }

        @Override
        public void tick() {
            super.tick();
            // If the clone is using the wrong hand, switch use to the trident hand.
            InteractionHand h = img.rangedTridentHand();
            // If some other use is running in the wrong hand, it is restarted in the trident hand;
            // if nothing is in use, nothing is started here.
            if (h != null && img.isUsingItem() && img.getUsedItemHand() != h) {
                img.stopUsingItem();
                img.startUsingItem(h);
            }
        }

        @Override
        public void stop() {
            super.stop();
            // Lowers whatever item was in use when the goal ends, including the raised trident.
            img.stopUsingItem();
        }
    }

    /**
     * Bow ranged goal. Runs only while a bow is held, no Loyalty trident is in
     * the mainhand, and melee is not preferred.
     */
    static class MirrorBowGoal extends RangedBowAttackGoal<MirrorImageEntity> {
        private final MirrorImageEntity img;

        /**
         * The arguments are speed 1.0, at least 20 ticks between shots and a 15-block attack
         * range.
         */
        MirrorBowGoal(MirrorImageEntity img) {
            // Speed 1.0, 20-tick attack interval, 15-block range.
            super(img, 1.0, 20, 15.0f);
            this.img = img;
        }

        @Override
        public boolean canUse() {
            LivingEntity t = img.getTarget();
            // Defer to melee when the mainhand is a melee weapon and the target is close.
            if (t != null && img.shouldPreferMelee(t) && img.hasMeleeMainHand()) return false;
            // A Loyalty trident in the mainhand is handled by MirrorTridentGoal.
            if (MirrorImageEntity.isTrident(img.getMainHandItem()) && img.loyaltyLevel(img.getMainHandItem()) > 0) return false;
            // A bow in either hand is enough; the bow is located again when the shot is fired in
            // `shootBowAt`.
            if (!img.holdingBow()) return false;
            return super.canUse();
        }
    }

    /**
     * Melee goal whose `canUse` hands creepers and ranged weapons back to the ranged goals, and
     * whose `tick` sets the aggressive flag only at mid-range when a spear is in the mainhand.
     */
    static class MirrorMeleeGoal extends MeleeAttackGoal {
        private final MirrorImageEntity img;

        MirrorMeleeGoal(MirrorImageEntity img, double speed, boolean followIfNotSeen) {
            super(img, speed, followIfNotSeen);
            this.img = img;
        }

        @Override
        public boolean canUse() {
            LivingEntity t = img.getTarget();
            // Without a target there is nothing to chase.
            if (t == null) return false;
            // Never melee a creeper while holding a shield.
            if (t instanceof Creeper && img.holdingShield()) return false;
            // Creepers: leave them to the ranged goals when melee is not
            // preferred, and only melee them within 1.5 blocks.
            if (t instanceof Creeper) {
                // A ranged clone leaves creepers to its bow or crossbow unless melee is preferred.
                if (img.hasRangedWeapon() && !img.shouldPreferMelee(t)) return false;
                // 2.25 is 1.5 squared, the same point-blank radius that `isValidHuntTarget` uses
                // for creepers.
                if (img.distanceToSqr(t) > 2.25D) return false;
            }
            // Only the mainhand decides `mainIsRanged`; an offhand bow leaves it false.
            boolean mainIsRanged = img.getMainHandItem().getItem() instanceof BowItem
                    || img.getMainHandItem().getItem() instanceof CrossbowItem;
            // With a melee mainhand and the target within 4 blocks, melee is taken at once and
            // none of the ranged checks below are run.
            if (!mainIsRanged && img.hasMeleeMainHand() && img.shouldPreferMelee(t)) {
                return super.canUse();
            }
            // Ranged weapons keep combat: a mainhand crossbow never melees, a
            // mainhand bow only within 3 blocks, an offhand bow/crossbow only
            // when melee is preferred.
            if (mainIsRanged && img.holdingCrossbow()) return false;
            // 9 is 3 squared: a mainhand-bow clone melees a target at 2.5 blocks (6.25) but not
            // one at 3.5 blocks (12.25).
            if (mainIsRanged && img.holdingBow() && img.distanceToSqr(t) > 9.0D) return false;
            // An offhand bow or crossbow keeps the clone at range unless melee is preferred.
            if (!mainIsRanged && (img.holdingBow() || img.holdingCrossbow()) && !img.shouldPreferMelee(t))
                return false;
            // With a Loyalty trident available and the target beyond 4 blocks (16 squared), melee
            // steps aside for `MirrorTridentGoal`.
            InteractionHand th = img.tridentHand();
            if (th != null && img.loyaltyLevel(img.getItemInHand(th)) > 0
                    && !img.shouldPreferMelee(t) && img.distanceToSqr(t) > 16.0D)
                return false;
            // Anything that passes all the gates uses the standard path and reach checks of
            // `MeleeAttackGoal`.
            return super.canUse();
        }

        @Override
        public void tick() {
            // With a spear, the aggressive flag is set only while the clone is
            // moving and the target is between 2 and 6 blocks away.
            LivingEntity target = img.getTarget();
            // Without a spear, or without a target, the goal behaves like a plain melee goal.
            if (!img.holdingSpear() || target == null) {
                super.tick();
                return;
            }
            double d = img.distanceToSqr(target);
            // 0.0025 is 0.05 squared, so moving means a horizontal speed above 0.05 blocks per
            // tick.
            boolean moving = img.getDeltaMovement().horizontalDistanceSqr() > 0.0025D;
            // 4 and 36 are 2 and 6 squared: a target at 3 blocks (9) counts as mid-range, one at
            // 1.5 (2.25) or 7 (49) does not.
            boolean midRange = d > 4.0D && d < 36.0D;
            // The flag is set before `super.tick()`, so the spear pose matches the distance rule
            // on the same tick.
            img.setAggressive(moving && midRange);
            super.tick();
        }
    }

    /**
     * Creeper flee — the clone runs 5 blocks away from the nearest creeper within
     * 4 blocks (8 for a powered creeper). Skipped when:
     *  - the clone holds a shield and the creeper is within 6 blocks
     *  - the clone has no ranged weapon and no shield and the creeper is within 1.5 blocks
     *  - the clone has a ranged weapon and the creeper is 4 blocks away or more
     */
    static class CreeperAvoidGoal extends Goal {
        private final MirrorImageEntity img;
        /**
         * Set in `canUse`, followed by `runAway` each tick, and cleared in `stop`.
         */
        private Creeper creeperToAvoid;
        /**
         * These radii are the largest distances that trigger a flight: 8 blocks for a powered
         * creeper, 4 for a normal one.
         */
        private final float farCharged = 8.0F;
        private final float farNormal = 4.0F;

        CreeperAvoidGoal(MirrorImageEntity img) {
            this.img = img;
            // Only MOVE is claimed, so the clone can still turn and, through `tickShieldCadence`,
            // face attackers while it flees.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The search box reaches 8 blocks sideways and 3 blocks up and down, enough for the
            // powered radius; only live creepers are returned.
            List<Creeper> list = img.level().getEntitiesOfClass(Creeper.class,
                    img.getBoundingBox().inflate(8.0D, 3.0D, 8.0D),
                    LivingEntity::isAlive);
            Creeper closest = null;
            double best = Double.MAX_VALUE;
            for (Creeper c : list) {
                double d = img.distanceToSqr(c);
                // A normal creeper is only considered within 4 blocks. Because of that, the
                // 6-block shield rule skips every normal creeper, so a shield holder only flees
                // powered ones between 6 and 8 blocks.
                float max = c.isPowered() ? farCharged : farNormal;
                if (d > max * max) continue;
                // Holding shield → stand and block when the creeper is within 6 blocks.
                if (img.holdingShield() && d <= 6.0D * 6.0D) continue;
                // No ranged weapon and no shield: a creeper within 1.5 blocks is fought, not fled.
                if (!img.hasRangedWeapon() && !img.holdingShield() && d <= 1.5D * 1.5D) continue;
                // Ranged clones only flee creepers closer than 4 blocks.
                if (img.hasRangedWeapon() && d >= 4.0D * 4.0D) continue;
                // Of the creepers that pass the filters, the nearest one is chosen.
                if (d < best) { best = d; closest = c; }
            }
            if (closest == null) return false;
            creeperToAvoid = closest;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Fleeing stops when the creeper dies; the shield and ranged skip rules from `canUse`
            // are not checked again here.
            if (creeperToAvoid == null || !creeperToAvoid.isAlive()) return false;
            double d = img.distanceToSqr(creeperToAvoid);
            // Without a ranged weapon, stop fleeing once the creeper is within 1.5 blocks.
            if (!img.hasRangedWeapon() && d <= 1.5D * 1.5D) return false;
            // Fleeing continues while the creeper is inside its trigger radius, 4 blocks or 8 if
            // powered.
            float max = creeperToAvoid.isPowered() ? farCharged : farNormal;
            return d < max * max;
        }

        @Override
        public void start() { runAway(); }

        @Override
        public void tick() {
            if (creeperToAvoid == null) return;
            // The escape point is recomputed every tick, so the path follows a creeper that keeps
            // chasing.
            runAway();
        }

        private void runAway() {
            if (creeperToAvoid == null) return;
            // Powered creeper → faster flee (1.3), otherwise 1.15.
            double speed = creeperToAvoid.isPowered() ? 1.30D : 1.15D;
            // The direction points from the creeper to the clone, horizontally only.
            double dx = img.getX() - creeperToAvoid.getX();
            double dz = img.getZ() - creeperToAvoid.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            // When the clone is almost exactly on top of the creeper, the direction cannot be
            // normalised, so a random Gaussian direction is used instead.
            if (len < 0.0001D) {
                // Clone on top of the creeper — pick a random escape vector.
                dx = img.getRandom().nextGaussian();
                dz = img.getRandom().nextGaussian();
                len = Math.sqrt(dx * dx + dz * dz);
            }
            // The goal point is 5 blocks from the clone along the escape direction. With the clone
            // at (0, 0) and the creeper at (3, 4), len is 5 and the target is (-3, -4), 10 blocks
            // from the creeper.
            double tx = img.getX() + (dx / len) * 5.0D;
            double tz = img.getZ() + (dz / len) * 5.0D;
            // The clone's current Y is kept; the pathfinder works out the actual route height.
            img.getNavigation().moveTo(tx, img.getY(), tz, speed);
        }

        @Override
        public void stop() { creeperToAvoid = null; }
    }
}
