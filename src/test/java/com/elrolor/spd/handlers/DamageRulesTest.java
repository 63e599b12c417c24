/*
 * Drives hits of set sizes through the damage pipeline at mobs carrying the mod's effects, then
 * checks the health each mob loses, which effects it refuses and whether it is knocked back. Every
 * test builds its own level and creeper targets with the Arena and TestWorld helpers, so no state
 * passes between tests. The asserts compare against what lost returns for a single hit, either an
 * exact figure or a range. Rules that depend on config run inside withConfig, and its overrides
 * apply only to checks made inside the lambda.
 */
package com.elrolor.spd.handlers;

import static com.elrolor.spd.TestWorld.*;
import static com.elrolor.spd.handlers.Arena.*;
import static org.junit.jupiter.api.Assertions.*;

import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.CausticOozeEffect;
import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.init.ModEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The damage rules of the status handlers, run by hits through the game's damage pipeline. */
class DamageRulesTest {

    @Test
    void arcaneArmorCutsMagicHitsAndBarkskinPhysicalOnesByAtMostTheirLevel() {
        ServerLevel level = level(-1, 12);
        Creeper attacker = mob(level, EntityType.CREEPER, 3, 0, 0, false);
        Creeper arcane = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        Creeper bark = mob(level, EntityType.CREEPER, 0, 0, 2, false);
        // Amplifier 2 is level 3, so each 8-point hit of the matching kind must lose between 8 − 3
        // = 5 and 8 health.
        arcane.addEffect(new MobEffectInstance(ModEffects.ARCANE_ARMOR, 1000, 2));
        bark.addEffect(new MobEffectInstance(ModEffects.BARKSKIN, 1000, 2));
        DamageSource magic = level.damageSources().magic(), melee = level.damageSources().mobAttack(attacker);
        boolean arcaneCut = false, barkCut = false;
        // The size of the cut is random and may be zero, so twenty hits are landed: every hit must
        // stay within range, and each armour must cut at least once.
        for (int i = 0; i < 20; i++) {
            float a = lost(level, arcane, magic, 8.0F), b = lost(level, bark, melee, 8.0F);
            assertTrue(a >= 5.0F && a <= 8.0F, "arcane armor 3 takes 0..3 off: " + a);
            assertTrue(b >= 5.0F && b <= 8.0F, "barkskin 3 takes 0..3 off: " + b);
            arcaneCut |= a < 8.0F;
            barkCut |= b < 8.0F;
        }
        assertTrue(arcaneCut && barkCut);
        // These are the cross checks: each armour ignores the other's kind of damage, so the full
        // 8 comes through.
        assertEquals(8.0F, lost(level, arcane, melee, 8.0F), 1e-4F, "arcane armor leaves physical hits alone");
        assertEquals(8.0F, lost(level, bark, magic, 8.0F), 1e-4F, "barkskin leaves magic hits alone");
    }

    @Test
    void weaknessOfTheAttackerAndAChallengeZoneOnTheVictimEachScaleByPoint67() {
        ServerLevel level = level(-1, 12);
        Creeper attacker = mob(level, EntityType.CREEPER, 3, 0, 0, false);
        Creeper victim = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        // Weakness is on the attacker, so it scales only hits whose source is that creeper: 9 ×
        // 0.67 = 6.03.
        attacker.addEffect(new MobEffectInstance(ModEffects.WEAKNESS_SPD, 1000, 0));
        assertEquals(6.03F, lost(level, victim, level.damageSources().mobAttack(attacker), 9.0F), 1e-3F);
        victim.addEffect(new MobEffectInstance(ModEffects.CHALLENGE_ZONE, 1000, 0));
        // Challenge zone is on the victim, so it scales a sourceless magic hit too: 10 × 0.67 =
        // 6.7.
        assertEquals(6.7F, lost(level, victim, level.damageSources().magic(), 10.0F), 1e-3F);
        // With both effects in play the two factors multiply: 10 × 0.67 × 0.67 ≈ 4.49.
        assertEquals(10.0F * 0.67F * 0.67F, lost(level, victim, level.damageSources().mobAttack(attacker), 10.0F), 1e-3F);
    }

    @Test
    void antiMagicCancelsMagicDamageOnly() {
        ServerLevel level = level(-1, 12);
        Creeper attacker = mob(level, EntityType.CREEPER, 3, 0, 0, false);
        Creeper victim = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        victim.addEffect(new MobEffectInstance(ModEffects.ANTI_MAGIC, 1000, 0));
        // Plain magic and indirect magic thrown by a mob are both cut to zero, while a melee hit
        // of the same 6 points passes untouched.
        assertEquals(0.0F, lost(level, victim, level.damageSources().magic(), 6.0F));
        assertEquals(0.0F, lost(level, victim, level.damageSources().indirectMagic(attacker, attacker), 6.0F));
        assertEquals(0.0F, lost(level, victim, level.damageSources().wither(), 6.0F), "wither is in #c:is_magic");
        assertEquals(6.0F, lost(level, victim, level.damageSources().mobAttack(attacker), 6.0F), 1e-4F);
    }

    @Test
    void imbuedWithFireCancelsFireHalvesLavaRefusesBurningAndSetsItsTargetsAlight() {
        ServerLevel level = level(-1, 12);
        Creeper holder = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        Creeper target = mob(level, EntityType.CREEPER, 1, 0, 0, false);
        holder.addEffect(new MobEffectInstance(ModEffects.IMBUED_WITH_FIRE, 1000, 0));
        // The holder is set burning first, so the next hit also shows the flames being put out and
        // not only the damage being cancelled.
        holder.setRemainingFireTicks(100);
        assertEquals(0.0F, lost(level, holder, level.damageSources().onFire(), 4.0F));
        assertEquals(0, holder.getRemainingFireTicks(), "the flames are put out");
        assertEquals(0.0F, lost(level, holder, level.damageSources().inFire(), 4.0F));
        assertEquals(0.0F, lost(level, holder, level.damageSources().hotFloor(), 4.0F));
        // Lava is halved rather than cancelled: 4 → 2.
        assertEquals(2.0F, lost(level, holder, level.damageSources().lava(), 4.0F), 1e-4F);
        // addEffect returns false when the effect is refused, and hasEffect confirms that nothing
        // was stored.
        assertFalse(holder.addEffect(new MobEffectInstance(ModEffects.BURNING, 100, 0)));
        assertFalse(holder.hasEffect(ModEffects.BURNING));
        // The relight does not come on every hit, so up to 40 one-point hits are landed, stopping
        // as soon as the target burns; the Burning it gets must then last at least 160 ticks.
        for (int i = 0; i < 40 && !target.hasEffect(ModEffects.BURNING); i++) lost(level, target, level.damageSources().mobAttack(holder), 1.0F);
        assertTrue(target.getEffect(ModEffects.BURNING).getDuration() >= 160, "a direct hit relights the target half the time");
    }

    @Test
    void imbuedWithFrostCancelsFreezingRefusesChillAndChillsWhatItHits() {
        ServerLevel level = level(-1, 12);
        Creeper holder = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        Creeper target = mob(level, EntityType.CREEPER, 1, 0, 0, false);
        holder.addEffect(new MobEffectInstance(ModEffects.IMBUED_WITH_FROST, 1000, 0));
        holder.setTicksFrozen(50);
        // Freeze damage is cancelled, and the 50 frozen ticks set beforehand are cleared.
        assertEquals(0.0F, lost(level, holder, level.damageSources().freeze(), 4.0F));
        assertEquals(0, holder.getTicksFrozen());
        // While the frost imbuement lasts, both Chilled and Frozen are refused.
        assertFalse(holder.addEffect(new MobEffectInstance(ModEffects.CHILLED, 100, 0)));
        assertFalse(holder.addEffect(new MobEffectInstance(ModEffects.FROZEN, 100, 0)));
        lost(level, target, level.damageSources().mobAttack(holder), 1.0F);
        // One hit from the holder gives 60 ticks of Chilled. The second hit adds another 60 to
        // what is left, which reaches 120 because no level tick runs between the two hits.
        assertEquals(60, target.getEffect(ModEffects.CHILLED).getDuration());
        lost(level, target, level.damageSources().mobAttack(holder), 1.0F);
        assertEquals(120, target.getEffect(ModEffects.CHILLED).getDuration(), "each hit adds to the chill left");
    }

    @Test
    void imbuedWithToxicityRefusesBothPoisons() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        c.addEffect(new MobEffectInstance(ModEffects.IMBUED_WITH_TOXICITY, 1000, 0));
        // Both the vanilla poison and the mod's poison are refused, while an unrelated effect such
        // as vanilla Weakness still goes on.
        assertFalse(c.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0)));
        assertFalse(c.addEffect(new MobEffectInstance(ModEffects.POISONED, 100, 0)));
        assertTrue(c.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0)));
    }

    @Test
    void thePurificationBarrierCancelsWhatItsConfigListsButNeverLava() {
        ServerLevel level = level(-1, 12);
        Creeper attacker = mob(level, EntityType.CREEPER, 3, 0, 0, false);
        Creeper c = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        c.addEffect(new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 10000, 0));
        // With the default config, cactus and freeze hits are cancelled, while lava and magic hits
        // keep their full 3 points.
        assertEquals(0.0F, lost(level, c, level.damageSources().cactus(), 3.0F));
        assertEquals(0.0F, lost(level, c, level.damageSources().freeze(), 3.0F));
        assertEquals(3.0F, lost(level, c, level.damageSources().lava(), 3.0F), 1e-4F);
        assertEquals(3.0F, lost(level, c, level.damageSources().magic(), 3.0F), 1e-4F);
        // The override lists magic and lava as blocked and also lists lava as never blocked. Magic
        // is then cancelled, lava still lands because the never-block list takes precedence, and a
        // melee hit listed nowhere stays at full strength.
        withConfig("purity", "blockedDamageTypes = [\"minecraft:magic\", \"minecraft:lava\"]\nneverBlockedDamageTypes = [\"minecraft:lava\"]\n", () -> {
            assertEquals(0.0F, lost(level, c, level.damageSources().magic(), 3.0F), "listed in the config");
            assertEquals(3.0F, lost(level, c, level.damageSources().lava(), 3.0F), 1e-4F, "the never-block list wins");
            assertEquals(3.0F, lost(level, c, level.damageSources().mobAttack(attacker), 3.0F), 1e-4F);
        });
    }

    @Test
    void theModsDamageOverTimeTypesGiveNoKnockback() {
        ServerLevel level = level(-1, 12);
        Creeper c = mob(level, EntityType.CREEPER, 0, 0, 0, false);
        // Each of the mod's three damage-over-time types is applied to a creeper at rest, and its
        // motion must stay exactly zero after the hit.
        for (var type : java.util.List.of(BleedingEffect.DAMAGE_TYPE, CausticOozeEffect.DAMAGE_TYPE, PoisonedEffect.DAMAGE_TYPE)) {
            // Motion is reset on each round so every type is checked from rest.
            c.setDeltaMovement(Vec3.ZERO);
            lost(level, c, level.damageSources().source(type), 1.0F);
            assertEquals(Vec3.ZERO, c.getDeltaMovement(), type.toString());
        }
        // The player at x = 2 is the control: its punch must push the creeper at x = 0 toward
        // negative x, which shows that knockback still works on this mob.
        ServerPlayer p = player(level, "puncher", 2, 0, 0);
        lost(level, c, level.damageSources().playerAttack(p), 1.0F);
        assertTrue(c.getDeltaMovement().x < 0, "a punch still knocks back");
    }

    @Test
    void bossesShrugOffCorruptionDreadAndEnthrallment() {
        ServerLevel level = level(-1, 12);
        // The override makes creepers bosses, and it covers only the mob created inside the
        // lambda.
        withConfig("entity_classes", "boss = [\"minecraft:creeper\"]\n", () -> {
            Creeper boss = mob(level, EntityType.CREEPER, 0, 0, 0, false);
            assertFalse(boss.addEffect(new MobEffectInstance(ModEffects.CORRUPTED, 200, 0)));
            assertFalse(boss.addEffect(new MobEffectInstance(ModEffects.DREAD, 200, 0)));
            assertFalse(boss.addEffect(new MobEffectInstance(ModEffects.ENTHRALLED, 200, 0)));
            // Terror is not among the refused effects, so a boss still takes it.
            assertTrue(boss.addEffect(new MobEffectInstance(ModEffects.TERROR, 200, 0)));
        });
        // Outside the override the same kind of mob accepts Corrupted, so the refusal comes from
        // the boss class and not from the mob type.
        Creeper plain = mob(level, EntityType.CREEPER, 2, 0, 0, false);
        assertTrue(plain.addEffect(new MobEffectInstance(ModEffects.CORRUPTED, 200, 0)));
    }
}
