package com.elrolor.spd.handlers;

import static com.elrolor.spd.TestWorld.mob;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;

/** What the handler tests add to the shared TestWorld: a husk, the health a hit takes, a config swapped for a while. */
final class Arena {
    private Arena() {}

    /** A plain hostile mob the stand-in does not ship (its only monster, the creeper, is one converts never hunt). */
    static final class Husk extends Monster {
        Husk(EntityType<? extends Husk> type, Level level) { super(type, level); }
    }

    static final EntityType<Husk> HUSK = EntityType.Builder.<Husk>of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("handlers_test", "husk")));

    static Husk husk(ServerLevel level, double x, double z) {
        if (!DefaultAttributes.hasSupplier(HUSK)) DefaultAttributes.put(HUSK, Monster.createMonsterAttributes().build());
        return mob(level, HUSK, x, 0, z, true);
    }

    /** Health the victim loses to one hit, from full health and out of its hurt cooldown. */
    static float lost(ServerLevel level, LivingEntity victim, DamageSource source, float amount) {
        victim.setHealth(victim.getMaxHealth());
        victim.invulnerableTime = 0;
        victim.hurtServer(level, source, amount);
        return victim.getMaxHealth() - victim.getHealth();
    }

    /** Runs the body with a config file of the mod replaced (and reloaded), then puts the file back. */
    static void withConfig(String name, String content, Runnable body) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("spd").resolve(name + ".toml");
        try {
            String original = Files.readString(file);
            try {
                Files.writeString(file, content);
                StandInLoader.reloadConfigs();
                body.run();
            } finally {
                Files.writeString(file, original);
                StandInLoader.reloadConfigs();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
