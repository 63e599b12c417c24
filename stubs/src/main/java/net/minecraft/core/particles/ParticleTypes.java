// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame", false);
    public static final SimpleParticleType SPLASH = register("splash", false);
    public static final SimpleParticleType BUBBLE_POP = register("bubble_pop", false);
    public static final SimpleParticleType LAVA = register("lava", false);
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", false);
    public static final SimpleParticleType HEART = register("heart", false);
    public static final SimpleParticleType SMOKE = register("smoke", false);
    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType SOUL = register("soul", false);
    public static final SimpleParticleType SQUID_INK = register("squid_ink", false);
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", false);
    public static final SimpleParticleType WITCH = register("witch", false);
    public static final SimpleParticleType NOTE = register("note", false);
    public static final SimpleParticleType CLOUD = register("cloud", false);
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", false);
    public static final SimpleParticleType ITEM_SNOWBALL = register("item_snowball", false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", false);
    public static final SimpleParticleType EXPLOSION = register("explosion", false);
    public static final SimpleParticleType POOF = register("poof", false);
    public static final SimpleParticleType FALLING_WATER = register("falling_water", false);
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", false);
    /**
     * The anonymous type overrides nothing, so this dust type carries no codec or stream codec.
     * The game's dust type supplies both, to read and send its color and scale.
     */
    public static final ParticleType<DustParticleOptions> DUST =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace("dust"), new ParticleType<DustParticleOptions>(false) {});

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(overrideLimiter));
    }
}
