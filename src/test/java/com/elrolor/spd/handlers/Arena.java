package com.elrolor.spd.handlers;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;

/** What the handler tests set up: the mod started, a fresh level with a stone floor, players and mobs in it. */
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
        Husk h = HUSK.create(level, EntitySpawnReason.COMMAND);
        h.setPos(x, 0.0, z);
        level.addFreshEntity(h);
        return h;
    }

    static Bee bee(ServerLevel level, double x, double z) {
        Bee b = EntityType.BEE.create(level, EntitySpawnReason.COMMAND);
        b.setNoAi(true);
        b.setPos(x, 0.0, z);
        level.addFreshEntity(b);
        return b;
    }

    static ServerLevel level() {
        ServerLevel level = StandInLoader.start(false).newLevel();
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        return level;
    }

    static ServerPlayer player(ServerLevel level, String name, double x, double z) {
        ServerPlayer p = new ServerPlayer(level, name);
        p.setPos(x, 0.0, z);
        level.addFreshEntity(p);
        return p;
    }

    static Creeper creeper(ServerLevel level, double x, double z, boolean ai) {
        Creeper c = creeper(level, x, z);
        c.setNoAi(!ai);
        return c;
    }

    /** A creeper without AI (so it neither walks nor swells), at x, 0, z. */
    static Creeper creeper(ServerLevel level, double x, double z) {
        Creeper c = EntityType.CREEPER.create(level, EntitySpawnReason.COMMAND);
        c.setNoAi(true);
        c.setPos(x, 0.0, z);
        level.addFreshEntity(c);
        return c;
    }

    /** Health the victim loses to one hit, from full health and out of its hurt cooldown. */
    static float lost(ServerLevel level, LivingEntity victim, DamageSource source, float amount) {
        victim.setHealth(victim.getMaxHealth());
        victim.invulnerableTime = 0;
        victim.hurtServer(level, source, amount);
        return victim.getMaxHealth() - victim.getHealth();
    }

    static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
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
