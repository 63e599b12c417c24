/*
 * Pins down the rules every enchantment handler relies on: where the enchantment level is read
 * from for melee blows and for projectiles, how the test ring in the off hand turns a chance into
 * a certainty, and when a blow does not proc. Melee rules are checked through real attacks on
 * creepers. The projectile rule calls EnchantResolveHelper.resolveLevel directly on arrows built
 * with different stacks, owners and direct entities. The ring rule calls ProcPower.chance
 * directly.
 */
package com.elrolor.spd.enchantments;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.enchantments.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.event.enchantment.BlazingEnchantmentHandler;
import com.elrolor.spd.init.ModEffects;
import com.elrolor.spd.util.EnchantResolveHelper;
import com.elrolor.spd.util.ProcPower;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import org.junit.jupiter.api.Test;

/** The rules the enchantment jobs rest on: where the level is read, the ring, and the charge and weapon gates. */
class EnchantRulesTest {

    /**
     * The handler's own key, so the lookup asks for exactly the key the handler reads.
     */
    static final ResourceKey<Enchantment> BLAZING = BlazingEnchantmentHandler.BLAZING_KEY;

    @Test
    void meleeReadsTheMainHandAndNotTheOffHand() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        // A base of 6 makes the crystal bonus easy to see: 6 without it, 6 + 2 with it.
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0);
        p.setItemInHand(InteractionHand.OFF_HAND, enchanted(level, Items.TRIDENT, "crystal", 1));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
        // Six ticks recharge the attack, so the blow is a full swing.
        tick(level, 6);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        p.attack(c);
        // 20 - 6 = 14: the crystal trident in the off hand adds nothing.
        assertEquals(14.0F, c.getHealth(), 1e-4);

        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(level, Items.TRIDENT, "crystal", 1));
        tick(level, 6);
        Creeper d = mob(level, EntityType.CREEPER, 1.5, 0, 2.0, false);
        p.attack(d);
        // With crystal in the main hand, 6 + 2 = 8 damage leaves 12.
        assertEquals(12.0F, d.getHealth(), 1e-4);
    }

    @Test
    void aProjectileReadsItsWeaponThenItsPickupStackThenItsOwnersHands() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        ItemStack bow2 = enchanted(level, Items.BOW, "blazing", 2);
        ItemStack arrow3 = enchanted(level, Items.ARROW, "blazing", 3);
        ItemStack plainBow = new ItemStack(Items.BOW);
        ItemStack plainArrow = new ItemStack(Items.ARROW);

        // The firing weapon wins over the arrow's own stack: the bow's 2, not the arrow's 3.
        assertEquals(2, EnchantResolveHelper.resolveLevel(level, p, new Arrow(level, p, arrow3, bow2), BLAZING));
        // With a plain bow, the arrow's own stack gives 3.
        assertEquals(3, EnchantResolveHelper.resolveLevel(level, p, new Arrow(level, p, arrow3, plainBow), BLAZING));
        // With nothing on either stack and nothing in the owner's hands, the level is 0.
        assertEquals(0, EnchantResolveHelper.resolveLevel(level, p, new Arrow(level, p, plainArrow, plainBow), BLAZING));

        p.setItemInHand(InteractionHand.OFF_HAND, enchanted(level, Items.TRIDENT, "blazing", 1));
        // Past the arrow's stacks, the owner's off hand is read: 1.
        assertEquals(1, EnchantResolveHelper.resolveLevel(level, p, new Arrow(level, p, plainArrow, plainBow), BLAZING));
        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(level, Items.TRIDENT, "blazing", 3));
        // With 3 in the main hand and 1 in the off hand, the result is 3.
        assertEquals(3, EnchantResolveHelper.resolveLevel(level, p, new Arrow(level, p, plainArrow, plainBow), BLAZING));

        // No owner: nothing past the arrow's own stacks; another entity as the direct one: nothing at all.
        assertEquals(0, EnchantResolveHelper.resolveLevel(level, p, new Arrow(level, 0, 1, 0, plainArrow, plainBow), BLAZING));
        // A creeper as the direct entity reads nothing, although the player still holds a level-3
        // trident.
        assertEquals(0, EnchantResolveHelper.resolveLevel(level, p, mob(level, EntityType.CREEPER, 3, 0, 3, false), BLAZING));
        // The player as the direct entity reads its main-hand trident: 3.
        assertEquals(3, EnchantResolveHelper.resolveLevel(level, p, p, BLAZING));
    }

    @Test
    void theRingInTheOffHandMakesAChanceCertain() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        // With no ring, the chance passes through unchanged.
        assertEquals(0.25F, ProcPower.chance(p, 0.25F), 1e-6);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(com.elrolor.spd.init.ModItems.RING_TEST.get()));
        // The ring in the main hand does nothing; only the off hand counts.
        assertEquals(0.25F, ProcPower.chance(p, 0.25F), 1e-6);
        ring(p);
        // In the off hand, the ring raises any chance to 1.
        assertEquals(1.0F, ProcPower.chance(p, 0.25F), 1e-6);
    }

    @Test
    void nothingProcsWithoutTheEnchantmentEvenWithTheRing() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
        ring(p);
        tick(level, 6);
        Creeper c = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        p.attack(c);
        // One point of damage and nothing more from the plain trident, even with the ring.
        assertEquals(19.0F, c.getHealth(), 1e-4);
        assertTrue(c.getActiveEffects().isEmpty());
        // No absorption shows that no shield-granting proc fired either.
        assertEquals(0.0F, p.getAbsorptionAmount(), 1e-6);

        // A plain chestplate, so the armour-side handlers have a chest item to look at but no
        // enchantment.
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        Creeper a = mob(level, EntityType.CREEPER, 1.5, 0, 0.5, false);
        a.doHurtTarget(level, p);
        assertTrue(a.getActiveEffects().isEmpty());
        assertTrue(p.getActiveEffects().isEmpty());
        // Food stays full, so no feeding proc ran on being hit.
        assertEquals(20, p.getFoodData().getFoodLevel());
    }

    @Test
    void aWeakSwingOrADirectHitWithABowInHandDoesNotProcWhileAFullSwingAndAMobsBlowDo() {
        ServerLevel level = level(-1, 12);
        ServerPlayer p = player(level, "hero", 0.5, 0, 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(level, Items.TRIDENT, "blazing", 1));
        ring(p);
        // The recharge makes the first swing below a full one.
        tick(level, 6);
        Creeper full = mob(level, EntityType.CREEPER, 0.5, 0, 2.0, false);
        Creeper weak = mob(level, EntityType.CREEPER, 1.5, 0, 2.0, false);
        p.attack(full);
        // Struck right after the first swing with no tick between, so this is a weak swing.
        p.attack(weak);
        assertTrue(full.hasEffect(ModEffects.BURNING));
        assertTrue(weak.getHealth() < 20.0F);
        // The weak swing still does damage but never procs, even with the ring.
        assertFalse(weak.hasEffect(ModEffects.BURNING));

        p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(level, Items.BOW, "blazing", 1));
        tick(level, 6);
        Creeper struck = mob(level, EntityType.CREEPER, -0.5, 0, 2.0, false);
        // A direct hit with a bow held does not proc, although the bow carries blazing.
        p.attack(struck);
        assertTrue(struck.getHealth() < 20.0F);
        assertFalse(struck.hasEffect(ModEffects.BURNING));

        Creeper mob = mob(level, EntityType.CREEPER, 0.5, 0, -1.0, false);
        mob.setItemSlot(EquipmentSlot.MAINHAND, enchanted(level, Items.TRIDENT, "blazing", 1));
        ring(mob);
        mob.doHurtTarget(level, p);
        // A mob's blow has no charge gate, so its ring-backed blazing trident always burns the
        // player.
        assertTrue(p.hasEffect(ModEffects.BURNING));
    }
}
