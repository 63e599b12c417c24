/*
 * Declares the mod's custom mob effects in one NeoForge deferred register under the "spd"
 * namespace. Each effect is exposed as a static holder that other code can reference before the
 * game registry is built. The register is created first, and each holder is added to it in
 * declaration order as the class initializes. No effect instance exists until the register is
 * attached to the mod event bus and the mob effect registry event fires; each supplier is then
 * called and its result bound to its holder. Calling get on a holder before that binding fails, so
 * lookups belong in code that runs after registration.
 */
package com.elrolor.spd.init;

import com.elrolor.spd.effect.AggressionEffect;
import com.elrolor.spd.effect.AmokEffect;
import com.elrolor.spd.effect.AntiMagicEffect;
import com.elrolor.spd.effect.AquaticHealingEffect;
import com.elrolor.spd.effect.AquaticHealingGuiEffect;
import com.elrolor.spd.effect.ArcaneArmorApplyEffect;
import com.elrolor.spd.effect.ArcaneArmorEffect;
import com.elrolor.spd.effect.BarkskinEffect;
import com.elrolor.spd.effect.BarrierEffect;
import com.elrolor.spd.effect.BleedingEffect;
import com.elrolor.spd.effect.BlindedEffect;
import com.elrolor.spd.effect.BlockingEffect;
import com.elrolor.spd.effect.BurningEffect;
import com.elrolor.spd.effect.CausticOozeEffect;
import com.elrolor.spd.effect.ChallengeZoneEffect;
import com.elrolor.spd.effect.CharmedEffect;
import com.elrolor.spd.effect.ChilledEffect;
import com.elrolor.spd.effect.CleansedEffect;
import com.elrolor.spd.effect.CorruptedEffect;
import com.elrolor.spd.effect.CrippledEffect;
import com.elrolor.spd.effect.DeferredDamageEffect;
import com.elrolor.spd.effect.DoomedEffect;
import com.elrolor.spd.effect.DragonBreathEffect;
import com.elrolor.spd.effect.DreadEffect;
import com.elrolor.spd.effect.DrowsyEffect;
import com.elrolor.spd.effect.DungeonModeEffect;
import com.elrolor.spd.effect.EarthenArmorEffect;
import com.elrolor.spd.effect.EnthralledEffect;
import com.elrolor.spd.effect.ExperienceEffect;
import com.elrolor.spd.effect.FixedHoverEffect;
import com.elrolor.spd.effect.FrozenEffect;
import com.elrolor.spd.effect.HasteEffect;
import com.elrolor.spd.effect.HerbalArmorEffect;
import com.elrolor.spd.effect.HerbalArmorGuiEffect;
import com.elrolor.spd.effect.HoneyedHealingEffect;
import com.elrolor.spd.effect.HoneyedHealingGuiEffect;
import com.elrolor.spd.effect.ImbuedWithFireEffect;
import com.elrolor.spd.effect.ImbuedWithFrostEffect;
import com.elrolor.spd.effect.ImbuedWithToxicityEffect;
import com.elrolor.spd.effect.KineticChargeEffect;
import com.elrolor.spd.effect.MagicalSleepEffect;
import com.elrolor.spd.effect.MaxHealthBoostEffect;
import com.elrolor.spd.effect.MindVisionEffect;
import com.elrolor.spd.effect.ParalyzedEffect;
import com.elrolor.spd.effect.PoisonedEffect;
import com.elrolor.spd.effect.PrismaticGuardEffect;
import com.elrolor.spd.effect.PurificationBarrierEffect;
import com.elrolor.spd.effect.RegenerativeHealingEffect;
import com.elrolor.spd.effect.RegenerativeHealingGuiEffect;
import com.elrolor.spd.effect.SnapFreezeMarkerEffect;
import com.elrolor.spd.effect.StaminaEffect;
import com.elrolor.spd.effect.TerrorEffect;
import com.elrolor.spd.effect.TrueInvisibilityEffect;
import com.elrolor.spd.effect.WeaknessSpdEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, so it is final and cannot be subclassed.
 */
public final class ModEffects {
	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private ModEffects() {
	}

	/**
	 * This field must stay above every holder. Static fields initialize top to bottom, so a holder
	 * declared earlier would call register on a still-null field and break class loading. The
	 * namespace given here prefixes every name below, so "barrier" becomes the id spd:barrier.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "spd");

	/**
	 * Each register call stores the supplier, not an effect; the constructor reference runs only
	 * during the registry event. Names must be unique within this register, and a repeated name is
	 * rejected when it is added. Each healing effect and its gui counterpart are separate entries
	 * with their own ids, so the registry itself does not tie applying or removing one to the
	 * other.
	 */
	public static final DeferredHolder<MobEffect, RegenerativeHealingEffect> REGENERATIVE_HEALING = EFFECTS.register("regenerative_healing", RegenerativeHealingEffect::new);
	public static final DeferredHolder<MobEffect, RegenerativeHealingGuiEffect> REGENERATIVE_HEALING_GUI = EFFECTS.register("regenerative_healing_gui", RegenerativeHealingGuiEffect::new);
	public static final DeferredHolder<MobEffect, HoneyedHealingEffect> HONEYED_HEALING = EFFECTS.register("honeyed_healing", HoneyedHealingEffect::new);
	public static final DeferredHolder<MobEffect, HoneyedHealingGuiEffect> HONEYED_HEALING_GUI = EFFECTS.register("honeyed_healing_gui", HoneyedHealingGuiEffect::new);
	public static final DeferredHolder<MobEffect, AquaticHealingEffect> AQUATIC_HEALING = EFFECTS.register("aquatic_healing", AquaticHealingEffect::new);
	public static final DeferredHolder<MobEffect, AquaticHealingGuiEffect> AQUATIC_HEALING_GUI = EFFECTS.register("aquatic_healing_gui", AquaticHealingGuiEffect::new);

	public static final DeferredHolder<MobEffect, BarrierEffect> BARRIER = EFFECTS.register("barrier", BarrierEffect::new);

	/**
	 * The string passed to register, not the field name, is the persistent id. Effects saved on
	 * entities are looked up by that id, so changing a string orphans stored instances, while
	 * renaming a field is only a source change.
	 */
	public static final DeferredHolder<MobEffect, BleedingEffect> BLEEDING = EFFECTS.register("bleeding", BleedingEffect::new);
	public static final DeferredHolder<MobEffect, PoisonedEffect> POISONED = EFFECTS.register("poisoned", PoisonedEffect::new);
	public static final DeferredHolder<MobEffect, CausticOozeEffect> CAUSTIC_OOZE = EFFECTS.register("caustic_ooze", CausticOozeEffect::new);

	public static final DeferredHolder<MobEffect, DungeonModeEffect> DUNGEON_MODE = EFFECTS.register("dungeon_mode", DungeonModeEffect::new);
	public static final DeferredHolder<MobEffect, ExperienceEffect> EXPERIENCE = EFFECTS.register("experience", ExperienceEffect::new);

	public static final DeferredHolder<MobEffect, HasteEffect> HASTE = EFFECTS.register("haste", HasteEffect::new);
	public static final DeferredHolder<MobEffect, StaminaEffect> STAMINA = EFFECTS.register("stamina", StaminaEffect::new);

	public static final DeferredHolder<MobEffect, PurificationBarrierEffect> PURIFICATION_BARRIER = EFFECTS.register("purification_barrier", PurificationBarrierEffect::new);
	public static final DeferredHolder<MobEffect, CleansedEffect> CLEANSED = EFFECTS.register("cleansed", CleansedEffect::new);

	public static final DeferredHolder<MobEffect, FixedHoverEffect> FIXED_HOVER = EFFECTS.register("fixed_hover", FixedHoverEffect::new);

	public static final DeferredHolder<MobEffect, MaxHealthBoostEffect> MAX_HEALTH_BOOST = EFFECTS.register("max_health_boost", MaxHealthBoostEffect::new);

	/**
	 * The registered id is spd:invisible while the field is named TRUE_INVISIBILITY. Code or data
	 * files that refer to this effect by id must use "invisible".
	 */
	public static final DeferredHolder<MobEffect, TrueInvisibilityEffect> TRUE_INVISIBILITY = EFFECTS.register("invisible", TrueInvisibilityEffect::new);
	public static final DeferredHolder<MobEffect, MindVisionEffect> MIND_VISION = EFFECTS.register("mind_vision", MindVisionEffect::new);

	public static final DeferredHolder<MobEffect, ChilledEffect> CHILLED = EFFECTS.register("chilled", ChilledEffect::new);
	public static final DeferredHolder<MobEffect, FrozenEffect> FROZEN = EFFECTS.register("frozen", FrozenEffect::new);
	public static final DeferredHolder<MobEffect, SnapFreezeMarkerEffect> SNAP_FREEZE_MARKER = EFFECTS.register("snap_freeze_marker", SnapFreezeMarkerEffect::new);
	public static final DeferredHolder<MobEffect, ImbuedWithFrostEffect> IMBUED_WITH_FROST = EFFECTS.register("imbued_with_frost", ImbuedWithFrostEffect::new);

	public static final DeferredHolder<MobEffect, BurningEffect> BURNING = EFFECTS.register("burning", BurningEffect::new);
	public static final DeferredHolder<MobEffect, CrippledEffect> CRIPPLED = EFFECTS.register("crippled", CrippledEffect::new);
	public static final DeferredHolder<MobEffect, DragonBreathEffect> DRAGON_BREATH = EFFECTS.register("dragon_breath", DragonBreathEffect::new);
	public static final DeferredHolder<MobEffect, ImbuedWithFireEffect> IMBUED_WITH_FIRE = EFFECTS.register("imbued_with_fire", ImbuedWithFireEffect::new);

	public static final DeferredHolder<MobEffect, ParalyzedEffect> PARALYZED = EFFECTS.register("paralyzed", ParalyzedEffect::new);

	public static final DeferredHolder<MobEffect, BarkskinEffect> BARKSKIN = EFFECTS.register("barkskin", BarkskinEffect::new);
	public static final DeferredHolder<MobEffect, EarthenArmorEffect> EARTHEN_ARMOR = EFFECTS.register("earthen_armor", EarthenArmorEffect::new);

	public static final DeferredHolder<MobEffect, ArcaneArmorEffect> ARCANE_ARMOR = EFFECTS.register("arcane_armor", ArcaneArmorEffect::new);
	/**
	 * Registered as an independent entry next to ARCANE_ARMOR. Nothing in this registration links
	 * the two, so any coupling between them lives in the effect classes.
	 */
	public static final DeferredHolder<MobEffect, ArcaneArmorApplyEffect> ARCANE_ARMOR_APPLY = EFFECTS.register("arcane_armor_apply", ArcaneArmorApplyEffect::new);

	public static final DeferredHolder<MobEffect, ImbuedWithToxicityEffect> IMBUED_WITH_TOXICITY = EFFECTS.register("imbued_with_toxicity", ImbuedWithToxicityEffect::new);

	public static final DeferredHolder<MobEffect, BlindedEffect> BLINDED = EFFECTS.register("blinded", BlindedEffect::new);
	public static final DeferredHolder<MobEffect, BlockingEffect> BLOCKING = EFFECTS.register("blocking", BlockingEffect::new);
	/**
	 * The three kinetic charge entries share one class and differ only in the tier passed to the
	 * constructor. Each lambda therefore builds its own instance, and each tier gets its own id,
	 * so a check against one holder never matches the other two. Another tier needs its own entry
	 * here, since nothing creates entries per tier automatically.
	 */
	public static final DeferredHolder<MobEffect, KineticChargeEffect> KINETIC_CHARGE = EFFECTS.register("kinetic_charge", () -> new KineticChargeEffect(KineticChargeEffect.Tier.LOW));
	/**
	 * MID and HIGH use suffixed names, while LOW keeps the plain name kinetic_charge, so the base
	 * id is the lowest tier.
	 */
	public static final DeferredHolder<MobEffect, KineticChargeEffect> KINETIC_CHARGE_MID = EFFECTS.register("kinetic_charge_mid", () -> new KineticChargeEffect(KineticChargeEffect.Tier.MID));
	public static final DeferredHolder<MobEffect, KineticChargeEffect> KINETIC_CHARGE_HIGH = EFFECTS.register("kinetic_charge_high", () -> new KineticChargeEffect(KineticChargeEffect.Tier.HIGH));

	public static final DeferredHolder<MobEffect, CorruptedEffect> CORRUPTED = EFFECTS.register("corrupted", CorruptedEffect::new);
	public static final DeferredHolder<MobEffect, DoomedEffect> DOOMED = EFFECTS.register("doomed", DoomedEffect::new);
	public static final DeferredHolder<MobEffect, DeferredDamageEffect> DEFERRED_DAMAGE = EFFECTS.register("deferred_damage", DeferredDamageEffect::new);

	/**
	 * As with the healing pairs, the gui entry is a separate registry id; anything that must keep
	 * the two in step has to handle both holders.
	 */
	public static final DeferredHolder<MobEffect, HerbalArmorEffect> HERBAL_ARMOR = EFFECTS.register("herbal_armor", HerbalArmorEffect::new);
	public static final DeferredHolder<MobEffect, HerbalArmorGuiEffect> HERBAL_ARMOR_GUI = EFFECTS.register("herbal_armor_gui", HerbalArmorGuiEffect::new);

	public static final DeferredHolder<MobEffect, CharmedEffect> CHARMED = EFFECTS.register("charmed", CharmedEffect::new);
	public static final DeferredHolder<MobEffect, TerrorEffect> TERROR = EFFECTS.register("terror", TerrorEffect::new);
	public static final DeferredHolder<MobEffect, DreadEffect> DREAD = EFFECTS.register("dread", DreadEffect::new);
	public static final DeferredHolder<MobEffect, DrowsyEffect> DROWSY = EFFECTS.register("drowsy", DrowsyEffect::new);
	public static final DeferredHolder<MobEffect, MagicalSleepEffect> MAGICAL_SLEEP = EFFECTS.register("magical_sleep", MagicalSleepEffect::new);

	public static final DeferredHolder<MobEffect, AmokEffect> AMOK = EFFECTS.register("amok", AmokEffect::new);
	public static final DeferredHolder<MobEffect, EnthralledEffect> ENTHRALLED = EFFECTS.register("enthralled", EnthralledEffect::new);

	public static final DeferredHolder<MobEffect, WeaknessSpdEffect> WEAKNESS_SPD = EFFECTS.register("weakness_spd", WeaknessSpdEffect::new);

	public static final DeferredHolder<MobEffect, AntiMagicEffect> ANTI_MAGIC = EFFECTS.register("anti_magic", AntiMagicEffect::new);

	public static final DeferredHolder<MobEffect, ChallengeZoneEffect> CHALLENGE_ZONE = EFFECTS.register("challenge_zone", ChallengeZoneEffect::new);

	public static final DeferredHolder<MobEffect, AggressionEffect> AGGRESSION = EFFECTS.register("aggression", AggressionEffect::new);
	/**
	 * To add an effect, add its class and one more holder line before the closing brace. Position
	 * in this list affects only initialization order, not the resulting id.
	 */
	public static final DeferredHolder<MobEffect, PrismaticGuardEffect> PRISMATIC_GUARD = EFFECTS.register("prismatic_guard", PrismaticGuardEffect::new);

}
