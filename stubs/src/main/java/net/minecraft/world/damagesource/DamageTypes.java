// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.damagesource;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = create("in_fire");
    ResourceKey<DamageType> CAMPFIRE = create("campfire");
    ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> LAVA = create("lava");
    ResourceKey<DamageType> HOT_FLOOR = create("hot_floor");
    ResourceKey<DamageType> IN_WALL = create("in_wall");
    ResourceKey<DamageType> DROWN = create("drown");
    ResourceKey<DamageType> STARVE = create("starve");
    ResourceKey<DamageType> CACTUS = create("cactus");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> FREEZE = create("freeze");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    ResourceKey<DamageType> WITHER = create("wither");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = create("sweet_berry_bush");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> ARROW = create("arrow");
    ResourceKey<DamageType> TRIDENT = create("trident");
    ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    ResourceKey<DamageType> THROWN = create("thrown");
    ResourceKey<DamageType> EXPLOSION = create("explosion");
    ResourceKey<DamageType> WIND_CHARGE = create("wind_charge");
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    /** Registers the vanilla damage types (the data the game ships as data/minecraft/damage_type/*.json). */
    static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> register) {
        // Each entry here sets only a message id and exhaustion; the game's damage types also
        // carry difficulty scaling, hurt effects and a death-message kind, none of which exist in
        // this stub.
        register.accept(IN_FIRE, new DamageType("inFire", 0.1F));
        register.accept(CAMPFIRE, new DamageType("inFire", 0.1F));
        register.accept(LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
        register.accept(ON_FIRE, new DamageType("onFire", 0.0F));
        register.accept(LAVA, new DamageType("lava", 0.1F));
        register.accept(HOT_FLOOR, new DamageType("hotFloor", 0.1F));
        register.accept(IN_WALL, new DamageType("inWall", 0.0F));
        register.accept(DROWN, new DamageType("drown", 0.0F));
        register.accept(STARVE, new DamageType("starve", 0.0F));
        register.accept(CACTUS, new DamageType("cactus", 0.1F));
        register.accept(FALL, new DamageType("fall", 0.0F));
        register.accept(FREEZE, new DamageType("freeze", 0.0F));
        register.accept(GENERIC, new DamageType("generic", 0.0F));
        register.accept(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        register.accept(MAGIC, new DamageType("magic", 0.0F));
        register.accept(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        register.accept(WITHER, new DamageType("wither", 0.0F));
        register.accept(SWEET_BERRY_BUSH, new DamageType("sweetBerryBush", 0.1F));
        register.accept(MOB_ATTACK, new DamageType("mob", 0.1F));
        register.accept(PLAYER_ATTACK, new DamageType("player", 0.1F));
        register.accept(ARROW, new DamageType("arrow", 0.1F));
        register.accept(TRIDENT, new DamageType("trident", 0.1F));
        register.accept(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        register.accept(THROWN, new DamageType("thrown", 0.1F));
        register.accept(WIND_CHARGE, new DamageType("mob", 0.1F));
        register.accept(EXPLOSION, new DamageType("explosion", 0.1F));
        register.accept(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
    }
}
