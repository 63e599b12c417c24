/*
 * Declares the mod's potion types and registers them lazily in the vanilla potion registry under
 * the "spd" namespace. Each public constant holds a supplier that builds a Potion from its name
 * and zero or more effect instances. The suppliers run only when the deferred register fires
 * during registration. After that, each holder resolves to its potion. Most families follow one
 * naming scheme: _0 is the base, _EXT lasts longer at the same amplifier, _1 and _2 raise the
 * amplifier and shorten the duration, and _1_EXT restores a longer duration at amplifier 1.
 */
package com.elrolor.spd.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state, and the private constructor blocks instances, so the class works purely
 * as a table of registry handles.
 */
public final class ModPotions {
    /**
     * Every holder below is created through this register, so it carries the id "spd:<path>". A
     * duplicate path passed to register is rejected when the second call is made, so each string
     * here must stay unique.
     */
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, "spd");

    // --- Healing Potions ---
    public static final DeferredHolder<Potion, Potion> REGENERATIVE_HEALING_0 =
            POTIONS.register("potion_of_regenerative_healing_0", () -> new Potion("potion_of_regenerative_healing_0",
                    new MobEffectInstance(ModEffects.REGENERATIVE_HEALING, 3600, 0, false, true)));
    /**
     * The extended tier keeps amplifier 0 and raises duration from 3600 to 9600 ticks. At 20 ticks
     * per second, that is 3 minutes versus 8 minutes.
     */
    public static final DeferredHolder<Potion, Potion> REGENERATIVE_HEALING_EXT =
            POTIONS.register("potion_of_regenerative_healing_ext", () -> new Potion("potion_of_regenerative_healing_ext",
                    new MobEffectInstance(ModEffects.REGENERATIVE_HEALING, 9600, 0, false, true)));
    /**
     * Amplifier 1 is effect level II. Its duration is halved from the base 3600 to 1800 ticks, or
     * 90 seconds.
     */
    public static final DeferredHolder<Potion, Potion> REGENERATIVE_HEALING_1 =
            POTIONS.register("potion_of_regenerative_healing_1", () -> new Potion("potion_of_regenerative_healing_1",
                    new MobEffectInstance(ModEffects.REGENERATIVE_HEALING, 1800, 1, false, true)));
    /**
     * Amplifier 2 is level III and runs 1200 ticks, one minute. Each step up in amplifier shortens
     * the duration in this family.
     */
    public static final DeferredHolder<Potion, Potion> REGENERATIVE_HEALING_2 =
            POTIONS.register("potion_of_regenerative_healing_2", () -> new Potion("potion_of_regenerative_healing_2",
                    new MobEffectInstance(ModEffects.REGENERATIVE_HEALING, 1200, 2, false, true)));
    /**
     * Combines amplifier 1 with the base tier's 3600-tick duration. It is the only tier here that
     * is both stronger and longer than _1.
     */
    public static final DeferredHolder<Potion, Potion> REGENERATIVE_HEALING_1_EXT =
            POTIONS.register("potion_of_regenerative_healing_1_ext", () -> new Potion("potion_of_regenerative_healing_1_ext",
                    new MobEffectInstance(ModEffects.REGENERATIVE_HEALING, 3600, 1, false, true)));

    /**
     * Repeats the regenerative-healing tier table exactly, with the honeyed-healing effect in
     * place of regenerative healing. The registry path and Potion name start with "elixir_of_"
     * here rather than "potion_of_".
     */
    public static final DeferredHolder<Potion, Potion> HONEYED_HEALING_0 =
            POTIONS.register("elixir_of_honeyed_healing_0", () -> new Potion("elixir_of_honeyed_healing_0",
                    new MobEffectInstance(ModEffects.HONEYED_HEALING, 3600, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> HONEYED_HEALING_EXT =
            POTIONS.register("elixir_of_honeyed_healing_ext", () -> new Potion("elixir_of_honeyed_healing_ext",
                    new MobEffectInstance(ModEffects.HONEYED_HEALING, 9600, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> HONEYED_HEALING_1 =
            POTIONS.register("elixir_of_honeyed_healing_1", () -> new Potion("elixir_of_honeyed_healing_1",
                    new MobEffectInstance(ModEffects.HONEYED_HEALING, 1800, 1, false, true)));
    public static final DeferredHolder<Potion, Potion> HONEYED_HEALING_2 =
            POTIONS.register("elixir_of_honeyed_healing_2", () -> new Potion("elixir_of_honeyed_healing_2",
                    new MobEffectInstance(ModEffects.HONEYED_HEALING, 1200, 2, false, true)));
    public static final DeferredHolder<Potion, Potion> HONEYED_HEALING_1_EXT =
            POTIONS.register("elixir_of_honeyed_healing_1_ext", () -> new Potion("elixir_of_honeyed_healing_1_ext",
                    new MobEffectInstance(ModEffects.HONEYED_HEALING, 3600, 1, false, true)));

    /**
     * The Java constants say AQUATIC_HEALING, but the registry path and Potion name say
     * "aquatic_rejuvenation". Data files and translations must match the string, not the field
     * name.
     */
    public static final DeferredHolder<Potion, Potion> AQUATIC_HEALING_0 =
            POTIONS.register("elixir_of_aquatic_rejuvenation_0", () -> new Potion("elixir_of_aquatic_rejuvenation_0",
                    new MobEffectInstance(ModEffects.AQUATIC_HEALING, 3600, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> AQUATIC_HEALING_EXT =
            POTIONS.register("elixir_of_aquatic_rejuvenation_ext", () -> new Potion("elixir_of_aquatic_rejuvenation_ext",
                    new MobEffectInstance(ModEffects.AQUATIC_HEALING, 9600, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> AQUATIC_HEALING_1 =
            POTIONS.register("elixir_of_aquatic_rejuvenation_1", () -> new Potion("elixir_of_aquatic_rejuvenation_1",
                    new MobEffectInstance(ModEffects.AQUATIC_HEALING, 1800, 1, false, true)));
    public static final DeferredHolder<Potion, Potion> AQUATIC_HEALING_2 =
            POTIONS.register("elixir_of_aquatic_rejuvenation_2", () -> new Potion("elixir_of_aquatic_rejuvenation_2",
                    new MobEffectInstance(ModEffects.AQUATIC_HEALING, 1200, 2, false, true)));
    public static final DeferredHolder<Potion, Potion> AQUATIC_HEALING_1_EXT =
            POTIONS.register("elixir_of_aquatic_rejuvenation_1_ext", () -> new Potion("elixir_of_aquatic_rejuvenation_1_ext",
                    new MobEffectInstance(ModEffects.AQUATIC_HEALING, 3600, 1, false, true)));

    // --- General Buffs ---
    public static final DeferredHolder<Potion, Potion> SHIELDING_0 =
            POTIONS.register("potion_of_shielding_0", () -> new Potion("potion_of_shielding_0",
                    new MobEffectInstance(ModEffects.BARRIER, 3600, 0, false, true)));
    /**
     * The shielding family uses the same 3600/9600/1800/1200/3600 durations and 0/0/1/2/1
     * amplifiers as the healing families.
     */
    public static final DeferredHolder<Potion, Potion> SHIELDING_EXT =
            POTIONS.register("potion_of_shielding_ext", () -> new Potion("potion_of_shielding_ext",
                    new MobEffectInstance(ModEffects.BARRIER, 9600, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> SHIELDING_1 =
            POTIONS.register("potion_of_shielding_1", () -> new Potion("potion_of_shielding_1",
                    new MobEffectInstance(ModEffects.BARRIER, 1800, 1, false, true)));
    public static final DeferredHolder<Potion, Potion> SHIELDING_2 =
            POTIONS.register("potion_of_shielding_2", () -> new Potion("potion_of_shielding_2",
                    new MobEffectInstance(ModEffects.BARRIER, 1200, 2, false, true)));
    public static final DeferredHolder<Potion, Potion> SHIELDING_1_EXT =
            POTIONS.register("potion_of_shielding_1_ext", () -> new Potion("potion_of_shielding_1_ext",
                    new MobEffectInstance(ModEffects.BARRIER, 3600, 1, false, true)));

    /**
     * Lasts a single tick, so the effect gets only one tick of activity from the potion rather
     * than a running buff.
     */
    public static final DeferredHolder<Potion, Potion> EXPERIENCE_0 =
            POTIONS.register("potion_of_experience_0", () -> new Potion("potion_of_experience_0",
                    new MobEffectInstance(ModEffects.EXPERIENCE, 1, 0, false, true)));
    /**
     * Same one-tick duration as EXPERIENCE_0. Only the amplifier differs, so any stronger result
     * depends on how the effect reads its amplifier.
     */
    public static final DeferredHolder<Potion, Potion> EXPERIENCE_1 =
            POTIONS.register("potion_of_experience_1", () -> new Potion("potion_of_experience_1",
                    new MobEffectInstance(ModEffects.EXPERIENCE, 1, 1, false, true)));

    /**
     * Short-lived family: 400 ticks is 20 seconds at level I.
     */
    public static final DeferredHolder<Potion, Potion> HASTE_0 =
            POTIONS.register("potion_of_haste_0", () -> new Potion("potion_of_haste_0",
                    new MobEffectInstance(ModEffects.HASTE, 400, 0, false, true)));
    /**
     * 1060 ticks is 53 seconds, 2.65 times the base 400. The same 400/1060 pair recurs for purity,
     * levitation, invisibility and mind vision.
     */
    public static final DeferredHolder<Potion, Potion> HASTE_EXT =
            POTIONS.register("potion_of_haste_ext", () -> new Potion("potion_of_haste_ext",
                    new MobEffectInstance(ModEffects.HASTE, 1060, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> HASTE_1 =
            POTIONS.register("potion_of_haste_1", () -> new Potion("potion_of_haste_1",
                    new MobEffectInstance(ModEffects.HASTE, 200, 1, false, true)));
    /**
     * Stamina uses longer base durations than haste: 2000 ticks is 100 seconds at level I.
     */
    public static final DeferredHolder<Potion, Potion> STAMINA_0 =
            POTIONS.register("potion_of_stamina_0", () -> new Potion("potion_of_stamina_0",
                    new MobEffectInstance(ModEffects.STAMINA, 2000, 0, false, true)));
    /**
     * 5320 ticks is 266 seconds, 2.66 times the base 2000, close to but not exactly the haste
     * family's 2.65 ratio.
     */
    public static final DeferredHolder<Potion, Potion> STAMINA_EXT =
            POTIONS.register("potion_of_stamina_ext", () -> new Potion("potion_of_stamina_ext",
                    new MobEffectInstance(ModEffects.STAMINA, 5320, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> STAMINA_1 =
            POTIONS.register("potion_of_stamina_1", () -> new Potion("potion_of_stamina_1",
                    new MobEffectInstance(ModEffects.STAMINA, 1000, 1, false, true)));

    /**
     * Purity has only base and extended tiers, with no amplified variant.
     */
    public static final DeferredHolder<Potion, Potion> PURITY_0 =
            POTIONS.register("potion_of_purity_0", () -> new Potion("potion_of_purity_0",
                    new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 400, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> PURITY_EXT =
            POTIONS.register("potion_of_purity_ext", () -> new Potion("potion_of_purity_ext",
                    new MobEffectInstance(ModEffects.PURIFICATION_BARRIER, 1060, 0, false, true)));

    /**
     * Lasts only 100 ticks, 5 seconds. The extended tier doubles it to 200 rather than using the
     * 1060 figure of the other short families.
     */
    public static final DeferredHolder<Potion, Potion> CLEANSING_0 =
            POTIONS.register("potion_of_cleansing_0", () -> new Potion("potion_of_cleansing_0",
                    new MobEffectInstance(ModEffects.CLEANSED, 100, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> CLEANSING_EXT =
            POTIONS.register("potion_of_cleansing_ext", () -> new Potion("potion_of_cleansing_ext",
                    new MobEffectInstance(ModEffects.CLEANSED, 200, 0, false, true)));

    /**
     * The registry name says levitation, but the effect applied is the mod's own FIXED_HOVER and
     * not the vanilla levitation effect.
     */
    public static final DeferredHolder<Potion, Potion> LEVITATION_0 =
            POTIONS.register("potion_of_levitation_0", () -> new Potion("potion_of_levitation_0",
                    new MobEffectInstance(ModEffects.FIXED_HOVER, 400, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> LEVITATION_EXT =
            POTIONS.register("potion_of_levitation_ext", () -> new Potion("potion_of_levitation_ext",
                    new MobEffectInstance(ModEffects.FIXED_HOVER, 1060, 0, false, true)));

    /**
     * Applies two effects with identical duration and amplifier. One is the vanilla strength
     * effect and the other comes from ModEffects, so changing one tier means editing both
     * instances together.
     */
    public static final DeferredHolder<Potion, Potion> MIGHT_0 =
            POTIONS.register("elixir_of_might_0", () -> new Potion("elixir_of_might_0",
                    new MobEffectInstance(MobEffects.STRENGTH, 3600, 0, false, true),
                    new MobEffectInstance(ModEffects.MAX_HEALTH_BOOST, 3600, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> MIGHT_EXT =
            POTIONS.register("elixir_of_might_ext", () -> new Potion("elixir_of_might_ext",
                    new MobEffectInstance(MobEffects.STRENGTH, 9600, 0, false, true),
                    new MobEffectInstance(ModEffects.MAX_HEALTH_BOOST, 9600, 0, false, true)));
    /**
     * At amplifier 1, both strength and the health boost run at level II for 1800 ticks. There is
     * no _2 tier for this family.
     */
    public static final DeferredHolder<Potion, Potion> MIGHT_1 =
            POTIONS.register("elixir_of_might_1", () -> new Potion("elixir_of_might_1",
                    new MobEffectInstance(MobEffects.STRENGTH, 1800, 1, false, true),
                    new MobEffectInstance(ModEffects.MAX_HEALTH_BOOST, 1800, 1, false, true)));

    /**
     * Uses the mod's TRUE_INVISIBILITY rather than the vanilla invisibility effect, with the
     * 400/1060-tick short-family durations.
     */
    public static final DeferredHolder<Potion, Potion> INVISIBILITY_0 =
            POTIONS.register("potion_of_invisibility_0", () -> new Potion("potion_of_invisibility_0",
                    new MobEffectInstance(ModEffects.TRUE_INVISIBILITY, 400, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> INVISIBILITY_EXT =
            POTIONS.register("potion_of_invisibility_ext", () -> new Potion("potion_of_invisibility_ext",
                    new MobEffectInstance(ModEffects.TRUE_INVISIBILITY, 1060, 0, false, true)));

    /**
     * Mind vision has a base and an extended tier at 400 and 1060 ticks.
     */
    public static final DeferredHolder<Potion, Potion> MIND_VISION_0 =
            POTIONS.register("potion_of_mind_vision_0", () -> new Potion("potion_of_mind_vision_0",
                    new MobEffectInstance(ModEffects.MIND_VISION, 400, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> MIND_VISION_EXT =
            POTIONS.register("potion_of_mind_vision_ext", () -> new Potion("potion_of_mind_vision_ext",
                    new MobEffectInstance(ModEffects.MIND_VISION, 1060, 0, false, true)));
    /**
     * Level II mind vision halves the base duration to 200 ticks, 10 seconds.
     */
    public static final DeferredHolder<Potion, Potion> MIND_VISION_1 =
            POTIONS.register("potion_of_mind_vision_1", () -> new Potion("potion_of_mind_vision_1",
                    new MobEffectInstance(ModEffects.MIND_VISION, 200, 1, false, true)));

    // --- Frost / Elemental ---
    public static final DeferredHolder<Potion, Potion> FROST =
            POTIONS.register("potion_of_frost", () -> new Potion("potion_of_frost"));
    /**
     * Built with a name and no effect instances, like FROST. The Potion itself carries no effect
     * to apply when drunk.
     */
    public static final DeferredHolder<Potion, Potion> SNAP_FREEZE =
            POTIONS.register("potion_of_snap_freeze", () -> new Potion("potion_of_snap_freeze"));

    /**
     * Icy touch uses its own scale: 1000 ticks base, 2000 extended and 500 at amplifier 1, halving
     * or doubling from 50 seconds.
     */
    public static final DeferredHolder<Potion, Potion> ICY_TOUCH_0 =
            POTIONS.register("elixir_of_icy_touch_0", () -> new Potion("elixir_of_icy_touch_0",
                    new MobEffectInstance(ModEffects.IMBUED_WITH_FROST, 1000, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> ICY_TOUCH_EXT =
            POTIONS.register("elixir_of_icy_touch_ext", () -> new Potion("elixir_of_icy_touch_ext",
                    new MobEffectInstance(ModEffects.IMBUED_WITH_FROST, 2000, 0, false, true)));
    public static final DeferredHolder<Potion, Potion> ICY_TOUCH_1 =
            POTIONS.register("elixir_of_icy_touch_1", () -> new Potion("elixir_of_icy_touch_1",
                    new MobEffectInstance(ModEffects.IMBUED_WITH_FROST, 500, 1, false, true)));

    /**
     * Has no effects, like the other gas, cloud and brew entries. Each needs only its registry
     * path and name to exist.
     */
    public static final DeferredHolder<Potion, Potion> LIQUID_FLAME =
            POTIONS.register("potion_of_liquid_flame", () -> new Potion("potion_of_liquid_flame"));
    /**
     * Uses the six-argument constructor with ambient false, particles false and icon true. The
     * effect shows in the HUD without emitting particles, and it lasts a single tick.
     */
    public static final DeferredHolder<Potion, Potion> DRAGON_BREATH =
            POTIONS.register("potion_of_dragons_breath", () -> new Potion("potion_of_dragons_breath",
                    new MobEffectInstance(ModEffects.DRAGON_BREATH, 1, 0, false, false, true)));
    public static final DeferredHolder<Potion, Potion> DRAGONS_BLOOD =
            POTIONS.register("elixir_of_dragons_blood", () -> new Potion("elixir_of_dragons_blood",
                    new MobEffectInstance(ModEffects.IMBUED_WITH_FIRE, 1000, 0, false, true)));

    public static final DeferredHolder<Potion, Potion> PARALYTIC_GAS =
            POTIONS.register("potion_of_paralytic_gas", () -> new Potion("potion_of_paralytic_gas"));
    /**
     * All three flags are false: not ambient, no particles and no icon, so the 1000-tick effect is
     * invisible in both the world and the HUD.
     */
    public static final DeferredHolder<Potion, Potion> EARTHEN_ARMOR =
            POTIONS.register("potion_of_earthen_armor", () -> new Potion("potion_of_earthen_armor",
                    new MobEffectInstance(ModEffects.EARTHEN_ARMOR, 1000, 0, false, false, false)));
    /**
     * Also hides particles and icon. Its 1600 ticks make 80 seconds, a duration not shared with
     * any other entry.
     */
    public static final DeferredHolder<Potion, Potion> ARCANE_ARMOR =
            POTIONS.register("elixir_of_arcane_armor", () -> new Potion("elixir_of_arcane_armor",
                    new MobEffectInstance(ModEffects.ARCANE_ARMOR_APPLY, 1600, 0, false, false, false)));

    /**
     * TOXIC_GAS and CORROSIVE_GAS below are effectless like PARALYTIC_GAS, unlike TOXIC_ESSENCE,
     * which applies a timed effect.
     */
    public static final DeferredHolder<Potion, Potion> TOXIC_GAS =
            POTIONS.register("potion_of_toxic_gas", () -> new Potion("potion_of_toxic_gas"));
    public static final DeferredHolder<Potion, Potion> CORROSIVE_GAS =
            POTIONS.register("potion_of_corrosive_gas", () -> new Potion("potion_of_corrosive_gas"));
    /**
     * Like DRAGONS_BLOOD and ICY_TOUCH_0, this imbuing elixir lasts 1000 ticks at amplifier 0.
     */
    public static final DeferredHolder<Potion, Potion> TOXIC_ESSENCE =
            POTIONS.register("elixir_of_toxic_essence", () -> new Potion("elixir_of_toxic_essence",
                    new MobEffectInstance(ModEffects.IMBUED_WITH_TOXICITY, 1000, 0, false, true)));

    /**
     * SHROUDING_FOG and STORM_CLOUDS register with no effects.
     */
    public static final DeferredHolder<Potion, Potion> SHROUDING_FOG =
            POTIONS.register("potion_of_shrouding_fog", () -> new Potion("potion_of_shrouding_fog"));
    public static final DeferredHolder<Potion, Potion> STORM_CLOUDS =
            POTIONS.register("potion_of_storm_clouds", () -> new Potion("potion_of_storm_clouds"));

    // --- Alchemist Brews ---
    public static final DeferredHolder<Potion, Potion> INFERNAL_BREW =
            POTIONS.register("infernal_brew", () -> new Potion("infernal_brew"));
    /**
     * The brew entries drop the "potion_of_" and "elixir_of_" prefixes, so their registry path is
     * the bare brew name.
     */
    public static final DeferredHolder<Potion, Potion> BLIZZARD_BREW =
            POTIONS.register("blizzard_brew", () -> new Potion("blizzard_brew"));
    public static final DeferredHolder<Potion, Potion> SHOCKING_BREW =
            POTIONS.register("shocking_brew", () -> new Potion("shocking_brew"));
    public static final DeferredHolder<Potion, Potion> CAUSTIC_BREW =
            POTIONS.register("caustic_brew", () -> new Potion("caustic_brew"));

    /**
     * Any attempt to construct this class is blocked, so all access goes through the static
     * holders and POTIONS.
     */
    private ModPotions() {
    }
}
