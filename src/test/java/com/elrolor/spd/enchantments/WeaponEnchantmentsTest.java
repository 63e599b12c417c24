/*
 * Checks each weapon enchantment on a player's full melee swing or on a shot from the enchanted
 * weapon. The armed helper gives a player at the block centre the weapon, the test ring in the off
 * hand and six ticks of recharge, so every roll that goes through the ring succeeds. shoot draws
 * or charges the held weapon, fires it and ticks until the target has taken damage. Grim's roll
 * does not go through the ring, so grimExecutions strikes fresh creepers until one is executed.
 * The projecting test briefly registers two event listeners to catch an arrow's velocity as it
 * joins the level.
 */
package com.elrolor.spd.enchantments;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.enchantments.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.init.ModEffects;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.Test;

/** The weapon enchantments on a player's full swing or on a shot from the enchanted weapon, the test ring in the off hand. */
class WeaponEnchantmentsTest {

    /** A player at (0.5, 0.5) facing +z, holding the weapon, with the test ring and a full charge. */
    static ServerPlayer armed(ServerLevel level, ItemStack weapon) {
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        ring(p);
        // Six ticks recharge the attack, so the first swing is a full one.
        tick(level, 6);
        return p;
    }

    /** Draws (or charges) the held bow, crossbow or trident and lets go; ticks until the shot hurts the target. */
    static void shoot(ServerLevel level, ServerPlayer p, int drawTicks, Creeper target) {
        // Arrows for the bow and crossbow to use.
        p.getInventory().add(new ItemStack(Items.ARROW, 8));
        p.useItem(InteractionHand.MAIN_HAND);
        tick(level, drawTicks);
        // Releasing after the draw fires a bow or throws a trident.
        p.releaseUsingItem();
        // Releasing a crossbow only loads it; a second use fires the bolt.
        if (p.getMainHandItem().is(Items.CROSSBOW)) p.useItem(InteractionHand.MAIN_HAND);
        // Ticks up to 6 times, stopping as soon as the target has been hurt.
        for (int i = 0; i < 6 && target.getHealth() >= target.getMaxHealth(); i++) level.tick();
        assertTrue(target.getHealth() < target.getMaxHealth());
    }

    @Test
    void blazingSetsBurningAndAddsDamageOnlyToAnAlreadyBurningTarget() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "blazing", 1));
        Creeper fresh = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        p.attack(fresh);
        assertTrue(fresh.hasEffect(ModEffects.BURNING));
        // The fresh target takes only the base 1 damage: there is no bonus until it is already
        // burning.
        assertEquals(19.0F, fresh.getHealth(), 1e-4);

        Creeper burning = mob(level, EntityType.CREEPER, 1.5, 0, 2.0, false);
        // Recharges the attack again, so the second blow is a full swing too.
        tick(level, 6);
        burning.addEffect(new MobEffectInstance(ModEffects.BURNING, 100, 0));
        p.attack(burning);
        // Whatever was lost beyond the base 1 is the bonus.
        float bonus = 20.0F - burning.getHealth() - 1.0F;
        assertTrue(bonus >= 1.0F && bonus <= 2.0F, "bonus " + bonus);
    }

    @Test
    void blockingGivesTheAttackerAnAbsorptionShield() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "blocking", 2));
        p.attack(mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false));
        // Level 2 gives 4 points of absorption.
        assertEquals(4.0F, p.getAbsorptionAmount(), 1e-4);
        assertTrue(p.hasEffect(ModEffects.BLOCKING));
    }

    @Test
    void chillingChillsTheTargetOfAnArrowFromTheBow() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.BOW, "chilling", 1));
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 5.5, false);
        // Twenty ticks is a full bow draw.
        shoot(level, p, 20, c);
        MobEffectInstance chill = c.getEffect(ModEffects.CHILLED);
        assertNotNull(chill);
        // The chill counts down during the ticks spent waiting for the hit, so a window below 60
        // is allowed.
        assertTrue(chill.getDuration() > 50 && chill.getDuration() <= 60, "" + chill.getDuration());
    }

    @Test
    void corruptingSparesALethalHitAndPutsTheMobOnTheAttackersTeam() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "corrupting", 1));
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        // One point of health makes the hit lethal.
        c.setHealth(1.0F);
        p.attack(c);
        // The blow is cancelled and the mob lives; CORRUPTED heals it to full when it starts.
        assertTrue(c.isAlive());
        assertEquals(c.getMaxHealth(), c.getHealth(), 1e-4);
        // A duration of -1 is the vanilla marker for an infinite effect.
        assertEquals(-1, c.getEffect(ModEffects.CORRUPTED).getDuration());
        assertNotNull(c.getTeam());
        // The mob joins the attacker's own team, which is what makes it an ally.
        assertSame(p.getTeam(), c.getTeam());
        assertTrue(c.isAlliedTo(p));
    }

    @Test
    void crystalAddsAThirdRoundedUpOnEveryFullSwing() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "crystal", 1));
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        p.attack(c);
        // 6 + ceil(6 / 3) = 8 damage leaves 12.
        assertEquals(20.0F - 8.0F, c.getHealth(), 1e-4);
    }

    @Test
    void eldritchTerrifiesTheBystandersButNotTheAttackerOrTheTarget() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "eldritch", 1));
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        Bee bee = new Bee(EntityType.BEE, level);
        // No AI, so the bee neither moves nor picks a target on its own; only the terror clears
        // its target.
        bee.setNoAi(true);
        bee.setPos(4.0, 0.0, 4.0);
        level.addFreshEntity(bee);
        // The target is set so the terror's clearing of it can be seen.
        bee.setTarget(p);
        p.attack(c);
        assertTrue(bee.hasEffect(ModEffects.TERROR));
        assertNull(bee.getTarget());
        assertFalse(c.hasEffect(ModEffects.TERROR));
        assertFalse(p.hasEffect(ModEffects.TERROR));
    }

    @Test
    void grimExecutesABadlyHurtTarget() {
        // With no armour, a spared creeper at 2 health takes the 1 damage and is left at 1.
        assertEquals(1, grimExecutions(0.0, 1.0F));
        // 20 armour leaves 22% of the 1-damage blow, and the execution is what remains after it.
        assertEquals(1, grimExecutions(20.0, 1.78F));
    }

    /** Grim's chance is (0.5 + 0.05 L) x missing^2 and does not go through the ring, so a few blows are struck. */
    static int grimExecutions(double armour, float spared) {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "grim", 3));
        int executed = 0;
        // At most 30 blows, stopping at the first execution, so the method returns 0 or 1.
        for (int i = 0; i < 30 && executed == 0; i++) {
            // A fresh creeper each time, placed at the same spot.
            Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
            c.getAttribute(Attributes.ARMOR).setBaseValue(armour);
            // Two of 20 health counts as badly hurt.
            c.setHealth(2.0F);
            tick(level, 6);
            p.attack(c);
            if (c.getHealth() <= 0.0F) executed++;
            else assertEquals(spared, c.getHealth(), 1e-4);
            // Discarding the creeper keeps it from standing in the way of the next one.
            c.discard();
        }
        return executed;
    }

    @Test
    void kineticKeepsTheOverkillOfAKillAndSpendsItOnTheNextHit() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "kinetic", 1));
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10.0);
        Creeper weak = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        // Two health against 10 damage leaves 8 overkill.
        weak.setHealth(2.0F);
        p.attack(weak);
        assertTrue(weak.isDeadOrDying());
        // The overkill is kept on the player's persistent data under this key.
        assertEquals(8.0F, p.getPersistentData().getFloat("SpdKineticConserved").orElse(0F), 1e-4);
        assertTrue(p.hasEffect(ModEffects.KINETIC_CHARGE_MID));

        tick(level, 6);
        Creeper next = mob(level, EntityType.CREEPER, 1.5, 0, 2.0, false);
        p.attack(next);
        // 10 base + 8 kept = 18 damage leaves 2.
        assertEquals(20.0F - 18.0F, next.getHealth(), 1e-4);
        // The kept damage is spent in full by that hit.
        assertEquals(0.0F, p.getPersistentData().getFloat("SpdKineticConserved").orElse(0F), 1e-4);
    }

    @Test
    void projectingSpeedsTheArrowFromTheBowAndLengthensReach() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.BOW, "projecting", 3));
        // Level 3 adds 1.5 to the 3.0 reach.
        assertEquals(3.0 + 1.5, p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);

        // An array, so the lambdas can record values.
        Vec3[] shot = new Vec3[2];
        // At the highest priority, this listener sees the arrow before listeners of lower priority
        // change it.
        Consumer<EntityJoinLevelEvent> first = e -> { if (e.getEntity() instanceof AbstractArrow a && shot[0] == null) { shot[0] = a.getDeltaMovement(); } };
        // At the lowest priority, this listener sees the arrow after the others.
        Consumer<EntityJoinLevelEvent> last = e -> { if (e.getEntity() instanceof AbstractArrow a && shot[1] == null) { shot[1] = a.getDeltaMovement(); } };
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, EntityJoinLevelEvent.class, first);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, EntityJoinLevelEvent.class, last);
        try {
            p.getInventory().add(new ItemStack(Items.ARROW, 1));
            p.useItem(InteractionHand.MAIN_HAND);
            tick(level, 20);
            p.releaseUsingItem();
        } finally {
            NeoForge.EVENT_BUS.unregister(first);
            // Unregistering in finally keeps both listeners from catching arrows in other tests.
            NeoForge.EVENT_BUS.unregister(last);
        }
        assertEquals(shot[0].x * 1.36, shot[1].x, 1e-6);
        assertEquals(shot[0].z * 1.36, shot[1].z, 1e-6);
        // The horizontal speed is scaled by 1.36 and the vertical speed by only 1.12.
        assertEquals(shot[0].y * 1.12, shot[1].y, 1e-6);

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        level.tick();
        // One tick after a plain bow is swapped in, the reach bonus is gone.
        assertEquals(3.0, p.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);
    }

    @Test
    void vampiricHealsTheAttackerHalfTheHit() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "vampiric", 1));
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4.0);
        p.setHealth(10.0F);
        p.attack(mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false));
        // Half of the 4 damage heals 2: 10 becomes 12.
        assertEquals(12.0F, p.getHealth(), 1e-4);
    }

    @Test
    void venomousPoisonsTheTargetOfTheThrownTrident() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.TRIDENT, "venomous", 1));
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 5.5, false);
        // Twelve ticks of charge are enough to throw the trident.
        shoot(level, p, 12, c);
        assertTrue(c.hasEffect(ModEffects.POISONED));
        // The poison left is 3 + 3.
        assertEquals(3.0F + 3.0F, PoisonedEffect.getLeft(c), 1e-4);
    }

    @Test
    void vorpalMakesTheTargetOfACrossbowBoltBleed() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = armed(level, enchanted(level, Items.CROSSBOW, "vorpal", 1));
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 5.5, false);
        // Twenty-six ticks fully load the crossbow.
        shoot(level, p, 26, c);
        float hit = 20.0F - c.getHealth();
        assertTrue(c.hasEffect(ModEffects.BLEEDING));
        // Bleeding is 2 plus half the damage the bolt dealt.
        assertEquals(2.0F + hit / 2.0F, BleedingEffect.getLevel(c), 1e-4);
    }
}
