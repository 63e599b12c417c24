/*
 * Supplies four AI goals that let a MirrorImageEntity use what it holds in either hand: raising a
 * shield, drinking or eating consumables, throwing splash or lingering potions, and firing wind
 * charges. Static helpers sort an ItemStack by item type and by the categories of its potion
 * effects, folded into an EffectProfile. The consumable and throwing goals use these helpers to
 * pick a qualifying hand. Each goal reads and writes state on the mirror itself, such as
 * shieldDisableTicks, foodCooldown, foodUsedThisFight and the last fire and drowning damage ticks,
 * and keeps its own cooldown or phase counter. The throwing goals do all their work in start and
 * end at once, while the shield and consumable goals run over several ticks.
 */
package com.elrolor.spd.entity.mob.MirrorImage;

import java.util.EnumSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Offhand-item goals for {@link MirrorImageEntity}: blocking with shields,
 * drinking useful potions, throwing splash/lingering potions and wind charges.
 */
public final class MirrorOffhandGoals {

    /**
     * Holds only static members and nested goal classes, so no instance is ever made.
     */
    private MirrorOffhandGoals() {}

    // ------------------------------------------------------------------
    // Potion classification helpers (stack type + PotionContents introspection)
    // ------------------------------------------------------------------

    /** Drinkable potion (not splash/lingering). */
    static boolean isDrinkablePotion(ItemStack s) {
        // Splash and lingering stacks are ruled out first because they may also carry potion
        // contents; any other non-empty stack with potion contents, or a plain potion item, counts
        // as drinkable.
        if (s.isEmpty() || isSplash(s) || isLingering(s)) return false;
        return s.has(DataComponents.POTION_CONTENTS) || s.is(Items.POTION);
    }

    static boolean isSplash(ItemStack s) {
        if (s.isEmpty()) return false;
        // Besides the vanilla item, any item whose description id contains splash_potion is
        // treated as a splash potion; isLingering below applies the same rule with
        // lingering_potion.
        return s.is(Items.SPLASH_POTION) || s.getItem().getDescriptionId().contains("splash_potion");
    }

    static boolean isLingering(ItemStack s) {
        if (s.isEmpty()) return false;
        return s.is(Items.LINGERING_POTION) || s.getItem().getDescriptionId().contains("lingering_potion");
    }

    static boolean isSplashOrLingering(ItemStack s) {
        return isSplash(s) || isLingering(s);
    }

    /** True when EVERY effect in the contents is harmful (probe profile). */
    static boolean hasOnlyHarmfulEffects(ItemStack s) {
        // Example: a Poison-only potion sets harmful alone, so it qualifies; Poison plus
        // Regeneration sets mixed, so it does not; a stack with no effects fails because harmful
        // stays false.
        EffectProfile p = profile(s);
        return p.harmful && !p.beneficial && !p.mixed;
    }

    /**
     * True when the stack carries a beneficial (or neutral) effect, or is a
     * golden apple. Food without any effect and purely harmful stacks do not
     * qualify.
     */
    static boolean hasBeneficialEffects(ItemStack s) {
        EffectProfile p = profile(s);

        // Food with no effect is rejected here, with golden apples exempted so they always pass.
        if (p.isFood && !p.hasAnyEffect && !s.is(Items.GOLDEN_APPLE) && !s.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            return false;
        }
        // A harmful-only profile is refused; a neutral effect sets mixed rather than beneficial,
        // so a potion carrying only neutral effects still returns true on the next line.
        if (p.harmful && !p.beneficial) return false;
        return p.beneficial || p.mixed || s.is(Items.GOLDEN_APPLE) || s.is(Items.ENCHANTED_GOLDEN_APPLE);
    }

    static boolean isFireResistancePotion(ItemStack s) {
        // Scans every effect in the contents, so a potion that carries fire resistance among other
        // effects also matches; a stack without contents gives false. The water breathing and
        // instant health checks below work the same way.
        PotionContents pc = s.get(DataComponents.POTION_CONTENTS);
        if (pc == null) return false;
        for (MobEffectInstance eff : pc.getAllEffects()) {
            if (eff.getEffect().is(MobEffects.FIRE_RESISTANCE)) return true;
        }
        return false;
    }

    static boolean isWaterBreathingPotion(ItemStack s) {
        PotionContents pc = s.get(DataComponents.POTION_CONTENTS);
        if (pc == null) return false;
        for (MobEffectInstance eff : pc.getAllEffects()) {
            if (eff.getEffect().is(MobEffects.WATER_BREATHING)) return true;
        }
        return false;
    }

    static boolean isInstantHealPotion(ItemStack s) {
        PotionContents pc = s.get(DataComponents.POTION_CONTENTS);
        if (pc == null) return false;
        for (MobEffectInstance eff : pc.getAllEffects()) {
            if (eff.getEffect().is(MobEffects.INSTANT_HEALTH)) return true;
        }
        return false;
    }

    /** Probe the effects of a potion/food stack into category flags. */
    static EffectProfile profile(ItemStack stack) {
        // Starts with all flags false, so a stack with neither potion contents nor food or
        // consumable components yields an all-false profile.
        EffectProfile p = new EffectProfile();
        PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
        if (pc != null) {
            for (MobEffectInstance eff : pc.getAllEffects()) {
                p.hasAnyEffect = true;
                // Each effect is sorted by its category: beneficial and harmful set their own
                // flags, and any other category sets mixed.
                MobEffectCategory cat = eff.getEffect().value().getCategory();
                if (cat == MobEffectCategory.BENEFICIAL) p.beneficial = true;
                else if (cat == MobEffectCategory.HARMFUL) p.harmful = true;
                else p.mixed = true;
            }
            // A blend of beneficial and harmful effects is also flagged mixed, which is what makes
            // hasOnlyHarmfulEffects reject it.
            if (p.beneficial && p.harmful) p.mixed = true;
        }
        // The component lookup is wrapped so any failure leaves isFood false instead of breaking
        // the calling goal.
        try {
            if (stack.has(DataComponents.FOOD) || stack.has(DataComponents.CONSUMABLE)) {
                p.isFood = true;
            }
        } catch (Throwable ignored) {}
        // Golden apples are forced to count as beneficial food with an effect, whatever their
        // components hold.
        if (stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            p.beneficial = true;
            p.hasAnyEffect = true;
            p.isFood = true;
        }
        return p;
    }

    /**
     * Flag holder filled by profile; mixed means a neutral effect or both beneficial and harmful
     * ones, and isFood means a food or consumable component or a golden apple.
     */
    static final class EffectProfile {
        boolean beneficial;
        boolean harmful;
        boolean mixed;
        boolean hasAnyEffect;
        boolean isFood;
    }

    /** True when any living enemy other than a mirror image is within {@code range} blocks. */
    static boolean enemyNearby(MirrorImageEntity self, double range) {
        // Inflating the bounding box by range on every axis searches a box, not a sphere, so with
        // range 12 an enemy 12 blocks off along each axis, further on the diagonal, still counts.
        return !self.level().getEntitiesOfClass(LivingEntity.class,
                self.getBoundingBox().inflate(range),
                e -> e != self && e.isAlive() && e instanceof Enemy && !(e instanceof MirrorImageEntity)).isEmpty();
    }

    // ------------------------------------------------------------------
    // ShieldBlockGoal — blocks with a shield against aggressors, primed
    // creepers and tnt. Blocking and lowered phases alternate on a timer.
    // ------------------------------------------------------------------

    public static class ShieldBlockGoal extends Goal {
        private final MirrorImageEntity img;
        /**
         * Ticks left in the current raised or lowered phase; counted down only while no explosion
         * threat holds.
         */
        private int phaseTicks;
        /**
         * Whether the shield should be raised outside an explosion threat.
         */
        private boolean blockingPhase = false;

        public ShieldBlockGoal(MirrorImageEntity img) {
            this.img = img;
            // Claims only the LOOK flag, so the mirror can keep moving while this goal turns its
            // head.
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        private InteractionHand shieldHand() {
            // The offhand is checked first, so a shield there wins over one in the main hand; null
            // means no shield, which blocks or ends the goal.
            if (MirrorImageEntity.isShield(img.getOffhandItem())) return InteractionHand.OFF_HAND;
            if (MirrorImageEntity.isShield(img.getMainHandItem())) return InteractionHand.MAIN_HAND;
            return null;
        }

        private boolean hasAggressor() {
            // While the shield is disabled no aggressor is reported, which helps end the goal
            // through canContinueToUse.
            if (img.shieldDisableTicks > 0) return false;
            net.minecraft.world.entity.LivingEntity t = img.getTarget();
            if (t != null && t.isAlive()) return true;
            net.minecraft.world.entity.LivingEntity la = img.getLastHurtByMob();
            // A mob that hurt the mirror counts for 80 ticks afterward: hurt at tickCount 1000, it
            // still counts at 1079 and stops counting at 1080.
            if (la != null && la.isAlive() && (img.tickCount - img.getLastHurtByMobTimestamp()) < 80) return true;
            return false;
        }

        /**
         * Looks for primed tnt within 8 blocks whose fuse is under 40 ticks, or a creeper within 6
         * blocks that is ignited or swelling, each searched in a box inflated around the mirror.
         */
        private boolean explosionThreat() {
            // Armed tnt close by
            var tntList = img.level().getEntitiesOfClass(net.minecraft.world.entity.item.PrimedTnt.class,
                    img.getBoundingBox().inflate(8), e -> e.isAlive() && e.getFuse() < 40);
            if (!tntList.isEmpty()) return true;
            // Primed creeper near
            var creepers = img.level().getEntitiesOfClass(net.minecraft.world.entity.monster.Creeper.class,
                    img.getBoundingBox().inflate(6), c -> c.isAlive() && (c.isIgnited() || c.getSwellDir() > 0));
            return !creepers.isEmpty();
        }

        public boolean isBlockingPhase() {
            // Also reports true while an explosion threat is near, whatever the flag holds.
            return blockingPhase || explosionThreat();
        }

        @Override
        public boolean canUse() {
            // Needs a shield in either hand and no disable timer; hasAggressor already returns
            // false while disabled but explosionThreat does not, hence this separate test.
            if (shieldHand() == null) return false;
            if (img.shieldDisableTicks > 0) {
                return false;
            }
            // Always allow starting while a threat exists
            return hasAggressor() || explosionThreat();
        }

        @Override
        public void start() {
            blockingPhase = false;
            // Each engagement begins lowered for 15 to 34 ticks with any item use cancelled, so
            // the first raise comes from the phase timer or an explosion threat.
            phaseTicks = 15 + img.getRandom().nextInt(20);
            img.stopUsingItem();
        }

        @Override
        public void tick() {
            // Keep facing the aggressor so the shield angle covers it
            net.minecraft.world.entity.LivingEntity look = img.getLastHurtByMob();
            // The mob that last hurt the mirror is faced before the current target, which is used
            // only when that mob is missing or dead.
            if (look == null || !look.isAlive()) look = img.getTarget();
            var boom = (net.minecraft.world.entity.Entity) null;
            var tnts = img.level().getEntitiesOfClass(net.minecraft.world.entity.item.PrimedTnt.class,
                    img.getBoundingBox().inflate(8), net.minecraft.world.entity.Entity::isAlive);
            // Any live primed tnt within 8 blocks is faced before creepers and before the
            // aggressor, whatever its fuse; the first in the returned list is used.
            if (!tnts.isEmpty()) boom = tnts.get(0);
            if (boom == null) {
                var cs = img.level().getEntitiesOfClass(net.minecraft.world.entity.monster.Creeper.class,
                        img.getBoundingBox().inflate(6), c -> c.isAlive() && (c.isIgnited() || c.getSwellDir() > 0));
                if (!cs.isEmpty()) boom = cs.get(0);
            }
            if (boom != null) {
                // Looks at the middle height of the explosion source so the raised shield points
                // at it.
                img.getLookControl().setLookAt(boom.getX(), boom.getY(0.5), boom.getZ());
            } else if (look != null) {
                img.getLookControl().setLookAt(look, 30.0F, 30.0F);
            }

            // During an explosion threat the shield is held up continuously and the method returns
            // before the phase timer, so the timer is paused until the threat ends.
            if (explosionThreat()) {
                blockingPhase = true;
                InteractionHand h = shieldHand();
                if (h != null && !img.isUsingItem()) {
                    img.startUsingItem(h);
                }
                return;
            }

            // Phase timer — alternate between shield raised and lowered
            phaseTicks--;
            if (phaseTicks <= 0) {
                // At each phase end the phase normally flips, but when nextFloat is below 0.2, one
                // time in five, it repeats, making the raise and lower pattern less regular.
                boolean nextBlock = !blockingPhase;
                if (img.getRandom().nextFloat() < 0.2f) nextBlock = blockingPhase;
                blockingPhase = nextBlock;
                // A raised phase lasts 12 to 31 ticks and a lowered one 12 to 35, as the nextInt
                // bounds are exclusive.
                if (blockingPhase) {
                    phaseTicks = 12 + img.getRandom().nextInt(20); // block time
                    InteractionHand h = shieldHand();
                    if (h != null) img.startUsingItem(h);
                } else {
                    phaseTicks = 12 + img.getRandom().nextInt(24); // lowered time
                    img.stopUsingItem();
                }
            } else {
                // Keep the shield raised throughout the blocking phase
                if (blockingPhase) {
                    InteractionHand h = shieldHand();
                    if (h != null && !img.isUsingItem()) img.startUsingItem(h);
                } else if (img.isUsingItem() && MirrorImageEntity.isShield(img.getUseItem())) {
                    // Only a shield use is stopped, so another item in use, such as a potion being
                    // drunk, is left alone.
                    img.stopUsingItem();
                }
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Ends as soon as the shield is gone or disabled, or no aggressor or explosion threat
            // remains.
            if (shieldHand() == null || img.shieldDisableTicks > 0) return false;
            return hasAggressor() || explosionThreat();
        }

        @Override
        public void stop() {
            // Stops item use only when a shield is in use, as in tick; resetting the flag makes
            // the next start begin lowered.
            if (img.isUsingItem() && MirrorImageEntity.isShield(img.getUseItem())) {
                img.stopUsingItem();
            }
            blockingPhase = false;
        }

        public void tickCooldowns() {}
    }

    // ------------------------------------------------------------------
    // UseConsumableGoal — drinks useful potions and eats food with
    // beneficial effects.
    // ------------------------------------------------------------------

    public static class UseConsumableGoal extends Goal {
        private final MirrorImageEntity img;
        /**
         * Hand chosen by canUse and read by start; cleared in stop.
         */
        private InteractionHand useHand;
        /**
         * Ticks left before the goal releases the item in use.
         */
        private int maxUseTicks;

        public UseConsumableGoal(MirrorImageEntity img) {
            this.img = img;
            // Claims MOVE and LOOK so other movement goals pause while the mirror stands and
            // consumes.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /** True when the mirror is too close to a living target to stop and guzzle. */
        private boolean inActiveCombat() {
            net.minecraft.world.entity.LivingEntity t = img.getTarget();
            return t != null && t.isAlive() && img.distanceToSqr(t) < 36.0; // within 6 blocks
        }

        private InteractionHand findConsumable() {
            // Nothing is used while the food cooldown (set when eating) runs.
            if (img.foodCooldown > 0) return null;
            // Hands are tried in enum order, main hand first, and the first that qualifies wins.
            for (InteractionHand h : InteractionHand.values()) {
                ItemStack s = img.getItemInHand(h);
                if (s.isEmpty()) continue;
                if (isSplashOrLingering(s)) continue;
                // Drinkable potions with only harmful effects are never consumed.
                if (isDrinkablePotion(s) && hasOnlyHarmfulEffects(s)) continue;

                // The branches form one chain, so a fire resistance potion is drunk only within 80
                // ticks of fire damage and without the effect already, and is otherwise skipped
                // rather than tried as a general buff; water breathing follows the same rule with
                // drowning damage.
                if (isDrinkablePotion(s) && isFireResistancePotion(s)) {
                    if (img.tickCount - img.lastFireDamageTick < 80 && !img.hasEffect(MobEffects.FIRE_RESISTANCE)) {
                        return h;
                    }
                  } else if (isDrinkablePotion(s) && isWaterBreathingPotion(s)) {
                    if (img.tickCount - img.lastDrownDamageTick < 80 && !img.hasEffect(MobEffects.WATER_BREATHING)) {
                        return h;
                    }
                } else if (isDrinkablePotion(s) && isInstantHealPotion(s)) {
                    // Instant health is drunk whenever health is more than half a point below
                    // maximum: 19.4 of 20 qualifies, 19.5 does not.
                    if (img.getHealth() < img.getMaxHealth() - 0.5f) {
                        return h;
                    }
                } else if (isDrinkablePotion(s) && hasBeneficialEffects(s)) {
                    // Effect potions: only with an enemy nearby, and never
                    // while in an active melee engagement.
                    if (!inActiveCombat() && enemyNearby(img, 12)) return h;
                } else if (profile(s).isFood && hasBeneficialEffects(s)) {
                    // Food with beneficial effects: at most once per fight,
                    // never in melee range, and only with an enemy nearby.
                    if (img.foodUsedThisFight || inActiveCombat() || !enemyNearby(img, 12)) continue;
                    return h;
                }
            }
            // Null when no hand holds a consumable that suits the moment, which keeps the goal
            // from starting.
            return null;
        }

        @Override
        public boolean canUse() {
            // Never starts while the mirror is already using an item, such as a raised shield.
            if (img.isUsingItem()) return false;
            // The hand found here is stored for start, which runs next without searching again.
            useHand = findConsumable();
            return useHand != null;
        }

        @Override
        public void start() {
            if (useHand == null) return;
            ItemStack s = img.getItemInHand(useHand);
            // Potions skip this bookkeeping; only food marks the fight and starts the cooldown
            // that findConsumable checks.
            if (profile(s).isFood && !isDrinkablePotion(s)) {
                img.foodUsedThisFight = true; // at most one food item per fight
                img.foodCooldown = 60;        // ~3s before eating again
            }
            // Navigation is stopped before use begins so the mirror stands still while consuming.
            img.getNavigation().stop();
            img.startUsingItem(useHand);
            // tick counts this down and releases the item at zero, so a use still running after 48
            // ticks is ended.
            maxUseTicks = 48;
        }

        @Override
        public void tick() {
            maxUseTicks--;
            if (maxUseTicks <= 0 && img.isUsingItem()) {
                img.releaseUsingItem();
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Ends once the use finishes by itself or the tick budget runs out.
            return img.isUsingItem() && maxUseTicks > 0;
        }

        @Override
        public void stop() {
            // Releases any use still in progress when the goal is interrupted, then clears the
            // hand for the next canUse.
            if (img.isUsingItem()) {
                img.releaseUsingItem();
            }
            useHand = null;
        }
    }

    // ------------------------------------------------------------------
    // ThrowPotionGoal — hurls harmful splash/lingering potions at the
    // target, or beneficial splash/lingering potions defensively near the
    // mirror itself. Real projectile so the effects actually land.
    // ------------------------------------------------------------------

    public static class ThrowPotionGoal extends Goal {
        private final MirrorImageEntity img;
        private InteractionHand throwHand;
        /**
         * Counts down by one on each canUse call after a throw, blocking further throws until it
         * reaches zero.
         */
        private int cooldown;
        /**
         * Set by canUse to choose between an aimed throw at the target and a drop at the mirror's
         * own feet.
         */
        private boolean harmfulThrow;

        public ThrowPotionGoal(MirrorImageEntity img) {
            this.img = img;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private InteractionHand findHarmful() {
            for (InteractionHand h : InteractionHand.values()) {
                ItemStack s = img.getItemInHand(h);
                // Only stacks whose every effect is harmful are thrown at enemies; the main hand
                // is checked first.
                if (isSplashOrLingering(s) && hasOnlyHarmfulEffects(s)) return h;
            }
            return null;
        }

        private InteractionHand findBeneficialSplash() {
            for (InteractionHand h : InteractionHand.values()) {
                ItemStack s = img.getItemInHand(h);
                if (!isSplashOrLingering(s)) continue;
                // Purely harmful stacks are left to findHarmful, so they are never dropped at the
                // mirror's own position.
                if (hasOnlyHarmfulEffects(s)) continue;

                // Fire resistance and water breathing splashes follow the same 80 tick rule as
                // drinking and need no enemy; every other kind needs an enemy within 12 blocks or
                // a current target.
                if (isFireResistancePotion(s)) {
                    if (img.tickCount - img.lastFireDamageTick < 80
                            && !img.hasEffect(MobEffects.FIRE_RESISTANCE)) return h;
                } else if (isWaterBreathingPotion(s)) {
                    if (img.tickCount - img.lastDrownDamageTick < 80
                            && !img.hasEffect(MobEffects.WATER_BREATHING)) return h;
                } else if (enemyNearby(img, 12) || img.getTarget() != null) {
                    // Instant health: defensive only when hurt, not in melee
                    if (isInstantHealPotion(s)) {
                        // Same half-point threshold as drinking, but refused while the target is
                        // within 5 blocks.
                        if (img.getHealth() < img.getMaxHealth() - 0.5f && !inCloseCombat()) return h;
                    } else if (hasBeneficialEffects(s)) {
                        // Potion-effect potions (strength/regen/...): situational
                        // only — never pop buffs while in active melee range.
                        if (!inCloseCombat()) return h;
                    }
                }
            }
            return null;
        }

        private boolean inCloseCombat() {
            net.minecraft.world.entity.LivingEntity t = img.getTarget();
            // Counts any current target within 5 blocks, alive or not.
            return t != null && img.distanceToSqr(t) < 25.0; // within 5 blocks
        }

        @Override
        public boolean canUse() {
            // The cooldown only runs down here, one step per call, so it counts canUse checks made
            // while the goal is idle.
            if (cooldown > 0) { cooldown--; return false; }
            net.minecraft.world.entity.LivingEntity target = img.getTarget();
            if (target != null && target.isAlive()) {
                double d2 = img.distanceToSqr(target);
                // Example: a target 7 blocks away gives d2 of 49, inside the 16 to 100 window, so
                // a harmful potion is thrown; at 3 blocks d2 is 9 and only the beneficial search
                // runs.
                if (d2 >= 16 && d2 <= 100) { // 4-10 blocks
                    throwHand = findHarmful();
                    if (throwHand != null) {
                        harmfulThrow = true;
                        return true;
                    }
                }
            }
            // Beneficial splash options (fire resist, water breathing, heal, buffs)
            throwHand = findBeneficialSplash();
            if (throwHand != null) {
                harmfulThrow = false;
                return true;
            }
            return false;
        }

        @Override
        public void start() {
            // Throwing spawns a server entity, so on a client level, or with no chosen hand, start
            // does nothing and the cooldown is not set.
            if (throwHand == null || !(img.level() instanceof net.minecraft.server.level.ServerLevel server)) return;
            ItemStack stack = img.getItemInHand(throwHand);
            net.minecraft.world.entity.LivingEntity target = img.getTarget();

            // One potion is copied out for the projectile and removed from the held stack; an
            // emptied stack is replaced with the empty stack in that hand.
            ItemStack thrown = stack.copyWithCount(1);
            stack.shrink(1);
            if (stack.isEmpty()) img.setItemInHand(throwHand, ItemStack.EMPTY);

            boolean lingering = isLingering(thrown);
            try {
                // The lingering or splash projectile class is picked from the thrown item, and
                // both are given the mirror and the copied potion.
                Projectile proj = lingering
                        ? new net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownLingeringPotion(server, img, thrown)
                        : new net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion(server, img, thrown);
                if (harmfulThrow && target != null) {
                    // Lead the shot and arc it toward the target
                    img.getLookControl().setLookAt(target, 30.0F, 30.0F);
                    net.minecraft.world.phys.Vec3 vel = target.getDeltaMovement();
                    // One tick of the target's horizontal motion is added to lead the throw, and
                    // the vertical aim sits 1.1 below the target's eyes.
                    double xd = target.getX() + vel.x - img.getX();
                    double yd = target.getEyeY() - 1.1 - img.getY();
                    double zd = target.getZ() + vel.z - img.getZ();
                    double dist = Math.sqrt(xd * xd + zd * zd);
                    // The upward aim grows with horizontal distance: at 8 blocks yd gains 1.6,
                    // arcing the potion over; the throw uses speed 0.75 and inaccuracy 8.
                    Projectile.spawnProjectileUsingShoot(proj, server, thrown, xd, yd + dist * 0.2, zd, 0.75F, 8);
                } else {
                    // Beneficial throws go nearly straight down just ahead of the mirror, with a
                    // small forward part from its look direction, so the potion breaks on or
                    // beside the mirror.
                    net.minecraft.world.phys.Vec3 look = img.getLookAngle();
                    Projectile.spawnProjectileUsingShoot(proj, server, thrown,
                            look.x * 0.2, -0.4, look.z * 0.2, 0.3F, 2);
                }
                img.playSound(SoundEvents.SPLASH_POTION_THROW, 1.0F,
                        1.0F / (img.getRandom().nextFloat() * 0.4F + 0.8F));
            } catch (Throwable ignored) {
                // Throwing failed — drop the potion instead
                img.spawnAtLocation(server, thrown);
            }
            // The cooldown is set whether the throw succeeded or the potion was dropped.
            cooldown = 50;
            throwHand = null;
        }

        /**
         * Returning false makes the goal end right after start, so each activation throws exactly
         * one potion.
         */
        @Override
        public boolean canContinueToUse() { return false; }
    }

    // ------------------------------------------------------------------
    // WindChargeGoal — fires wind charges at a target 3 to 14 blocks away.
    // ------------------------------------------------------------------

    public static class WindChargeGoal extends Goal {
        private final MirrorImageEntity img;
        /**
         * Counts down by one on each canUse call between shots.
         */
        private int cooldown;

        public WindChargeGoal(MirrorImageEntity img) {
            this.img = img;
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        private InteractionHand findWind() {
            for (InteractionHand h : InteractionHand.values()) {
                // The first hand holding a wind charge, main hand first, is the one fired from.
                if (img.getItemInHand(h).is(Items.WIND_CHARGE)) return h;
            }
            return null;
        }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            if (findWind() == null) return false;
            net.minecraft.world.entity.LivingEntity t = img.getTarget();
            // The squared distance must lie strictly between 9 and 196, that is, more than 3 and
            // less than 14 blocks; a target 10 blocks away gives 100 and fires.
            return t != null && t.isAlive() && img.distanceToSqr(t) > 9.0 && img.distanceToSqr(t) < 196.0;
        }

        @Override
        public void start() {
            InteractionHand h = findWind();
            // No charge is taken when there is no server level, hand or target, and the cooldown
            // stays unset then.
            if (h == null || !(img.level() instanceof net.minecraft.server.level.ServerLevel server)) return;
            net.minecraft.world.entity.LivingEntity target = img.getTarget();
            if (target == null) return;

            ItemStack stack = img.getItemInHand(h);
            // split removes one charge from the held stack and returns it as its own stack, kept
            // so it can be given back on failure.
            ItemStack one = stack.split(1);
            if (stack.isEmpty()) img.setItemInHand(h, ItemStack.EMPTY); else img.setItemInHand(h, stack);

            img.getLookControl().setLookAt(target, 30.0F, 30.0F);
            try {
                // The charge is built at the mirror's eye position pointing toward the target's
                // eyes, then shoot sets its velocity along the same eye-to-eye line at speed 1.5
                // with inaccuracy 1.
                WindCharge charge =
                        new WindCharge(server,
                                img.getEyePosition().x, img.getEyePosition().y, img.getEyePosition().z,
                                target.getEyePosition().subtract(img.getEyePosition()).normalize());
                // Setting the owner ties the charge to the mirror that fired it.
                charge.setOwner(img);
                charge.shoot(target.getEyePosition().x - img.getEyePosition().x,
                             target.getEyePosition().y - img.getEyePosition().y,
                             target.getEyePosition().z - img.getEyePosition().z, 1.5F, 1.0F);
                server.addFreshEntity(charge);
                img.playSound(SoundEvents.WIND_CHARGE_THROW, 0.5F,
                        0.4F / (img.getRandom().nextFloat() * 0.4F + 0.8F));
            } catch (Throwable t) {
                // Give the charge back if the entity path didn't work
                ItemStack cur = img.getItemInHand(h);
                // On failure the split-off charge returns to the same hand, either as the whole
                // stack or by growing what is still held.
                if (cur.isEmpty()) img.setItemInHand(h, one); else { cur.grow(1); img.setItemInHand(h, cur); }
            }
            // Set after both success and failure, so a failed shot is retried only after the
            // cooldown.
            cooldown = 35;
        }

        /**
         * As with potion throws, the goal ends right after start, firing one charge per
         * activation.
         */
        @Override
        public boolean canContinueToUse() { return false; }
    }

}
